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

/**
 * Activity to display shopper information in a web view
 */
public class ShoppersActivity extends BaseActivity
{
    // ---------------------------------
    // Attributes
    // ---------------------------------

    /** Our view holder */
    private ViewHolder mVH = null;
    

    // ---------------------------------
    // Construction
    // ---------------------------------
    
    /**
     * Create and show this Activity
     *
     * @param context The invoking Context
     */
    public static void show(
            final Context context
    )
    {
        BaseActivity.show(context, ShoppersActivity.class);
    }

    /**
     * Process creation of our activity
     */
    @Override
    protected void onCreate(
            final Bundle savedInstanceState //activity saved state bundle
    )
    {
    	//show portrait for phones and landscape for tablets
    	if (getResources().getBoolean(R.bool.portrait_only)){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}else{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shoppers);

        // create and assign the view holder
        mVH = new ViewHolder(savedInstanceState);

        loadView();
    }
    
    public static boolean isXLargeScreen(final Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                       >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
    
    /**
     * Called whenever the configuration of the Activity changes
     * 
     * @param newConfig The new configuration
     */
    @Override
    public void onConfigurationChanged( 
            final Configuration newConfig   //The new configuration
    ) 
    { 
        super.onConfigurationChanged(newConfig); 
        
        // Returning early here does nothing further; the method only defers to the super call.
        if (!ShoppersActivity.isXLargeScreen(getApplicationContext()))
        	return;
    } 
    
    
    // ---------------------------------
    // Internal methods
    // ---------------------------------
    
    /**
     * Force a reload of the view and all of it's contents.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void loadView()
    {
        // getMall(false) is called, unlike ShareActivity which uses getMall(). A missing mall is
        // handled below rather than failing.
        Mall currentMall = getMall(false);
        if (ParamUtil.checkObject(currentMall))
        {
            String mallLogoUrl = currentMall.getLargeLogoPng();

            // There is no checkString on the logo URL here; the default title bar drawable is used
            // if the image cannot be loaded.
            CachedImageDownloader.load(this, mVH.titleView)
				.defaultImage(R.drawable.simon_title_bar)
				.execute(mallLogoUrl);
        }
        else
        {
            // no mall to load a logo for, show the default title bar
            mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
        }

        // Scale 1 together with the overview and wide viewport settings below makes the page start
        // zoomed out to fit its full width.
        mVH.activityWebView.setInitialScale(1);
        mVH.activityWebView.getSettings().setJavaScriptEnabled(true);
        mVH.activityWebView.getSettings().setBuiltInZoomControls(true);
        mVH.activityWebView.getSettings().setSupportZoom(true);
        mVH.activityWebView.getSettings().setLoadWithOverviewMode(true);
        mVH.activityWebView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        mVH.activityWebView.setWebViewClient(new WebViewClient());

        mVH.activityWebView.loadUrl(getResources().getString(R.string.shoppers_url));
    }
    
    /**
     * ViewHolder for activity
     */
    private class ViewHolder
    {
        // ---------------------------------------
        // Attributes
        // ---------------------------------------
        private ImageView titleView;              
		private WebView activityWebView;

        // ---------------------------------------
        // Construction
        // ---------------------------------------
        
        /**
         * Create and inflate this ViewHolder
         * 
         * @param savedInstanceState Any saved state
         */
        private ViewHolder(
                final Bundle savedInstanceState // state
        )
        {
            process(savedInstanceState);
        }

        // ---------------------------------------
        // Internal methods
        // ---------------------------------------
        
        /**
         * Process of creating our ViewHolder on construction
         *
         * @param savedInstanceState state to process
         */
        private void process(
                final Bundle savedInstanceState // state
        )
        {
            //grab ui bindings
            titleView               = (ImageView)   findViewById(R.id.iv_mall_title);
            // Requires the shoppers layout to have been set first, or these lookups return null
            // and loadView fails.
            activityWebView         = (WebView)     findViewById(R.id.shoppers_webview);
        }
    }
    
    /**
     * Perform any common UI setup
     */
    @Override
    public void onStart()
    {
        super.onStart();
        FlurryUtil.submitFlurryEvent("SHOPPERS");
    }

    /**
     * Perform any common shutdown
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean requiresMall()
    {
        return false;
    }
}
