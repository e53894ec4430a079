/*
 * Shows a full-screen WebView after the base activity's init, loading one fixed web page; the
 * intent extras are read but not used.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.norvino.app.simonmalls.R;

public class WebViewActivity extends BaseActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);     
        
        Bundle extras = getIntent().getExtras();
        
		init();		
		
		WebView myWebView = (WebView) findViewById(R.id.web_engine);
		myWebView.loadUrl("http://www.google.com");
    }
}
