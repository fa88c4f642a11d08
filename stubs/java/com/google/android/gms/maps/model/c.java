// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// c: a marker, made by the map's a(MarkerOptions) and keeping those options' position, title and
// icon. a() returns the position, a(BitmapDescriptor) changes the icon, a(Object) sets the tag,
// d() shows and b() hides the info window. getTitle(), getIcon(), getTag() and
// isInfoWindowShown() only read that state back, for tests.
package com.google.android.gms.maps.model;

public final class c {
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    public c(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    /** The position. */
    public LatLng a() {
        return position;
    }

    /** Sets the icon. */
    public void a(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Sets the tag. */
    public void a(Object tag) {
        this.tag = tag;
    }

    /** Hides the info window. */
    public void b() {
        infoWindowShown = false;
    }

    /** Shows the info window. */
    public void d() {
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
