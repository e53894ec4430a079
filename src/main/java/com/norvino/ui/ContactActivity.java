/*
 * Fixes the orientation, reads whether it was opened from the subscribe form, lays out the screen
 * and fills the title bar. The selected mall's logo is downloaded into the title bar, with the
 * plain title bar used when no mall is selected or the download fails. Back returns to the
 * subscribe screen when the flag is set. An analytics event is sent on every start.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

/**
 * How to reach the company. It works without a selected mall and can return to the Mall Insider
 * form on back.
 */
public class ContactActivity extends BaseActivity {

	/**
	 * Always assigned from getBooleanExtra in onCreate, so it is not null after that.
	 */
	private Boolean mReturnToSubscribe = false;

	public static void show(Context context) {
		show(context, ContactActivity.class);
	}

	public static void showReturnToSubscribe(Context context) {
		Intent intent = createBaseIntent(context, ContactActivity.class);
		// This key must match the one read in onCreate.
		intent.putExtra("return_to_subscribe", true);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Devices whose resources set portrait_only are held in portrait, and every other device
		// in landscape.
		if( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		mReturnToSubscribe = getIntent().getBooleanExtra("return_to_subscribe", false);
		setContentView(R.layout.contact);
		init(R.string.drawer_contact);

		ImageView titleView = (ImageView) findViewById(R.id.iv_mall_title);
		Mall mall = getMall(false);
		// With no valid mall the title bar is set as the background, whereas a failed download
		// sets it as the image resource through defaultImage.
		if( ParamUtil.checkObject(mall)) {
			CachedImageDownloader.load(this, titleView).defaultImage(R.drawable.simon_title_bar).execute(mall.getLargeLogoPng());
		} else {
			titleView.setBackgroundResource(R.drawable.simon_title_bar);
		}
	}

	@Override
	public boolean requiresMall() {
		// Answers false, so the screen opens without a chosen mall.
		return false;
	}

	@Override
	public void onBackPressed() {
		if ( mReturnToSubscribe ) {
			SubscribeActivity.show(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sent on every onStart, so returning from another screen logs the event again.
		FlurryUtil.submitFlurryEvent("CONTACT");
	}
}
