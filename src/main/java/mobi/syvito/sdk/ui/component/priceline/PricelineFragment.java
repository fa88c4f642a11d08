/*
 * Runs a hotel search screen: the user picks a city, room count, star level, optional hotel name
 * and stay dates, and the results fill a list that loads more when scrolled to the bottom. When
 * the view is first created it also runs one search near the device, using a cached position or
 * asking for location permission. Each search makes its network call on a new thread and hands the
 * response to onResult, which posts the list update to the main thread through mHandler, created
 * in onActivityCreated. A forward receiver registered in onCreateView and removed in onDestroyView
 * closes the host activity.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mobi.syvito.sdk.ForwardReceiver;
import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.ui.SimpleDecoration;
import mobi.syvito.sdk.ui.component.McBaseFragment;
import mobi.syvito.sdk.util.Utils;

public class PricelineFragment extends McBaseFragment implements View.OnClickListener {

    /**
     * Request code for the date picker activity, matched in onActivityResult.
     */
    private static final int CODE_DATE = 162;
    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private static final int CODE_LOC = 161;
    private AutoCompleteTextView inputCity;
    private Button btnSubmit;
    private AppCompatSpinner spinner;
    private AppCompatSpinner spinnerStar;
    private TextView tvCheckIn, tvCheckOut, tvDayTips;
    private RecyclerView mRecyclerView;
    private Calendar inCal, outCal;
    private SimpleDateFormat dateFormat;
    /**
     * Main-looper handler; worker threads post list updates through it because views may only be
     * touched on the main thread.
     */
    private Handler mHandler;
    private HotelAdapter mAdapter;
    private EditText edtHotelName;
    private ForwardReceiver mReceiver;
    private PriceLineHelper helper;
    /**
     * Set by the first requestPermission call, so the location search runs at most once per
     * fragment instance even when the view is recreated.
     */
    private boolean unFirstRun = false;

    /**
     * Converts the millisecond gap to whole days, rounded, so a night made an hour shorter or
     * longer by daylight saving still counts as one. For example, check-in at 01:00 on the 3rd
     * and check-out at 01:00 on the 5th gives 172800000 / 86400000 = 2.
     */
    private int calDays(Calendar in, Calendar out) {
        return (int) Math.round((out.getTimeInMillis() - in.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private void init(View parent) {
        inputCity = (AutoCompleteTextView) parent.findViewById(R.id.edtCity);
        tvCheckIn = (TextView) parent.findViewById(R.id.tvCheckIn);
        tvCheckOut = (TextView) parent.findViewById(R.id.tvCheckOut);
        tvDayTips = (TextView) parent.findViewById(R.id.days);
        spinner = (AppCompatSpinner) parent.findViewById(R.id.spinner);
        btnSubmit = (Button) parent.findViewById(R.id.btnSubmit);
        mRecyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        edtHotelName = (EditText) parent.findViewById(R.id.edtHotelName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDecoration(getActivity()));
        inCal = Calendar.getInstance();
        // The default stay starts two days from today, and the clone below makes check-out the
        // next day, one night.
        inCal.add(Calendar.DATE, 2);
        // Calendar.HOUR is the 12-hour field, so this gives 1:00 in the current AM or PM half;
        // only dates are shown, and both dates share this time so calDays divides a whole number
        // of days.
        inCal.set(Calendar.HOUR, 1);
        inCal.set(Calendar.MINUTE, 0);
        inCal.set(Calendar.SECOND, 0);
        inCal.set(Calendar.MILLISECOND, 0);
        outCal = (Calendar) inCal.clone();
        outCal.add(Calendar.DATE, 1);
        // Locale.US keeps the digits ASCII; search reads these yyyy-MM-dd strings back from the
        // text views as the dates it sends.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tvCheckIn.setOnClickListener(this);
        tvCheckOut.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvCheckIn.setText(dateFormat.format(inCal.getTime()));
        tvCheckOut.setText(dateFormat.format(outCal.getTime()));
        helper = new PriceLineHelper();
        helper.attach(inputCity, btnSubmit);
        spinnerStar = (AppCompatSpinner) parent.findViewById(R.id.spinnerStar);
        // Five rows, each a rating bar showing position + 1 stars; search sends the selected
        // position + 1 as the star level.
        spinnerStar.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {
                if (v == null) {
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mc_ratingbar, viewGroup, false);
                }
                RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
                ratingBar.setRating(i + 1);
                return v;
            }
        });
        // Preselects position 2, the row showing three stars.
        spinnerStar.setSelection(2);
        // Starts empty; onResult binds the results later.
        mAdapter = new HotelAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only once scrolling stops at the bottom and no load is
                // running, so one fling cannot fire several requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null && !mAdapter.isLoading() &&
                        Utils.isSlideToBottom(recyclerView)) {
                    mAdapter.loadMore(getActivity());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    private void onLocationGranted() {
        MCLocation.location(getContext(), new MCLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Without a fix no location search runs and the list stays as it is.
                if (location == null)
                    return;
                searchByLoc(location.getLatitude(), location.getLongitude());
            }
        });
    }

    /**
     * Called on worker threads, so every view change is posted to mHandler rather than made here.
     */
    private void onResult(MCResponse mcResponse) {
        // A null or failed response hides the loading view and clears the list, so a failed search
        // never leaves older results on screen.
        if (mcResponse == null || !mcResponse.isOK()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (mAdapter != null) {
                        mAdapter.bind(null);
                    }
                }
            });
            return;
        }
        Log.e("HOTEL", "size==" + mcResponse.getMsg().getItems().size());
        final ArrayList<MsgItem> hotels = mcResponse.getMsg().getItems();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                mAdapter.bind(hotels);
            }
        });
    }

    @Override
    public int getTitle() {
        return R.string.mc_fragment_hotels;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The date picker returns "checkIn" and "checkOut" as Calendar extras. Any other request
        // code, a cancel, a null intent or a missing date leaves the dates unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CODE_DATE) {
                Calendar checkIn = (Calendar) data.getSerializableExtra("checkIn");
                Calendar checkOut = (Calendar) data.getSerializableExtra("checkOut");
                if (checkIn == null || checkOut == null) {
                    return;
                }
                inCal = checkIn;
                outCal = checkOut;
                // Check-in on the 2nd and check-out on the 5th, both at 01:00, give 3 nights.
                int days = calDays(inCal, outCal);
                tvCheckIn.setText(dateFormat.format(inCal.getTime()));
                tvCheckOut.setText(dateFormat.format(outCal.getTime()));
                tvDayTips.setText(days + " night");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCheckIn || id == R.id.tvCheckOut) {
            // pick the check-in / check-out dates
            Intent intent = new Intent(getActivity(), BookCalendarActivity.class);
            startActivityForResult(intent, CODE_DATE);
        } else if (id == R.id.btnSubmit) {
            // Hides the keyboard before the search shows its loading view.
            Utils.closeSoftInput(getActivity());
            searchHotels();
        }
    }

    private void requestPermission() {
        if (unFirstRun)
            return;
        unFirstRun = true;
        // A position MCLocation already holds is used directly, with no permission check and no
        // new fix.
        if (!Util.isEmpty(MCLocation.latlng)) {
            searchByLoc(MCLocation.getLat(), MCLocation.getLon());
            return;
        }
        // Without fine location, fine and coarse are requested together; the answer arrives in
        // onRequestPermissionsResult with CODE_LOC.
        if (!Utils.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, CODE_LOC);
        } else {
            onLocationGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results, which grants nothing.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // Any denied permission ends here, so the location search is skipped without a message.
        if (!allGranted) {
            return;
        }

        // Only CODE_LOC leads anywhere; other request codes are ignored.
        switch (requestCode) {
            case CODE_LOC: {
                onLocationGranted();
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mc_fragment_priceline, container, false);
        init(view);
        // Runs after init, so the helper and adapter exist when the location search returns.
        requestPermission();
        // Any forwarded message closes the host activity; the null check covers a fragment that is
        // already detached.
        mReceiver = new ForwardReceiver() {
            @Override
            public void onForward(String msg) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        };
        SyviTo.registerForwardReceiver(getActivity(), mReceiver);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, skipped when there is no activity to
        // unregister from.
        if (mReceiver != null && getActivity() != null) {
            SyviTo.unRegisterForwardReceiver(getActivity(), mReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Runs on the thread started by searchHotels. Rooms is the spinner position + 1, the dates are
     * the yyyy-MM-dd texts shown, and the hotel name is trimmed.
     */
    private void search() {
        try {
            HotelSearchParams params = new HotelSearchParams(helper.getCity(), spinner.getSelectedItemPosition() + 1, tvCheckIn.getText().toString(), tvCheckOut.getText().toString());
            MCResponse mcResponse = helper.searchHotels(params.getCityId(), params.getRooms(), edtHotelName.getText().toString().trim(), params.getCheckIn(),
                    params.getCheckOut(), spinnerStar.getSelectedItemPosition() + 1);
            onResult(mcResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as a null response, so the loading view is hidden and the
            // list cleared.
            onResult(null);
        }
    }

    /**
     * Nearby search with no loading view; an exception is only printed, so the list keeps what it
     * had.
     */
    private void searchByLoc(final double lat, final double lng) {
        new Thread() {
            @Override
            public void run() {
                try {
                    MCResponse mcResponse = helper.searchHotels(lat, lng);
                    onResult(mcResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows loading on the calling main thread, then runs the blocking search on a new thread;
     * onResult hides the loading view again.
     */
    private void searchHotels() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                search();
            }
        }.start();
    }
}
