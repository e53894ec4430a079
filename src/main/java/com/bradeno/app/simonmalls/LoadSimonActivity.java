/*
 * Opening screen that finds the user's nearest mall. If GPS or network location is on, a
 * background thread requests location updates and downloads the mall list while holding lock. The
 * first location fix starts a handler thread that waits on the same lock, so the nearest-mall
 * search only runs once the download has ended. A match opens the main screen for that mall; no
 * match or no enabled provider leads to the find-mall screen instead. ignore, set in onStop, keeps
 * late callbacks from opening screens once this one has stopped.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.services.SimonAPI;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class LoadSimonActivity extends Activity implements LocationListener {
	TextView loadingTextView;
	/**
	 * Held by the loader thread for the whole mall-list download and by LocationFixedRunnable, so
	 * the nearest-mall search sees the finished list or null.
	 */
	private final Object lock = new Object(); 
	ArrayList<Mall> malls = null;
	volatile boolean ignore = false;
	final int wait = 10000;
	final int sleep = 100;
	volatile boolean locFixed = false;
	volatile boolean error = false;
	Thread thread;
	LocationManager locationManager;
	Location location;
	ProgressDialog pd = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.load);
		loadingTextView = (TextView) findViewById(R.id.text_view_loading);
		boolean skipMe = false;

		if (skipMe)
		{
			ActivityUtil.showMainActivity(this, null);
		}
		else
		{
			if (!hasLocAvail())
			{
				showFind();
			}
			else
			{
				startThread();
			}
		}
	}

	private void startThread()
	{
		// Runs off the UI thread because the mall-list call blocks.
		thread = new Thread(new Runnable(){
			public void run()
			{
				synchronized(lock)
				{
					startLocFix();
					try
					{
						malls = SimonAPI.retrieveMallList(LoadSimonActivity.this);
						error = !ActivityUtil.testLastServiceCall(malls, LoadSimonActivity.this, true, new DialogCallback());
					}
					catch (Exception e)
					{
						// A null list makes LocationFixedRunnable do nothing, so no mall screen is
						// opened; the failure is shown as above and sends the user on to mall search.
						malls = null;
						error = !ActivityUtil.testLastServiceCall(malls, LoadSimonActivity.this, true, new DialogCallback());
					}
				}
			}
		});
		thread.start();
	}
	private boolean hasLocAvail()
	{
		// True when at least one of the GPS or network providers is enabled; also sets
		// locationManager, which onDestroy relies on.
		boolean result = false;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			result=true;
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			result=true;
		}
		return result;
	}
	private boolean startLocFix()
	{
		boolean result = false;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Location updates have to be requested from the UI thread
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					// Both providers may be registered, with no minimum time and a 100 m minimum
					// distance; onLocationChanged keeps only whichever fix arrives first.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, LoadSimonActivity.this);
				}
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
				    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, LoadSimonActivity.this);
				}
			}
		});
		return result;
	}
	@Override
	protected void onStop()
	{
		if (pd != null)
		{
			pd.dismiss();
		}
		// Later callbacks check ignore and open no other screen once this one has stopped.
		ignore =true;
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		// Stops the location updates when the screen goes before any fix has removed them.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
	private void showFind()
	{
		if (!ignore)
 		ActivityUtil.showFindMallActivity(this, null);
		finish();
	}
	private class LocationFixedRunnable implements Runnable
	{
		public void run()
		{
			try
			{
				synchronized(lock)
				{
					// A null list means the download failed, and nothing is opened here.
					if (malls != null)
					{
						double curLat = location.getLatitude();
						double curLng = location.getLongitude();
						// Search with a widening radius (in meters)
						Mall curMall = ActivityUtil.getNearestMall(malls, 80.465, curLat, curLng, true);
						// Each wider search runs only when the narrower one found nothing, so the
						// smallest radius with a match decides.
						if (curMall == null)
						{
							curMall = ActivityUtil.getNearestMall(malls, 1609.3, curLat, curLng, false);
						}
						if (curMall == null)
						{
							curMall = ActivityUtil.getNearestMall(malls, 40232.5, curLat, curLng, true);
						}
						if (pd != null)
						{
							pd.dismiss();
						}
						if (!ignore)
						{
							if (curMall != null)
							{
								curMall.initCurrentLocaiton(location);
								ActivityUtil.showMainActivity(LoadSimonActivity.this, curMall);
								finish();
							}
							else
							{
								// With no mall inside the widest radius, the search screen opens
								// but this screen is not finished here.
								ActivityUtil.showFindMallActivity(LoadSimonActivity.this, null);
							}
						}
	
					}
				}
			}
			catch (Exception e)
			{
				Log.e("SIMONAPP", "Error trying to get nearest mall", e);
				ActivityUtil.showAlert("Could not get location", "Sorry, we encountered an error while trying to get the current location", LoadSimonActivity.this, true, new DialogCallback());
			}
		}
	}
	protected class DialogCallback implements ActivityUtil.ErrorCallback
	{
		/**
		 * Dismisses any progress dialog, then showFind opens the search unless stopped and always
		 * finishes this screen.
		 */
		public void callback()
		{
			if (pd != null)
			{
				pd.dismiss();
			}
			showFind();
		}
	}
	@Override
	public void onLocationChanged(Location location) {
	
		synchronized (this)
		{
			// Both providers can report; locFixed lets only the first fix through, and
			// removeUpdates stops the rest.
			if (!locFixed)
			{
				locFixed = true;
				this.location = location;

				locationManager.removeUpdates(this);

				// Its own thread, because LocationFixedRunnable may block on lock until the
				// download ends, which would stall the UI thread that delivers this callback.
				Thread t = new Thread(new LocationFixedRunnable());
				t.start();
			}
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
