// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// b_2: the marker icon factory; a(resId) makes a BitmapDescriptor that keeps resId.
package com.google.android.gms.maps.model;

public final class b_2 {
    private b_2() {
    }

    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
