// Stand-in for the Google Maps v1 add-on's MapController (the add-on is not served): moves and
// zooms its MapView at once.
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point (no animation); a null point is ignored. */
    public void animateTo(GeoPoint point) {
        if (point != null) {
            mapView.center = point;
            mapView.invalidate();
        }
    }

    /** Returns the zoom level set, kept within 1..21. */
    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }
}
