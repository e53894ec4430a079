/*
 * Shows app details. It loads the mall logo or a default title image, sets the screen title, and
 * appends the installed version name to the version label. On tablets only, it also appends a
 * build date read from the APK. Its buttons open AboutSimonActivity and the terms screen through
 * their return-to-app-details launchers, so pressing back on those screens comes back here.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.util.ParamUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppDetailsActivity extends BaseActivity {
	private ViewHolder mVH = null;
	
	public static void show(Context context) {
		BaseActivity.show(context, AppDetailsActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.app_details);
		mVH = new ViewHolder(savedInstanceState);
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
	
	public void onHelp(View view) {
		HelpActivity.show(this); 
	}
	
	private void loadView() {
		// Uses the same title-image fallback as the about screen: the mall's large logo when a
		// mall exists, otherwise simon_title_bar.
		Mall mall = getMall(false);
		
		if (ParamUtil.checkObject(mall)) {
			CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(
					mall.getLargeLogoPng());
		} 
		else {
			mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
		}
		init(R.string.drawer_app_details);
		PackageInfo pInfo = null;
		// If the package lookup throws, pInfo stays null and the version text keeps the layout's
		// own value.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (ParamUtil.checkObject(pInfo)) {
			// Appends to the text already in the view, which serves as its label. For example, a
			// label "Version " plus versionName "2.1" reads "Version 2.1".
			mVH.version.setText(mVH.version.getText() + ParamUtil.getSafeString(pInfo.versionName));
		}
		
		String deviceType = getResources().getString(R.string.device_type); 
		// buildDate is only looked up for the "TABLET" device type, so this block runs under the
		// same test.
		if(deviceType.equalsIgnoreCase("TABLET"))
		{
		try {
			// Build date is taken from the timestamp of classes.dex inside the APK
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
		    // Opens the installed APK at sourceDir as a zip file. getTime returns the entry's
		    // modification time in milliseconds since the epoch, which is then formatted in the
		    // default short date and time style.
		    ZipFile zf = new ZipFile(ai.sourceDir);
		    ZipEntry ze = zf.getEntry("classes.dex");
		    long time = ze.getTime();
			String buildTime = SimpleDateFormat.getInstance().format(new Date(time));
			
		    zf.close();
			mVH.buildDate.setText(mVH.buildDate.getText() + ParamUtil.getSafeString(buildTime));
		} catch (Exception e) {
		}
		}   
	}

	
	public void onAboutSimon(View view) {
		// The return variant makes back on the about screen reopen this one.
		AboutSimonActivity.showReturnToAppDetails(this);
	}

	public void onTermsOfUse(View view) {
		TermsofUseActivityWithMall.showReturnToAppDetails(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryUtil.submitFlurryEvent("APP_DETAILS");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private class ViewHolder {
		private ImageView titleView;
		private TextView version;
		private TextView packageSize;
		private TextView buildDate;

		
		private ViewHolder(Bundle savedInstanceState) {
			process(savedInstanceState);
		}

		/**
		 * Finds the title and version views for both device types. The build-date view is found
		 * only when device_type is "TABLET".
		 */
		private void process(Bundle savedInstanceState) {
			titleView = (ImageView)findViewById(R.id.iv_mall_title);
			version = (TextView)findViewById(R.id.app_details_content_build_version_textview);
			String deviceType = getResources().getString(R.string.device_type); 
			if(deviceType.equalsIgnoreCase("TABLET"))
			{
			    buildDate = (TextView)findViewById(R.id.app_details_content_build_date_textview);
			}
		}
	}

	@Override
	public boolean requiresMall() {
		return false;
	}
}
