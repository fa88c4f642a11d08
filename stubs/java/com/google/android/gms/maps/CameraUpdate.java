// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// CameraUpdate: what CameraUpdateFactory makes and the map's moveCamera(CameraUpdate) applies; it
// keeps the target and the zoom (NaN when the update keeps the current zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
