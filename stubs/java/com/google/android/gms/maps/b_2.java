// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// b_2: the camera update factory. a(LatLng) centres on the point at the current zoom;
// a(LatLng, float) centres on it at the given zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    private b_2() {
    }

    public static CameraUpdate a(LatLng target) {
        return new CameraUpdate(target, Float.NaN);
    }

    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
