/*
 * Shared base for the app's plain screens. init copies the Mall from the launching intent's "mall"
 * extra and reads the device ID into meTooUUID, and the updateMallHeader overloads fill the two
 * header text views of the current layout. The options menu and tab-bar handlers all forward the
 * current mall through ActivityUtil, so each screen opened this way keeps the same mall.
 * Subclasses must call setContentView before updateMallHeader, because it looks up the header
 * views.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Mall;
import com.norvino.app.simonmalls.R;

public class BaseActivity extends Activity {

	/**
	 * Null until init runs, and it stays null when the intent carried no "mall" extra.
	 */
	protected Mall mall;
	protected TextView mallNameTextView;
	protected TextView mallLocationTextView;
	/**
	 * Empty until init replaces it with the value from TelephonyManager; it is sent along with
	 * recommendation calls such as DealDetailsActivity.meToo.
	 */
	protected String meTooUUID = "";
	
	public void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mall = (Mall) extras.getSerializable("mall");
		}
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		meTooUUID = tManager.getDeviceId();
	}
	
	public void updateMallHeader() {
		updateMallHeader(false);
	}
	
	/**
	 * Does nothing when mall is null. With resizeFont set to true, ActivityUtil.scaleFontForHeader
	 * sizes the name view from the length of the name.
	 */
	public void updateMallHeader(boolean resizeFont) {
		if (mall != null) {
			mallNameTextView = (TextView)findViewById(R.id.text_view_mall_name);
			mallLocationTextView = (TextView)findViewById(R.id.text_view_mall_location);
			mallNameTextView.setText(mall.mallDisplayName);
			mallLocationTextView.setText(mall.getCityState());
            if (resizeFont) {
                ActivityUtil.scaleFontForHeader(mallNameTextView,mall.mallDisplayName);
            }
		}
	}
	
	public void updateMallHeader(String title,String subTitle) {
		mallNameTextView = (TextView)findViewById(R.id.text_view_mall_name);
		mallLocationTextView = (TextView)findViewById(R.id.text_view_mall_location);
		mallNameTextView.setText(title);
		mallLocationTextView.setText(subTitle);
	}
	
	/**
	 * Returns true only for text containing a non-whitespace character; null, "" and "   " all
	 * give false.
	 */
	public boolean isNotNullorEmpty(String s) {
		return (s == null || s.trim().equals(""))?false:true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_no_home, menu);
        return true;
    }
    
    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, whether handled here or not, is reported as consumed by returning true.
        switch (item.getItemId()) {
            case R.id.homeMenuItem:
                ActivityUtil.showMainActivity(this,mall);
                break;
            case R.id.findMenuItem:
                ActivityUtil.showFindActivity(this,mall);
                break;
            case R.id.changeMallMenuItem:
                ActivityUtil.showFindMallActivity(this,mall);
                break;
        }
        return true;
    }
    
    /**
     * The View parameter matches the click-handler signature; the view itself is not used.
     */
    public void tabBarHome(View v) {
    	ActivityUtil.showMainActivity(this,mall);
    }
    
    public void tabBarFind(View v) {
    	ActivityUtil.showFindActivity(this,mall);
    }
    
    public void tabBarAbout(View v) {
    	ActivityUtil.showAboutSimonActivity(this,mall);
    }
    
    public void tabBarRegister(View v) {
    	ActivityUtil.showRegisterActivity(this,mall);
    }
}
