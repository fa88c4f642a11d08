// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// MarkerOptions: builder for a marker; a(BitmapDescriptor) sets the icon, a(LatLng) the position,
// d(String) the title. Each returns this.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    BitmapDescriptor icon;
    LatLng position;
    String title;

    public MarkerOptions a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions d(String title) {
        this.title = title;
        return this;
    }
}
