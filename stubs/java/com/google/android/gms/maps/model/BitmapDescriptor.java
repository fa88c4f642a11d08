// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// BitmapDescriptor: a marker icon; it keeps only the drawable resource id it was made from
// (read back with getResourceId(), for tests).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
