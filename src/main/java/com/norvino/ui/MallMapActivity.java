/*
 * Shows the current mall's map in a WebView below the mall logo. onCreate fixes the orientation,
 * inflates the layout and builds ViewHolder. ViewHolder finds the views and, before loadView runs,
 * enables JavaScript and sets an in-view WebViewClient. loadView does nothing when no mall is
 * returned. Otherwise it sets the drawer title, loads the logo and opens either a fixed page for
 * one mall id or the mall's embed map URL.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class MallMapActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "MallMapActivity";
	ZoomControls zoom;
	ImageView img;

	private FrameLayout mPhotoBox;
	private ViewHolder mVH = null;

	public static void show(Context context) {
		BaseActivity.show(context, MallMapActivity.class);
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
		setContentView(R.layout.mall_map);
		mVH = new ViewHolder();

		loadView();
		return;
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

	private void loadView() {
		// When no mall comes back, init is skipped and the title and map stay empty.
		Mall mall = getMall();
		if(ParamUtil.checkObject(mall))
		{
		init(R.string.drawer_mall_map);

			CachedImageDownloader.load(this, mVH.titleView).defaultImage(android.R.color.transparent)
					.execute(mall.getLargeLogoPng());
			
			// this mall uses a fixed map page instead of its embedded map
			if (mall.getMallId() == 1371) {
				mVH.webView.loadUrl("https://www.shopping-centers.example/outlet-1371/map?noframe=true#/");
			} else {
				// The embed map URL is loaded only when it is non-empty; otherwise the WebView
				// stays blank.
				if (ParamUtil.checkString(mall.getEmbedMap())) {
					mVH.webView.loadUrl(mall.getEmbedMap());
				}
			}
		}

		return;

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("MALL_MAP");
		return;
	}

	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	/**
	 * <p>
	 * Class to hold subviews.
	 * </p>
	 * 
	 */
	private class ViewHolder {
		private ImageView titleView;
		private WebView webView;

		private ViewHolder() {
			process();
			return;
		}

		private void process() {
			titleView = (ImageView) findViewById(R.id.iv_mall_title);
			webView = (WebView) findViewById(R.id.web_engine);
			// The WebView is configured here, before loadView calls loadUrl, so the first page
			// already runs with JavaScript and keeps its navigation inside the view.
			setupWebView();
			return;
		}

		private void setupWebView() {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			return;
		}

	}

}
