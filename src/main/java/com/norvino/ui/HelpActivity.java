/*
 * Shows a full-screen help overlay that any touch dismisses. onCreate fixes the orientation, loads
 * the current mall's large logo into the title when there is one, hides the base bar and attaches
 * HelpOnTouchListener to the help view. The listener sends every touch to onBackPressed. Because
 * requiresMall returns false, the mall may be null here.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class HelpActivity extends BaseActivity {

	public static void show(Context context) {
		BaseActivity.show(context, HelpActivity.class);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			// Set screen orientation to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Set screen orientation to landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// Help also opens from screens that run without a mall; then there is no logo to show.
		Mall mall = getMall(false);
		ImageView titleView = (ImageView) findViewById(R.id.iv_mall_title);

		// A null mall or an empty logo URL skips the download and leaves the title image as the
		// layout defines it.
		String largeLogoPng = mall == null ? null : mall.getLargeLogoPng();
		if (ParamUtil.checkString(largeLogoPng)) {
			// The transparent default stands in for the logo in the title until the download
			// supplies it.
			CachedImageDownloader.load(this, titleView).defaultImage(android.R.color.transparent).execute(largeLogoPng);
		}
		findViewById(R.id.base_bar).setVisibility(View.GONE);
		findViewById(R.id.help).setOnTouchListener(new HelpOnTouchListener());
		return;
	}

	@Override
	public boolean requiresMall() {
		return false;
	}

	public static boolean isXLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isXLargeScreen(getApplicationContext()))
			return; // do nothing
		return;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("HELP");
		return;
	}

	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	public class HelpOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			onBackPressed();
			// Returning true consumes each touch, so views under the help view never receive it.
			return true;
		}

	}

}
