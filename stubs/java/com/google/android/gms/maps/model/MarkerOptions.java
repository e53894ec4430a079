// Stand-in for Google Maps' MarkerOptions (the play-services maps library only forwards to the
// Google Play services app, which no machine here has): title, position and icon of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
