// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// Marker: a marker, made by the map's addMarker(MarkerOptions) and keeping those options' position,
// title and icon. getPosition() returns the position, setIcon(BitmapDescriptor) changes the icon,
// setTag(Object) sets the tag, showInfoWindow() shows and hideInfoWindow() hides the info window.
// getTitle(), getIcon(), getTag() and isInfoWindowShown() only read that state back, for tests.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Public here; the SDK creates Markers only through GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    /** The position. */
    public LatLng getPosition() {
        return position;
    }

    /** Sets the icon. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Sets the tag. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Hides the info window. */
    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    /** Shows the info window. */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
