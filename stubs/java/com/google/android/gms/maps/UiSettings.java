// Stand-in for Google Maps' UiSettings (the play-services maps library only forwards to the Google
// Play services app, which no machine here has): plain state.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
