package mobi.syvito.sdk.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.more.map.MapsActivity;

public class YelpActivity  extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mGoogleMap;
    private List<MsgItem> msgItems;

    /**
     * The highlighted pin: red with its info window open. Every other pin stays yellow.
     */
    private Marker mMarker = null;
    /**
     * Pins keyed by the address-line-2 hash, used by updateMarker to look up the pin for a
     * broadcast item.
     */
    private SparseArray<Marker> markers;
    private YelpPreviewRecyclerView recyclerView;

    private BroadcastReceiver updateMarkerReceiver;

    /**
     * Needs both the items and the map, and rebuilds every pin from scratch on each call.
     */
    private void addMarks() {

        if (msgItems == null || mGoogleMap == null) return;

        mMarker = null;

        if(markers == null)
        {
            markers = new SparseArray<Marker>();
        }else
            markers.clear();

        // Clearing the map removes earlier pins, so a second call does not leave duplicates beside
        // the new ones.
        mGoogleMap.clear();

        for (MsgItem item : msgItems) {
            Address address = item.getAddress();

            if(address != null) {
                LatLng ll=new LatLng(address.getLatitude(), address.getLongitude());

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_search_yelp_map_pin_yellow))
                        .position(ll).title(address.getAddressLine(1));

                Marker marker = mGoogleMap.addMarker(markerOptions);

                int index = address.getAddressLine(2).toLowerCase().trim().hashCode();

                marker.setTag(index);
                markers.put(index, marker);

                if(mMarker == null) {
                    mMarker = marker;
                }
            }
        }
        // The first pin placed starts out highlighted, and the camera centres on it at zoom 11.
        if(mMarker!= null) {
            mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_search_yelp_map_pin_red));
            mMarker.showInfoWindow();
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 11.0f));
        }

    }

    /**
     * Does nothing when no pins exist or the hash is unknown. Otherwise the old highlight turns
     * yellow and closes its window, and the new pin turns red and opens its window. The camera
     * then pans to the new pin without changing the zoom. Any exception is printed and swallowed.
     */
    private void updateMarker(int hashCode) {
            if(markers == null) {
                return;
            }
            Marker marker = markers.get(hashCode);
            if(marker == null) {
                return;
            }
            try {
                if (mMarker != null) {
                    mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_search_yelp_map_pin_yellow));
                    mMarker.hideInfoWindow();
                } //has marker
                mMarker = marker;
                mMarker.showInfoWindow();
                mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_search_yelp_map_pin_red));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));

            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_layout_map);

        getSupportActionBar().hide();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        MapsActivity mapsFragment = new MapsActivity();

        getFragmentManager().beginTransaction()
                .replace(R.id.map_fragment, mapsFragment, "mapfragment")
                .commitAllowingStateLoss();

        mapsFragment.setMapCallback(this);

        recyclerView = (YelpPreviewRecyclerView) findViewById(R.id.preview_recyclerView);

        updateMarkerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast item arrives in the "Results" extra, and its snippet supplies the
                // lookup key.
                MsgItem item = intent.getParcelableExtra("Results");

                int hashCode = item.getSnippet().toLowerCase().trim().hashCode();
                updateMarker(hashCode);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(updateMarkerReceiver,
                new IntentFilter("com.syvito.updatemarker"));

    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so released here: a closed screen hears no more broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateMarkerReceiver);
        super.onDestroy();
    }

    /**
     * Items are read only once the map exists, so pins and the strip wait for the map. With no
     * "items" extra, both stay empty.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        Intent intent = getIntent();
        if (intent.hasExtra("items")) {
            msgItems = (List<MsgItem>)intent.getSerializableExtra("items");

            addMarks();

            recyclerView.bind(msgItems,false);
        }
    }
}
