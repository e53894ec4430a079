/*
 * Shows an about screen built from the about_simon layout. It loads the mall logo into the title
 * view, and its click handlers dial the headquarters number, open map directions, open sibling
 * info screens, or open social-media pages in an in-app web view. onCreate locks the orientation
 * from a resource flag and reads whether showReturnToAppDetails launched the screen. onBackPressed
 * uses that flag to decide between reopening AppDetailsActivity and the default back behavior.
 * ViewHolder has to be built after setContentView, because it looks up the title view in the
 * inflated layout.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class AboutSimonActivity extends BaseActivity {
	private ViewHolder mVH = null;
	/**
	 * Set from the "return_to_app_details" extra in onCreate. It falls back to false when the
	 * extra is missing, so a launch through show() keeps normal back navigation.
	 */
	private Boolean mReturnToAppDetails = false;
	
	public static void show(Context context) {
		BaseActivity.show(context, AboutSimonActivity.class);
	}
	
	/**
	 * AppDetailsActivity uses this launcher. The extra it adds makes onBackPressed open
	 * AppDetailsActivity instead of leaving through the default path.
	 */
	public static void showReturnToAppDetails(Context context) {
		Intent intent = BaseActivity.createBaseIntent(context, AboutSimonActivity.class);
		
		intent.putExtra("return_to_app_details", true);
		context.startActivity(intent);
	}
	
	public void onHelp(View view) {
		HelpActivity.show(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The portrait_only resource flag picks the orientation. When the flag is false the screen
		// is forced to landscape rather than being left free to rotate.
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		mReturnToAppDetails = getIntent().getBooleanExtra("return_to_app_details", false);
		setContentView(R.layout.about_simon);
		// Must follow setContentView so findViewById can find the title view. loadView runs next
		// and dereferences mVH.
		mVH = new ViewHolder(savedInstanceState);
		loadView();	
	}
	
	/**
	 * Masks the size bits out of screenLayout and compares them. The size constants rise from
	 * small to extra-large, so ">= XLARGE" is true only for extra-large screens.
	 */
	public static boolean isXLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE; 
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(!isXLargeScreen(getApplicationContext()))
			return;
	}
	
	@Override
	public void onBackPressed() {
		// A screen opened through showReturnToAppDetails starts AppDetailsActivity on back,
		// instead of calling the default handler.
		if (mReturnToAppDetails) {
			AppDetailsActivity.show(this); 
		} else {
			super.onBackPressed();
		}
	}
	
	private void loadView() {
		init(R.string.drawer_about_simon);
		// A title image shows in both cases. With a mall, the downloader loads its large logo into
		// the view, with simon_title_bar as its default image. Without a mall, that same drawable
		// is set directly as the view's background.
		final Mall mall = getMall(false);
		
		if (ParamUtil.checkObject(mall)) {
			CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(
					mall.getLargeLogoPng());
		} else {
			mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
		}
	}

	public void onCallHQ(View view) {
		String phoneNumber = getResources().getString(R.string.about_simon_hq_phone_number);
		
		// Dials only when ParamUtil.checkString accepts the headquarters number read from
		// resources.
		if (ParamUtil.checkString(phoneNumber)) {
			call(phoneNumber);
		}
	}
	
	private void call(String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	public void onShowDirections(View view) {
		String addr = getResources().getString(R.string.about_simon_hq_address);
				
		if (ParamUtil.checkString(addr)) {
			// The address is URI-encoded so spaces and commas survive as the daddr query value.
			// For example, "1 Main St" becomes "1%20Main%20St".
			String urlStr = "https://maps.google.com/maps?daddr=" + Uri.encode(addr);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
			startActivity(intent);
		}
	}
	
	public void onShowShoppers(View view) {
		ShoppersActivity.show(this);
	}
	
	public void onShowBusiness(View view) {
		BusinessesActivity.show(this);
	}
	
	public void onShowInvestors(View view) {
		InvestorsActivity.show(this);
	}
	
	public void onShowCareers(View view) {
		CareersActivity.show(this);
	}

	public void onShowFacebookWeb(View view) {
		// Each social handler reads its URL string resource and, only if ParamUtil.checkString
		// accepts it, opens it in SimonWebView through the return-to-about variant. Parsing with
		// Uri and calling toString hands the same string on.
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_facebook))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_facebook)).toString()
			);
		}
	}
	
	public void onShowTwitterWeb(View view) {
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_twitter))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_twitter)).toString()
			);
		}
	}
	
	public void onShowLinkedInWeb(View view) {
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_linkedin))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_linkedin)).toString()
			);
		}
	}
	
	public void onShowYouTubeWeb(View view) {
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_youtube))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_youtube)).toString()
			);
		}
	}
	
	public void onShowInstagramWeb(View view) {
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_instagram))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_instagram)).toString()
			);
		}
	}
	
	public void onShowStyleSetterWeb(View view) {
		if (ParamUtil.checkString(getResources().getString(R.string.about_simon_stylesetter))) {
			SimonWebView.showReturnToAboutSimon(this, Uri.parse(
					getResources().getString(R.string.about_simon_stylesetter)).toString()
					);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends the ABOUT_SIMON analytics event every time the screen starts, including when the
		// user returns from another screen.
		FlurryUtil.submitFlurryEvent("ABOUT_SIMON");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Holds the views looked up from the about_simon layout. The saved-state bundle is passed
	 * through but never read.
	 */
	private class ViewHolder {
		private ImageView titleView;

		private ViewHolder(Bundle savedInstanceState) {
			process(savedInstanceState);
		}
		
		private void process(Bundle savedInstanceState) {
			titleView = (ImageView)findViewById(R.id.iv_mall_title);
		}
	}

	@Override
	public boolean requiresMall() {
		return false;
	}
}
