// Stand-in for Google Maps' CameraUpdateFactory (the play-services maps library only forwards to
// the Google Play services app, which no machine here has): makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
