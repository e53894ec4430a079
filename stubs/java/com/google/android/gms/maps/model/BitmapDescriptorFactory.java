// Stand-in for Google Maps' BitmapDescriptorFactory (the play-services maps library only forwards
// to the Google Play services app, which no machine here has): makes BitmapDescriptors.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
