/*
 * Shows the current mall's amenities in an expandable list, headed by the mall logo. onCreate
 * locks the orientation, inflates the amenities layout, gets a LayoutInflater, and builds
 * ViewHolder. ViewHolder finds the views, adds a non-selectable header row, and places the group
 * indicator near the right edge. loadView then chooses the adapter from the device_type string
 * resource: AmenitiesAdapter for "TABLET" in any letter case, and PhoneAmenitiesAdapter for every
 * other value.
 */
package com.norvino.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Amenity;
import com.norvino.network.json.Mall;
import com.norvino.ui.adapter.AmenitiesAdapter;
import com.norvino.ui.adapter.PhoneAmenitiesAdapter;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.UiUtil;
import com.norvino.util.ParamUtil;

import java.util.List;

public class AmenitiesActivity extends BaseActivity {
	private static final String TAG = "AmenitiesActivity";
	private LayoutInflater mLayoutInflater;
	private ViewHolder mVH = null;
	
	public static void show(Context context) {
		BaseActivity.show(context, AmenitiesActivity.class);
	}
	
	public void onHelp(View view) {
		HelpActivity.show(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amenities);
		mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Must come after both setContentView and the inflater lookup. ViewHolder finds views in
		// the layout and inflates the header with mLayoutInflater.
		mVH = new ViewHolder();
		loadView();
	}

	public static boolean isXLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE; 
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(!isXLargeScreen(getApplicationContext())) 
			return;
	}
	
	
	private void loadView() {
		
		Mall mall = getMall();
		String deviceType = getResources().getString(R.string.device_type); 
		// Both branches run the same steps and differ only in the adapter class they create.
		if(deviceType.equalsIgnoreCase("TABLET"))
		{
			// Without a mall nothing is set up, not even the title from init. With a mall whose
			// amenity list ParamUtil.checkList rejects, the title and logo appear but the list
			// gets no adapter.
			if (ParamUtil.checkObject(mall)) {
				init(R.string.drawer_amentities);
				CachedImageDownloader.load(this, mVH.titleView).defaultImage(android.R.color.transparent).execute(
						mall.getLargeLogoPng());
	
				List<Amenity> amenities = mall.getAmenities();
	
				if (ParamUtil.checkList(amenities)) {
					// Unlike the phone adapter, the tablet adapter is also given the list view
					// itself.
					AmenitiesAdapter adapter = new AmenitiesAdapter(this, amenities, mVH.amenitiesExpandableList);
	
					mVH.amenitiesExpandableList.setAdapter(adapter);
				}
			}
		}else{
			if (ParamUtil.checkObject(mall)) {
				init(R.string.drawer_amentities);
				CachedImageDownloader.load(this, mVH.titleView).defaultImage(android.R.color.transparent).execute(
						mall.getLargeLogoPng());
	
				List<Amenity> amenities = mall.getAmenities();
	
				if (ParamUtil.checkList(amenities)) {
					PhoneAmenitiesAdapter adapter = new PhoneAmenitiesAdapter(this, amenities);
	
					mVH.amenitiesExpandableList.setAdapter(adapter);
				}
			}
		}	
	}
	
	private class ViewHolder {
		private ImageView titleView;
		private ExpandableListView amenitiesExpandableList;
		
		private ViewHolder() {
			process();
		}
		
		private void process() {
			titleView = (ImageView)findViewById(R.id.iv_mall_title);
			amenitiesExpandableList = (ExpandableListView)findViewById(R.id.amenities_expandable_list);
			
			// Create and add header view
			View headerView = mLayoutInflater.inflate(R.layout.list_header_amenities, amenitiesExpandableList, false);
			// Passing false for isSelectable keeps taps on the header from acting as a list item.
			// The header is added here, before loadView calls setAdapter, which older Android
			// versions require.
			amenitiesExpandableList.addHeaderView(headerView, null, false);
			
			adjustGroupIndicator();
		}
		
		/**
		 * Puts the expand indicator between 50dp and 10dp in from the right edge of the screen.
		 * For example, on a 1080-pixel-wide screen where convertDiptoPix gives 150 and 30 pixels,
		 * the bounds are 930 to 1050.
		 */
		@SuppressLint("NewApi") private void adjustGroupIndicator() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			AmenitiesActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			int resolutionWidth = displayMetrics.widthPixels;
						
			int leftBound = resolutionWidth - UiUtil.convertDiptoPix(AmenitiesActivity.this, 50);
			
			int rightBound = resolutionWidth - UiUtil.convertDiptoPix(AmenitiesActivity.this, 10);
			
			// setIndicatorBoundsRelative only exists from JELLY_BEAN_MR2 onward. Older versions
			// use the absolute left/right setter with the same values.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				amenitiesExpandableList.setIndicatorBounds(leftBound, rightBound);
			} else {
				amenitiesExpandableList.setIndicatorBoundsRelative(leftBound, rightBound);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends the AMENITIES analytics event every time the screen starts.
		FlurryUtil.submitFlurryEvent("AMENITIES");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
