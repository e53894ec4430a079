// Stand-in for Google Maps' GoogleMap: the play-services maps library only forwards to the Google
// Play services app, which no machine here has. Keeps markers, camera, padding, my-location flag
// and UiSettings as plain state; SupportMapFragment shows the markers and reports a chosen one
// to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];
    /** Run when the markers change; set by SupportMapFragment. */
    Runnable onMarkersChanged;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        markersChanged();
        return marker;
    }

    public void clear() {
        markers.clear();
        markersChanged();
    }

    /** The user chose this marker (tapped its info window). */
    void choose(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void markersChanged() {
        if (onMarkersChanged != null) {
            onMarkersChanged.run();
        }
    }
}
