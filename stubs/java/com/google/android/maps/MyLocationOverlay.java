// Stand-in for the Google Maps v1 add-on's MyLocationOverlay (the add-on is not served): takes
// fixes from Android's LocationManager (the newest last known location at once, then updates from
// the enabled providers), runs runOnFirstFix's Runnables on a background thread once there is a
// fix, and draws the fix as a blue dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {

    private final MapView mapView;
    private final LocationManager locationManager;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private Location lastFix;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setFix(location);
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts taking fixes; false when no provider is enabled or location is not permitted. */
    public synchronized boolean enableMyLocation() {
        boolean listening = false;
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, listener,
                            Looper.getMainLooper());
                    listening = true;
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return false;
        }
        if (newest != null && lastFix == null) {
            setFix(newest);
        }
        return listening;
    }

    public synchronized void disableMyLocation() {
        locationManager.removeUpdates(listener);
    }

    /** Runs the Runnable on a new thread now if there is a fix, else at the first fix. */
    public synchronized boolean runOnFirstFix(Runnable runnable) {
        if (lastFix != null) {
            new Thread(runnable).start();
            return true;
        }
        firstFixRunnables.add(runnable);
        return false;
    }

    public synchronized Location getLastFix() {
        return lastFix;
    }

    public synchronized GeoPoint getMyLocation() {
        if (lastFix == null) {
            return null;
        }
        return new GeoPoint((int) (lastFix.getLatitude() * 1e6), (int) (lastFix.getLongitude() * 1e6));
    }

    private synchronized void setFix(Location location) {
        lastFix = location;
        for (Runnable runnable : firstFixRunnables) {
            new Thread(runnable).start();
        }
        firstFixRunnables.clear();
        mapView.postInvalidate();
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        GeoPoint me = getMyLocation();
        if (me == null) {
            return;
        }
        Point p = new Point();
        mapView.toPixels(me, p);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }
}
