// Plain stand-in for Google Maps (Play services maps), not the real library: it draws nothing.
// GoogleMap: the map object. It keeps the markers added with addMarker(MarkerOptions) (clear()
// removes them all) and the camera target and zoom from moveCamera(CameraUpdate). getMarkers(),
// getCameraTarget() and getCameraZoom() only read that state back, for tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom = Float.NaN;

    /**
     * Public here; the SDK hands out a GoogleMap only through OnMapReadyCallback.
     */
    public GoogleMap() {
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Adds a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        // Takes a null position, where the SDK's addMarker throws IllegalArgumentException.
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera: the target always, the zoom only if the update carries one. */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    /** The markers currently on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last camera target, or null if the camera was never moved. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** The last zoom given, or NaN if no update carried one. */
    public float getCameraZoom() {
        return cameraZoom;
    }
}
