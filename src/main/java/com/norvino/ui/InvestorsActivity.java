/*
 * Shows the investors web page in a WebView below the mall title bar. onCreate fixes the
 * orientation, inflates the layout and builds ViewHolder to find the title image and the WebView.
 * Then loadView sets the drawer title, fills the title image and loads the investors_url string
 * resource. requiresMall returns false, so the screen can open without a mall, and the title then
 * falls back to the plain title bar image.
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

/**
 * <p>
 * Activity for the investors page.
 * </p>
 * 
 */
public class InvestorsActivity extends BaseActivity {

  private ViewHolder mVH = null;

  /**
   * <p>
   * Show Investors Activity.
   * </p>
   * 
   * @param context
   */
  public static void show(Context context) {
    BaseActivity.show(context, InvestorsActivity.class);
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
    setContentView(R.layout.investors);

    mVH = new ViewHolder(savedInstanceState);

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

  @SuppressLint("SetJavaScriptEnabled")
  private void loadView() {
    init(R.string.drawer_investors);

    Mall mall = getMall(false);
    // With a mall, its large logo is downloaded into the title, with the title bar image as
    // default. Without one, that image is set directly as the background.
    if (ParamUtil.checkObject(mall)) {
      CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar)
          .execute(mall.getLargeLogoPng());

    } else {
      mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
    }
    // A 1 percent initial scale, which WebView raises to its minimum, combines with overview mode
    // and a wide viewport so the page opens zoomed out to the screen width. Built-in zoom then
    // lets the user enlarge it.
    mVH.activityWebView.setInitialScale(1);
    // JavaScript is switched on for the loaded page; the lint warning about it is suppressed on
    // this method.
    mVH.activityWebView.getSettings().setJavaScriptEnabled(true);
    mVH.activityWebView.getSettings().setBuiltInZoomControls(true);
    mVH.activityWebView.getSettings().setSupportZoom(true); 
    mVH.activityWebView.getSettings().setLoadWithOverviewMode(true);
    mVH.activityWebView.getSettings().setUseWideViewPort(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs to
    // an external browser.
    mVH.activityWebView.setWebViewClient(new WebViewClient());
    mVH.activityWebView.loadUrl(getResources().getString(R.string.investors_url));
    return;
  }

  @Override
  public void onStart() {
    super.onStart();
    FlurryUtil.submitFlurryEvent("INVESTORS");
    return;
  }

  @Override
  public void onStop() {
    super.onStop();
    return;
  }

  @Override
  public boolean requiresMall() {
    return (false);
  }

  /**
   * <p>
   * Class to hold subviews.
   * </p>
   * 
   */
  private class ViewHolder {
    /**
     * Both views are looked up once in onCreate after setContentView, and loadView dereferences
     * both.
     */
    private ImageView titleView;
    private WebView activityWebView;

    private ViewHolder(Bundle savedInstanceState) {
      process(savedInstanceState);
      return;
    }

    private void process(Bundle savedInstanceState) {
      titleView = (ImageView) findViewById(R.id.iv_mall_title);
      activityWebView = (WebView) findViewById(R.id.investors_webview);
      return;
    }
  } // ViewHolder

}
