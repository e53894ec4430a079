/*
 * Wraps the system LocationManager to deliver location fixes through a small callback interface.
 * The constructor fetches the service and throws SimonException when it is absent.
 * startLocationFix asks for the best enabled provider at medium accuracy and registers a listener
 * that forwards each new fix to the caller's LocationUpdate. isLocationSvcAvail reports whether
 * GPS or network location is switched on.
 */
package com.norvino.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norvino.SimonException;
import com.norvino.app.simonmalls.R;

public class LocationUtil {

  private static final String TAG = "LocationUtil";

  Context mContext = null;
  LocationManager mLocationManager = null;

  public LocationUtil(Context context) throws SimonException {
    mContext = context;
    mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    // Failing here means every other method can use mLocationManager without a null check.
    if (mLocationManager == null) {
      throw new SimonException(mContext.getString(R.string.exception_user_message_android_location_service_not_available), "Location Manager null");
    }
  }

  public boolean isLocationSvcAvail() {
    boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    // Returns false only when both the GPS and network providers are disabled. If either one is
    // on, it returns true.
    if (!gpsEnabled && !networkEnabled) {
      return false;
    }

    return true;
  }


  public interface LocationUpdate {
    void locationUpdated(final Location location);
  }


  public boolean startLocationFix(final LocationUpdate cb) {
    LocationListener locationListener = null;

    Criteria criteria = new Criteria();
    criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);

    // Because the second argument is true, only enabled providers are considered, and the result
    // is null when none matches. In that case no listener is registered and the callback never
    // fires.
    String provider = mLocationManager.getBestProvider(criteria, true);
    if (provider != null) {
      // Updates are requested with a 6,000 ms minimum interval and a 0 m distance threshold, so
      // fixes keep coming even when the device is not moving. With a null looper, callbacks run on
      // the calling thread's Looper, so this must be called from a thread that has one.
      Log.d(TAG, "requestLocationUpdates started");
      // Define a listener that responds to location updates
      locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
          Log.d(TAG, "LocationListener.onStatusChanged");
        }

        public void onProviderEnabled(String provider) {
          Log.d(TAG, "LocationListener.onProviderEnabled");
        }

        public void onProviderDisabled(String provider) {
          Log.d(TAG, "LocationListener.onProviderDisabled");
        }

        public void onLocationChanged(Location location) {
          Log.d(TAG, "LocationListener.onLocationChanged");
          // Delivers every fix, not only the first, for as long as the registration lasts.
          cb.locationUpdated(location);
        }
      };

      // Register the listener with the Location Manager to receive location updates
      mLocationManager.requestLocationUpdates(
          6000,        // 6-second interval.
          0,           // 0-meters
          criteria,
          locationListener,
          null);
    }

    return true;
  }

}
