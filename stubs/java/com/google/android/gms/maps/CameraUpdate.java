// Stand-in for Google Maps' CameraUpdate (the play-services maps library only forwards to the
// Google Play services app, which no machine here has): a target position and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
