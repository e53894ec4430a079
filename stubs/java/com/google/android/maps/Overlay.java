// Stand-in for the Google Maps v1 add-on's Overlay (the add-on is not served): something MapView
// draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws this overlay on the map. */
    void draw(Canvas canvas, MapView mapView) {
    }

    /** A tap at view pixel (x, y); true when this overlay took it. */
    boolean tap(float x, float y, MapView mapView) {
        return false;
    }
}
