// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// BitmapDescriptorFactory: the marker icon factory; fromResource(resId) makes a BitmapDescriptor
// that keeps resId.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before map initialisation, unlike the SDK's factory.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
