// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// e: the map-ready callback; whoever creates the map object (c) hands it over through onMapReady.
package com.google.android.gms.maps;

public interface e {
    void onMapReady(c googleMap);
}
