/*
 * Shows the businesses web page inside the shared drawer frame. onCreate fixes the orientation
 * from the portrait_only resource, installs the layout through BaseActivity.setContentView and
 * looks up the views. loadView then registers the drawer label, sets the title image and loads the
 * page. The title shows the current mall's logo when a mall exists and the default title bar
 * otherwise. Because requiresMall returns false, the screen opens without a chosen mall.
 */
package com.norvino.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class BusinessesActivity extends BaseActivity {

    private ViewHolder mVH = null;

    public static void show(Context context) {
        BaseActivity.show(context, BusinessesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Orientation is requested before super.onCreate so the activity starts in the chosen
    	// orientation.
    	if (getResources().getBoolean(R.bool.portrait_only)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.businesses);
        // Must follow setContentView, since the holder looks its views up in the installed tree.
        mVH = new ViewHolder(savedInstanceState);
        loadView();
    }

    /**
     * Masks out the size bits of screenLayout and compares them with the extra-large size class.
     */
    public static boolean isXLargeScreen(Context ctx) {
        return (ctx.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isXLargeScreen(getApplicationContext())) {
            return;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void loadView() {
        // Registers this screen's drawer label; getMall(false) then reads the mall without opening
        // mall selection.
        init(R.string.drawer_businesses);
    	Mall mall = getMall(false);
    	if (ParamUtil.checkObject(mall)) {
            CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(mall.getLargeLogoPng());
    	}
    	else {
			mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
    	}

		
		// An initial scale of 1, together with wide viewport and overview mode, lays the page out
		// at its own width and zooms out to fit.
		mVH.activityWebView.setInitialScale(1);
		mVH.activityWebView.getSettings().setJavaScriptEnabled(true);
		mVH.activityWebView.getSettings().setBuiltInZoomControls(true);
		mVH.activityWebView.getSettings().setSupportZoom(true);
		mVH.activityWebView.getSettings().setLoadWithOverviewMode(true);
		mVH.activityWebView.getSettings().setUseWideViewPort(true); 
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		mVH.activityWebView.setWebViewClient(new WebViewClient());
		mVH.activityWebView.loadUrl(getResources().getString(R.string.businesses_url));

    }
    
    @Override
    public void onStart() {
        super.onStart();
        FlurryUtil.submitFlurryEvent("BUSINESSES");
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean requiresMall() {
    	return false;
    }

    private class ViewHolder {
    	private ImageView	titleView;
      private WebView	activityWebView;

        private ViewHolder(Bundle savedInstanceState) {
            process(savedInstanceState);
        }

        private void process(Bundle savedInstanceState) {
        	titleView = (ImageView) findViewById(R.id.iv_mall_title);
            activityWebView = (WebView) findViewById(R.id.businesses_webview);
        }
    }
   
}
