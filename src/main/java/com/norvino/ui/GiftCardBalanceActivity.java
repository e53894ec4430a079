/*
 * Displays the balance details of one gift card handed in by the caller. show() turns the card
 * into JSON with the Gson from NetUtil and puts it in the launch intent. loadView() parses that
 * extra back into mGiftCard and fills the text views and brand logo held by ViewHolder. onCreate
 * builds the ViewHolder before loadView runs, and onNewIntent swaps the stored intent first so
 * that loadView reads the new card. Both the on-screen back and the system back key open
 * GiftCardActivity instead of finishing.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvino.app.simonmalls.R;
import com.norvino.network.NetUtil;
import com.norvino.network.json.GiftCard;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class GiftCardBalanceActivity extends BaseActivity {
	/**
	 * Key under which show() writes the card JSON and loadView() reads it; both sides must use
	 * this same name.
	 */
	private static final String GIFT_CARD_BALANCE_JSON_INTENT_EXTRA_NAME = "GIFT_CARD_BALANCE_JSON";

	private ViewHolder mVH = null;
	private GiftCard mGiftCard = null;

	/**
	 * The activity is started only when ParamUtil.checkObject accepts the card; if it rejects it,
	 * nothing is launched, because the screen has nothing to show without the JSON extra.
	 */
	public static void show(Context context, GiftCard giftCard) {
		Intent i = BaseActivity.createBaseIntent(context, GiftCardBalanceActivity.class);
		if (ParamUtil.checkObject(giftCard)) {
			i.putExtra(GIFT_CARD_BALANCE_JSON_INTENT_EXTRA_NAME, NetUtil.createGson().toJson(giftCard));
			context.startActivity(i);
		}
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The portrait_only resource flag picks the orientation, and it is requested before
		// super.onCreate and before the layout is inflated.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			// Set screen orientation to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Set screen orientation to landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_card_balance);

		// The holder finds its views with findViewById, so it must be built after setContentView
		// and before loadView, which dereferences its fields.
		mVH = new ViewHolder(savedInstanceState);

		loadView();
		return;
	}

	/**
	 * Brought to the front again (REORDER_TO_FRONT) for the next card checked: show that card.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() inside loadView would still return the first launch
		// intent and show the old card.
		setIntent(intent);
		loadView();
		return;
	}

	public static boolean isXLargeScreen(Context context) {
		// Masks the size bits of screenLayout, so the xlarge class or any larger size class
		// returns true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches just return, so a configuration change does no extra work whatever the
		// screen size.
		if (!isXLargeScreen(getApplicationContext()))
			return; // do nothing
		return;
	}

	public void onHelp(View unused) {
		HelpActivity.show(this);
		return;
	}

	private void loadView() {
		mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);

		Intent intent = getIntent();
		if (ParamUtil.checkObject(intent)) {
			String giftCardBalanceJson = intent.getStringExtra(GIFT_CARD_BALANCE_JSON_INTENT_EXTRA_NAME);
			if (ParamUtil.checkString(giftCardBalanceJson)) {
				Gson gson = NetUtil.createGson();
				if (ParamUtil.checkObject(gson)) {
					// mGiftCard is never cleared, so an intent without usable JSON leaves the
					// previously parsed card on screen.
					mGiftCard = gson.fromJson(giftCardBalanceJson, GiftCard.class);
				}
			}
		}
		if (ParamUtil.checkObject(mGiftCard)) {
			mVH.balanceDate.setText(ParamUtil.getSafeString(mGiftCard.getCardBalanceDate()));
			mVH.remainingBalance.setText(ParamUtil.getSafeString(mGiftCard.getCardBalance()));
			mVH.cardNumber.setText(ParamUtil.getSafeString(mGiftCard.getCardNumber()));
			mVH.expirationDate.setText(ParamUtil.getSafeString(mGiftCard.getCardExpirationDate()));

			// For example, "AMEX" or "amex" selects the Amex logo, and any other non-empty type
			// such as "discover" gets the Visa logo. An empty type leaves the logo as it was.
			mVH.cardType = ParamUtil.getSafeString(mGiftCard.getCardType());
			if (ParamUtil.checkString(mVH.cardType)) {
				if (mVH.cardType.equalsIgnoreCase("amex")) {
					mVH.cardLogo.setBackgroundResource(R.drawable.amex_logo);
				}
				else {
					mVH.cardLogo.setBackgroundResource(R.drawable.visa_logo);
				}
			}
		}

		return;
	}

	public void onBack(View v) {
		GiftCardActivity.show(this);
		return;
	}

	@Override
	public void onBackPressed() {
		GiftCardActivity.show(this);
		return;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("GIFT_CARD_BALANCE");
		return;
	}

	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	/**
	 * Caches the subviews once per onCreate, and loadView also stores the card type here. The
	 * Bundle argument is passed through but never read.
	 */
	private class ViewHolder {
		private ImageView titleView;
		private TextView balanceDate;
		private TextView remainingBalance;
		private TextView cardNumber;
		private TextView expirationDate;
		private ImageView cardLogo;
		private String cardType;

		private ViewHolder(Bundle savedInstanceState) {
			process(savedInstanceState);
			return;
		}

		private void process(Bundle savedInstanceState) {
			titleView = (ImageView) findViewById(R.id.iv_mall_title);
			balanceDate = (TextView) findViewById(R.id.gift_card_balance_date_value);
			remainingBalance = (TextView) findViewById(R.id.gift_card_balance_remaining_value);
			cardNumber = (TextView) findViewById(R.id.gift_card_balance_card_number_value);
			expirationDate = (TextView) findViewById(R.id.gift_card_balance_expiration_date_value);
			cardLogo = (ImageView) findViewById(R.id.gift_card_balance_card_logo);
			return;
		}
	}

}
