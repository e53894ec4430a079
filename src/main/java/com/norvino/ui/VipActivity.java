package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.norvino.app.simonmalls.R;

/**
 * Opens the VIP club page through an ACTION_VIEW intent.
 */
public class VipActivity extends BaseActivity {

	/**
	 * Static show() method for this activity.
	 */
	public static void show(Context context) {
		show(context, VipActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Orientation is requested before super.onCreate so the activity is not recreated by a
		// rotation.
		if( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The page opens in an external handler for ACTION_VIEW. This activity sets no content
		// view of its own and finishes, so no blank screen waits behind the page.
		super.onCreate(savedInstanceState);

		String url = "https://www.outletcenters.example/vip";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
		finish();
	}
}
