/*
 * Shows a confirmation screen after subscribing. onCreate requests an orientation from the
 * portrait_only resource before inflating the layout. onStart reports the screen by name each time
 * it becomes visible. onHome leaves for the mall main screen.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.norvino.app.simonmalls.R;
import com.norvino.ui.util.FlurryUtil;

public class SubscribeSuccessActivity extends BaseActivity {

	public static void show(Context context) {
		show(context, SubscribeSuccessActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_success);	
        
        loadView();
	}

    /**
     * Masks the size bits out of screenLayout and compares them with XLARGE. Size classes ascend
     * from small to xlarge, so a size of 4 (XLARGE) returns true and 3 (LARGE) returns false.
     */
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
    
	public void onHome(View v) {
		 show(this, MallMainActivity.class);
	}
	
	//====================================================
	// Private
	//====================================================

	private void loadView() {
	}

	@Override
	public void onStart() {
		super.onStart();
		
         // onStart runs on every return to the foreground, not only on first creation, so this
         // event is sent once per visit.
         FlurryUtil.submitFlurryEvent("SUBSCRIBE_SUCCESS");
	}

	@Override
	public void onStop() {
	   super.onStop();
	}
}
