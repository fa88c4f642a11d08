// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// OnMapReadyCallback: the map-ready callback; whoever creates the map object (GoogleMap) hands it
// over through onMapReady.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
