/*
 * Shows the terms-of-use page in a WebView with JavaScript turned on. It extends plain Activity,
 * so it launches through BaseActivity's static show. TermsOfUseViewHolder is a package-visible
 * static class that TermsofUseActivityWithMall reuses on the same layout. onCreate hides the
 * drawer toggle and gives the title a fixed title-bar background.
 */
package com.norvino.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.ui.util.FlurryUtil;

public class TermsofUseActivity extends Activity {

	WebView webView;

    public static void show(Context context) {
		// The static helper on BaseActivity accepts any Context and class, so this class needs no
		// BaseActivity subclassing to use it.
		BaseActivity.show(context, TermsofUseActivity.class);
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

    private TermsOfUseViewHolder mVH = null;
	public void onMallMain(View v) {
		 MallMainActivity.show(this);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        if( getResources().getBoolean(R.bool.portrait_only) ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use);

        // Create viewHolder
        mVH = new TermsOfUseViewHolder(this);
		// INVISIBLE keeps the toggle's space in the header layout, unlike GONE.
		mVH.drawerToggle.setVisibility(View.INVISIBLE);
		mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);

		webView = (WebView) findViewById(R.id.wv_terms_of_use);
		// JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.mallgroup.example/legal?noframe=true");
		
	}

    public void onHelp(View v) {
         HelpActivity.show(this);
    }

	//====================================================
	// TermsOfUseViewHolder
	//====================================================
	static class TermsOfUseViewHolder
	{
		// Header
		ImageView titleView;
		
		Button drawerToggle;
		
		TextView termsOfUseText;

		TermsOfUseViewHolder(Activity activity)
		{
			process(activity);
		}

		/**
		 * Looks views up on the given activity, so it needs that activity's layout to be set
		 * first.
		 */
		void process(Activity activity) {
            // Get mall title
            titleView = (ImageView) activity.findViewById(R.id.iv_mall_title);
            drawerToggle = (Button) activity.findViewById(R.id.button_drawer_toggle);
		}
		
		void reset() {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        FlurryUtil.submitFlurryEvent("TERMS_OF_USE_LAUNCH");
	}

	@Override
	public void onStop() {
	   super.onStop();
	}
}
