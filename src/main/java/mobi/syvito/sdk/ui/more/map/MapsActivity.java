/*
 * A fragment whose view is a bare FrameLayout with a fixed background. Once that view exists it
 * builds a GoogleMap and passes it to the callback. The callback must be set before the view is
 * created, or no map is handed over.
 */
package mobi.syvito.sdk.ui.more.map;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The map pane of the map screen. Once its view exists it makes the map and hands it to the
 * callback set with setMapCallback, which the screen sets right after adding the fragment.
 */
public class MapsActivity extends Fragment {

    /**
     * Null until setMapCallback; a callback set after onViewCreated has run is never called.
     */
    private OnMapReadyCallback mMapCallback;

    public void setMapCallback(OnMapReadyCallback callback) {
        mMapCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.parseColor("#E8EEF2"));
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a callback no map is made.
        if (mMapCallback != null) {
            mMapCallback.onMapReady(new GoogleMap());
        }
    }
}
