/*
 * Sets up process-wide services when the app starts: crash reporting, Flurry logging, the ORMLite
 * database helper, a first location request and a purge of expired cache entries every two hours.
 * Other code reaches these through the static getApp and getDatabaseHelper, which return null
 * until onCreate has run. The location fix arrives later through a LocationUtil callback that
 * writes mLocation, and a startup failure is stored in mLocationError instead. The current mall is
 * plain shared state that other code sets and reads, and analytics trackers are built on first
 * request and then reused.
 */
package com.norvino;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.multidex.MultiDex;
import android.text.format.DateUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvino.app.simonmalls.BuildConfig;
import com.norvino.app.simonmalls.R;
import com.norvino.location.LocationUtil;
import com.norvino.network.cache.CacheUtil;
import com.norvino.network.cache.DatabaseHelper;
import com.norvino.network.json.Mall;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SimonApplication extends Application {

  private static final String TAG = "SimonApplication";

  /**
   * Holds the single instance and is assigned inside onCreate, so it stays null until the
   * application object has been created.
   */
  private static SimonApplication mSimonApp = null;


  private Location mLocation = null;
  private SimonException mLocationError = null;
  private Mall mCurrentMall = null;

  /**
   * Runs on the Timer's background thread, not the main thread. A TimerTask can be scheduled only
   * once, so clearExpiredCache must not run twice on the same instance.
   */
  TimerTask timerTask = new TimerTask() {
    @Override
    public void run() {
      Log.i(TAG, "Clear expired cache timer fired");
      CacheUtil.clearExpiredCache(SimonApplication.this);
    }
  };


  public static final boolean ANALYTICS_ENABLED = true;
  public static final boolean LOCATION_ENABLED = true;
  public static final boolean CLOUD_PAGES_ENABLED = false;
  public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
  }

  /**
   * Each tracker is cached per name, and access goes through the synchronized getTracker.
   */
  HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

  private static DatabaseHelper mDatabaseHelper = null;

  public static SimonApplication getApp() {return mSimonApp;}

  public static DatabaseHelper getDatabaseHelper() { return mDatabaseHelper; }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installing MultiDex here, before onCreate, lets classes in secondary dex files load when
    // onCreate first uses them.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {

    super.onCreate();

    Fabric.with(this, new Crashlytics());

    FlurryAgent.setLogEnabled( BuildConfig.DEBUG );
    FlurryAgent.init( this, getString( R.string.FlurryAPIKey ) );

    // Any getApp call made before this assignment, including from the SDK setup above, gets null.
    mSimonApp = this;

    mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

    refreshLocation();
    clearExpiredCache();

    // Creates and caches the global tracker at startup, and the returned value is not needed here.
    getTracker(TrackerName.GLOBAL_TRACKER);
  }

  private int getAppVersionCode() {
    PackageManager packageManager = getPackageManager();
    PackageInfo packageInfo;
    try {
      packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // We can't find our own application package, this should never happen
      throw new RuntimeException(e.getMessage());
    }
    // A missing package is rethrown unchecked, so this method always either returns a code or
    // throws.
    return packageInfo.versionCode;
  }

  private void clearExpiredCache() {
    Timer timer = new Timer();
    long delay = 0; // do now, start immediately
    // The period is 2 × 3,600,000 = 7,200,000 ms. With a delay of 0, the first purge runs as soon
    // as the app starts.
    long period = DateUtils.HOUR_IN_MILLIS * 2;
    timer.scheduleAtFixedRate(timerTask,
            delay,
            period);
  }

  private void refreshLocation() {
    // Clears both values before a new request, so a stale fix or error from an earlier attempt
    // cannot outlive it.
    setLocation(null); // reset
    setLocationError(null); // reset
    updateLocation();
  }

  private void updateLocation() {
    if (LOCATION_ENABLED) {
      try {
        // The constructor throws when the location service is unavailable. The error is stored so
        // that getLocation can rethrow it to callers.
        LocationUtil locationUtil = new LocationUtil(this);
        locationUtil.startLocationFix(new LocationUtil.LocationUpdate() {
          @Override
          public void locationUpdated(Location location) {
            // Called for each update while the listener stays registered, so mLocation always
            // holds the latest fix.
            setLocation(location);
          }
        });
      } catch (SimonException e) {
        Log.e(TAG, "Location Request Failed!", e);
        setLocationError(e);
      }
    }
  }

  /**
   * A stored error takes precedence over any fix. With no error and no fix yet, this returns null.
   */
  public Location getLocation() throws SimonException {
    SimonException err = getLocationError();
    if (err != null) {
      throw err;
    }
    return mLocation;
  }

  public SimonException getLocationError() {
    return mLocationError;
  }

  public Mall getCurrentMall() {
    return mCurrentMall;
  }

  public void setCurrentMall(Mall mCurrentMall) {
    this.mCurrentMall = mCurrentMall;
  }

  private void setLocation(Location mLocation) {
    this.mLocation = mLocation;
  }

  private void setLocationError(SimonException mLocationError) {
    this.mLocationError = mLocationError;
  }

  /**
   * APP_TRACKER is built from the property-id string. GLOBAL_TRACKER and ECOMMERCE_TRACKER each
   * get their own Tracker from the same XML config. Synchronizing keeps two concurrent callers
   * from each creating a tracker for the same name.
   */
  synchronized Tracker getTracker(TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker t;
      if (trackerId == TrackerName.APP_TRACKER) {
        t = analytics.newTracker(getString(R.string.GoogleAnalyticsPropertyId));
      } else {
        t = analytics.newTracker(R.xml.global_tracker);
      }

      mTrackers.put(trackerId, t);

    }
    return mTrackers.get(trackerId);
  }
}
