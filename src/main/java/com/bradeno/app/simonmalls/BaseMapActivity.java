/*
 * Base for the map screens, mirroring BaseActivity. init reads the "mall" extra, finds the map
 * view, enables zoom controls and street view, keeps its controller, builds a my-location overlay
 * and loads the pin drawable. Because init calls findViewById, it must run after setContentView
 * with a layout that contains R.id.mapview. The header and tab-bar methods behave as they do in
 * BaseActivity.
 */
package com.bradeno.app.simonmalls;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.bradeno.app.simonmalls.bo.Mall;
import com.norvino.app.simonmalls.R;

public class BaseMapActivity extends MapActivity {

	protected MapController mapController;
	protected MapView mapView;
	protected Mall mall;
	protected TextView mallNameTextView;
	protected TextView mallLocationTextView;
	protected MyLocationOverlay myLocOverlay;
	/**
	 * The pin marker image, loaded once in init and kept for subclasses.
	 */
	protected Drawable drawable;
	
	public void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mall = (Mall) extras.getSerializable("mall");
		}
		mapView = (MapView)findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        mapView.setStreetView(true);
        mapController = mapView.getController();
        myLocOverlay = new MyLocationOverlay(this, mapView);
        drawable = getResources().getDrawable(R.drawable.map_pin);
	}
	
	
	/**
	 * Unlike BaseActivity, this has no font-resizing variant; a null mall leaves the header
	 * untouched.
	 */
	public void updateMallHeader() {
		if (mall != null) {
			mallNameTextView = (TextView)findViewById(R.id.text_view_mall_name);
			mallLocationTextView = (TextView)findViewById(R.id.text_view_mall_location);
			mallNameTextView.setText(mall.mallDisplayName);
			mallLocationTextView.setText(mall.getCityState());
		}
	}
	
	public void updateMallHeader(String title,String subTitle) {
		mallNameTextView = (TextView)findViewById(R.id.text_view_mall_name);
		mallLocationTextView = (TextView)findViewById(R.id.text_view_mall_location);
		mallNameTextView.setText(title);
		mallLocationTextView.setText(subTitle);
	}

	/**
	 * MapActivity requires this override; returning false reports that no route is drawn on the
	 * map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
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
