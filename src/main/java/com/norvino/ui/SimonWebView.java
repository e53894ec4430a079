/*
 * Shows a single URL in a WebView under a title image, either the current mall's large logo or a
 * default bar. Each static launcher puts the URL and one return flag into the intent. onCreate
 * reads them back, and onBackPressed uses the flag to open the screen the user came from. Without
 * a flag, back behaves normally.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;

public class SimonWebView extends BaseActivity {
    private Mall mall;
    private String url;
    //these are to know which activity we should return to
    private boolean mReturnToSubscribe =false, mReturnToTerms =false, mReturnToAboutMall=false, mReturnToAboutSimon=false;
    
    /**
     * The four launchers differ only in which return flag they set; each sets one flag plus the
     * url extra.
     */
    public static void showReturnToSubscribe(Context context, String url){
        Intent intent = BaseActivity.createBaseIntent(context, SimonWebView.class);
        
        intent.putExtra("return_to_subscribe", true);
        intent.putExtra("url", url);
        
        context.startActivity(intent);
        
    }
    
    public static void showReturnToTerms(Context context, String url){
        Intent intent = BaseActivity.createBaseIntent(context, SimonWebView.class);
        
        intent.putExtra("return_to_terms", true);
        intent.putExtra("url", url);
        
        context.startActivity(intent);
    }
    
    public static void showReturnToAboutMall(Context context, String url){
        Intent intent = BaseActivity.createBaseIntent(context, SimonWebView.class);
        
        intent.putExtra("return_to_about_mall", true);
        intent.putExtra("url", url);
        
        context.startActivity(intent);        
    }

    public static void showReturnToAboutSimon(Context context, String url){
        Intent intent = BaseActivity.createBaseIntent(context, SimonWebView.class);
        
        intent.putExtra("return_to_about_simon", true);
        intent.putExtra("url", url);
        
        context.startActivity(intent);        
    }
    
    @Override
    public void onBackPressed(){
        // Flags are checked in this order, so if several were set the first match wins; the
        // launchers set only one.
        if(mReturnToSubscribe){
            SubscribeActivity.show(this);
        }else if(mReturnToTerms){
            TermsofUseActivityWithMall.show(this);
        }else if(mReturnToAboutMall){
            AboutMallActivity.show(this);
        }else if(mReturnToAboutSimon){
            AboutSimonActivity.show(this);
        }else{
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        
        // Orientation is requested before super.onCreate, as in SimonActivity.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        super.onCreate(bundle);
        
        //which activity should we return to?
        mReturnToSubscribe = getIntent().getBooleanExtra("return_to_subscribe", false);
        // Absent extras default to false, so a launch without a flag falls through to the default
        // back behavior.
        mReturnToTerms = getIntent().getBooleanExtra("return_to_terms", false);
        mReturnToAboutSimon = getIntent().getBooleanExtra("return_to_about_simon", false);
        mReturnToAboutMall = getIntent().getBooleanExtra("return_to_about_mall", false);
                
        setContentView(R.layout.simon_webview);
        
        Bundle b = this.getIntent().getExtras();
        if(b != null){
            url = b.getString("url");
        }
        
        mall = SimonApplication.getApp().getCurrentMall();
        ImageView imageView = (ImageView) findViewById(R.id.iv_mall_title);
        
        // With no current mall, the default title bar drawable is used instead of downloading a
        // logo.
        if (mall != null) {
            CachedImageDownloader.load(this, imageView).execute(mall.getLargeLogoPng());
        } else {
            imageView.setBackgroundResource(R.drawable.simon_title_bar);
        }
        
        
        WebView webView = (WebView) findViewById(R.id.web_engine);
        // An initial scale of 1 percent, together with the wide viewport, asks the page to open as
        // far zoomed out as the WebView allows.
        webView.setInitialScale(1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);    
        
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(true);
         
        // A plain WebViewClient keeps link clicks inside this WebView rather than handing them to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());

		webView.loadUrl(url);

    }

    @Override
    public boolean requiresMall() {
        return false;
    }
}
