/*
 * Shows a static gift card help page under the standard title bar image. onCreate inflates the
 * layout, builds the ViewHolder that finds the title view, and loadView then sets its background.
 * onGiftCardHelpBack finishes the activity.
 */
package com.norvino.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.ui.util.FlurryUtil;

public class GiftCardHelpActivity extends BaseActivity {
	private static final String TAG = "GiftCardHelpActivity";

	private ViewHolder mVH = null;

	public static void show(Context context) {
		BaseActivity.show(context, GiftCardHelpActivity.class);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_card_help);
		mVH = new ViewHolder(savedInstanceState);
		loadView();
		return;
	}

	private void loadView() {
		mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
		return;
	}

	/**
	 * Finishing pops this screen, so whichever activity opened it reappears; the balance screen's
	 * back instead opens a new screen.
	 */
	public void onGiftCardHelpBack(View v) {
		finish();
		return;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("GIFT_CARD_HELP");
		return;
	}

	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	private class ViewHolder {
		private ImageView titleView;

		private ViewHolder(Bundle savedInstanceState) {
			process(savedInstanceState);
			return;
		}

		private void process(Bundle savedInstanceState) {
			titleView = (ImageView) findViewById(R.id.iv_mall_title);
			return;
		}
	}

}
