// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// MarkerOptions: builder for a marker; icon(BitmapDescriptor) sets the icon, position(LatLng) the
// position, title(String) the title. Each returns this.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    BitmapDescriptor icon;
    LatLng position;
    String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
