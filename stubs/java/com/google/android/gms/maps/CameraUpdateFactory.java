// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// CameraUpdateFactory: the camera update factory. newLatLng(LatLng) centres on the point at the
// current zoom; newLatLngZoom(LatLng, float) centres on it at the given zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Works before map initialisation, unlike the SDK's factory, which throws.
     */
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
