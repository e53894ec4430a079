// Stand-in for Google Play services' LocationServices: the play-services location library only
// forwards to the Google Play services app, which no machine here has. Hands out a
// FusedLocationProviderClient backed by Android's own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
