// Stand-in for Google Maps' BitmapDescriptor (the play-services maps library only forwards to the
// Google Play services app, which no machine here has): names a marker image by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
