// Stand-in for Google Play services' FusedLocationProviderClient: the play-services location
// library only forwards to the Google Play services app, which no machine here has. The last
// location is Android's own last known location (the newest of the enabled providers' fixes).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Answers with null when no provider has a fix; fails without location permission. */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return Task.forFailure(e);
        }
        return Task.forResult(best);
    }
}
