/*
 * A WebView that loads a captcha page when it is created. After each page finishes loading, it
 * runs a script that reads the page's captchaId and instanceId fields and passes them back through
 * a JavaScript bridge into the public fields. Both fields stay null until a page has loaded and
 * the bridge has been called, so they are read only after that. Previews in the layout editor skip
 * all of this.
 */
package com.norvino.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class CaptchaWebView extends WebView {
    private static final String TAG = CaptchaWebView.class.getSimpleName();
    private static final String CAPTCHA_URL_OLD = "https://api.mallapp.example/v1.2/captcha";
    private static final String CAPTCHA_URL = "https://api.mallapp.example/v1.2/captcha";
    private static final String JAVASCRIPT = "javascript:window.CALLANDROID.sendCaptchaVars(document.getElementById('captchaId').value, document.getElementById('instanceId').value);";
    private CaptchaJavaScriptInterface mJsInterface;
    public String captchaId;
    public String instanceId;

    public CaptchaWebView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public CaptchaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public CaptchaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        mJsInterface = new CaptchaJavaScriptInterface();
        // This name must match window.CALLANDROID in JAVASCRIPT, or the script finds no object to
        // call.
        addJavascriptInterface(mJsInterface, "CALLANDROID");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Read the captcha ids from the loaded page into the JS interface
                loadUrl(JAVASCRIPT);
            }
        });
        loadCaptcha();
    }

    /**
     * Public so a caller can fetch a new captcha; each finished load runs the script again and
     * overwrites both ids.
     */
    public void loadCaptcha() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie("api.mallapp.example");

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        loadUrl(CAPTCHA_URL);
    }

    private class CaptchaJavaScriptInterface {
        /**
         * Called by the page script on a WebView background thread, not on the UI thread.
         */
        @JavascriptInterface
        public void sendCaptchaVars(String captchaId, String instanceId) {
            CaptchaWebView.this.captchaId = captchaId;
            CaptchaWebView.this.instanceId = instanceId;
        }
    }
}
