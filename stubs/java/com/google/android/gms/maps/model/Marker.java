// Stand-in for Google Maps' Marker (the play-services maps library only forwards to the Google
// Play services app, which no machine here has): a marker placed on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.title = options.title;
        this.position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
