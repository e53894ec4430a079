/*
 * Shows the same terms page as TermsofUseActivity, but within BaseActivity and with the current
 * mall's logo in the title when a mall is available. showReturnToAppDetails and
 * showReturnToSubscribe each add one boolean extra. onCreate copies those extras into flags, and
 * onBackPressed uses the flags to pick where Back goes. requiresMall returns false, and onCreate
 * has a title fallback for when getMall(false) finds no mall.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

public class TermsofUseActivityWithMall extends BaseActivity {

	WebView webView;
    private TermsofUseActivity.TermsOfUseViewHolder mVH = null;
    private Boolean mReturnToAppDetails = false;
    private Boolean mReturnToSubscribe = false;
    
    public static void show(Context context) {
		show(context, TermsofUseActivityWithMall.class);
	}

	public static void showReturnToAppDetails(Context context) {
		Intent intent = createBaseIntent(context, TermsofUseActivityWithMall.class);
		intent.putExtra("return_to_app_details", true);
		context.startActivity(intent);
	}
	
    public static void showReturnToSubscribe(Context context) {
        Intent intent = createBaseIntent(context, TermsofUseActivityWithMall.class);
        intent.putExtra("return_to_subscribe", true);
        context.startActivity(intent);
    }    
    
    public void onHelp(View v) {
        HelpActivity.show(this);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        if( getResources().getBoolean(R.bool.portrait_only) ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so a plain show() leaves both flags off and Back behaves
        // normally.
        mReturnToAppDetails = getIntent().getBooleanExtra("return_to_app_details", false);
		mReturnToSubscribe = getIntent().getBooleanExtra("return_to_subscribe", false);        
        setContentView(R.layout.terms_of_use);
        init(R.string.drawer_disclaimers);

        // Create viewHolder
        mVH = new TermsofUseActivity.TermsOfUseViewHolder(this);
        
		Mall mall = getMall(false);
		if( ParamUtil.checkObject(mall)) {
			// The title-bar drawable is the default image until, or instead of, the mall logo.
			CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(mall.getLargeLogoPng());
		} else {
		    // With no mall, the title gets the same background TermsofUseActivity uses.
		    mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
		}

		webView = (WebView) findViewById(R.id.wv_terms_of_use);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.mallgroup.example/legal?noframe=true");
		
	}

    @Override
    public boolean requiresMall() {
        return false;
    }

    public static boolean isXLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Checks the size of the screen
        if(!isXLargeScreen( getApplicationContext() )){
        	return;
        }
    }

	@Override
	public void onBackPressed() {
		// If both flags were set, the app-details target takes precedence over subscribe.
		if ( mReturnToAppDetails ) {
			AppDetailsActivity.show(this);
		} else if ( mReturnToSubscribe ) {
			SubscribeActivity.show(this);
		} else {
			super.onBackPressed();
		}
	}	
	
	@Override
	public void onStart() {
		super.onStart();
        FlurryUtil.submitFlurryEvent("TERMS_OF_USE");
	}

	@Override
	public void onStop() {
	   super.onStop();
	}
}
