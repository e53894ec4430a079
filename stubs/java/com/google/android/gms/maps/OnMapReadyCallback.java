// Stand-in for Google Maps' OnMapReadyCallback (see SupportMapFragment): gets the map once ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
