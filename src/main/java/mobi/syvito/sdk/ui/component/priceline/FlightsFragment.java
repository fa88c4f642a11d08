/*
 * Builds a flight search form and lists its results. The form has from and to airport fields with
 * suggestions, a one-way or round-trip choice, dates picked in a calendar screen, a child checkbox
 * and a cabin spinner. checkStatus keeps the date labels in step with the trip type. It enables
 * submit only when two different airports are chosen and, for round trips, both dates are set.
 * search runs the HTTP query on Executor's thread, parses the JSON, saves the message through DBO
 * and posts the result to the main thread, where FlightAdapter is bound. Scrolling to the bottom
 * while idle asks the adapter for the next page.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Executor;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.ui.SimpleDecoration;
import mobi.syvito.sdk.ui.component.McBaseFragment;
import mobi.syvito.sdk.util.SpannableStringUtils;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightsFragment extends McBaseFragment implements View.OnClickListener {

    /**
     * Request code for the calendar screen; onActivityResult acts only on results that carry it.
     */
    private static final int CODE_DATE = 163;

    private AppCompatAutoCompleteTextView actFrom;
    private AppCompatAutoCompleteTextView actTo;
    private TextView tvDate;
    private FrameLayout lay_data;

    /**
     * departureDate starts two days ahead (see initView). returnDate is set only by a round-trip
     * calendar result and is cleared by checkStatus in one-way mode.
     */
    private Calendar departureDate;
    private Calendar returnDate;

    /**
     * The prefix that last built a suggestion adapter for the from field; cityToText plays the
     * same role for the to field.
     */
    private String cityFromText;

    private String cityToText;

    /**
     * Set only from a picked suggestion's view tag and cleared when the field's text stops
     * matching it; checkStatus and search read it.
     */
    private PriceLineAirport cityFrom;

    private PriceLineAirport cityTo;

    private CheckBox childCb;
    private Button submitBtn;

    private AppCompatSpinner spinner;

    private RecyclerView recyclerView;
    private RadioGroup radioGroup;
    private FlightAdapter mAdapter;

    private Handler mHandler;
    private SimpleDateFormat dateFormat;

    private TextView round;
    private TextView datRoundTv;

    /**
     * search indexes this array by the spinner's selected position, so position 0 sends "Economy"
     * and position 3 sends "First".
     */
    private String[] cabinArray = {"Economy", "Premium", "Business", "First"};

    /**
     * Runs after every change to airports, trip type or dates. It redraws the date labels for the
     * trip type and sets whether submit is enabled.
     */
    private void checkStatus() {
        // Codes are compared so that the same airport in both fields keeps submit disabled.
        boolean isOk = cityFrom != null && cityTo != null && !cityFrom.code.equals(cityTo.code);
        boolean isRound = radioGroup.getCheckedRadioButtonId() == R.id.mcRd2;
        if (isRound) {
            isOk = isOk && (departureDate != null && returnDate != null);
            SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder(dateFormat.format(departureDate.getTime())).append(" departure").setProportion(0.5f).setForegroundColor(Color.parseColor("#9c9c9c"));
            round.setVisibility(View.VISIBLE);
            tvDate.setText(builder.create());
            if (returnDate != null) {
                builder = SpannableStringUtils.getBuilder(dateFormat.format(returnDate.getTime())).append(" return").setProportion(0.5f).setForegroundColor(Color.parseColor("#9c9c9c"));
                datRoundTv.setVisibility(View.VISIBLE);
                datRoundTv.setText(builder.create());
            } else {
                datRoundTv.setText("");
                datRoundTv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Switching to one-way drops any return date, so neither getDateString nor a later
            // switch back reuses it.
            returnDate = null;
            round.setVisibility(View.INVISIBLE);
            datRoundTv.setText("");
            datRoundTv.setVisibility(View.INVISIBLE);
            tvDate.setText(dateFormat.format(departureDate.getTime()));
        }
        submitBtn.setEnabled(isOk);
    }

    /**
     * Gives the date parameter in yyyy-MM-dd form: departure and return joined by "_" for a round
     * trip, otherwise departure alone. A round trip without a return date also sends departure
     * alone.
     */
    private String getDateString() {
        boolean isRound = radioGroup.getCheckedRadioButtonId() == R.id.mcRd2;
        if (isRound && returnDate != null) {
            return dateFormat.format(departureDate.getTime()) + "_" + dateFormat.format(returnDate.getTime());
        }
        return dateFormat.format(departureDate.getTime());
    }

    private void initView(View view) {
        actFrom = (AppCompatAutoCompleteTextView) view.findViewById(R.id.actFrom);
        actTo = (AppCompatAutoCompleteTextView) view.findViewById(R.id.actTo);
        childCb = (CheckBox) view.findViewById(R.id.childCb);
        tvDate = (TextView) view.findViewById(R.id.dateTv);
        round = (TextView) view.findViewById(R.id.round);
        datRoundTv = (TextView) view.findViewById(R.id.datRoundTv);
        spinner = (AppCompatSpinner) view.findViewById(R.id.spinnerCabin);
        submitBtn = (Button) view.findViewById(R.id.btnSubmit);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        radioGroup = (RadioGroup) view.findViewById(R.id.mcRdGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkStatus();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDecoration(getActivity()));
        mAdapter = new FlightAdapter();
        recyclerView.setAdapter(mAdapter);

        lay_data = (FrameLayout) view.findViewById(R.id.lay_data);
        lay_data.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        view.findViewById(R.id.imgExchange).setOnClickListener(this);

        childCb = (CheckBox) view.findViewById(R.id.childCb);
        spinner = (AppCompatSpinner) view.findViewById(R.id.spinnerCabin);

        actFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked row's tag is read as the airport, which checkStatus then checks.
                cityFrom = (PriceLineAirport) view.getTag();
                checkStatus();
            }
        });

        actTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityTo = (PriceLineAirport) view.getTag();
                checkStatus();
            }
        });

        actFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Text other than the chosen airport's, as a suggestion or the swap writes it,
                // drops the choice, so no search runs for an airport the field no longer shows.
                if (cityFrom != null && !text.equals(cityFrom.toString()) && !TextUtils.equals(s, cityFrom)) {
                    cityFrom = null;
                    checkStatus();
                }
                // Suggestions start at two characters. A new AirportAdapter is built only when the
                // text no longer extends the last query: after "ne", typing "new" keeps the
                // adapter, while "lo" builds a new one.
                if (text.length() > 1) {
                    if (cityFromText == null || !text.startsWith(cityFromText)) {
                        cityFromText = text;
                        actFrom.setAdapter(new AirportAdapter(text));
                    }
                }
            }
        });

        actTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (cityTo != null && !text.equals(cityTo.toString()) && !TextUtils.equals(s, cityTo)) {
                    cityTo = null;
                    checkStatus();
                }
                if (text.length() > 1) {
                    if (cityToText == null || !text.startsWith(cityToText)) {
                        cityToText = text;
                        actTo.setAdapter(new AirportAdapter(text));
                    }
                }
            }
        });

        // Results come back on Executor's thread, so UI work is posted through this main-looper
        // handler.
        mHandler = new Handler(Looper.getMainLooper());
        departureDate = Calendar.getInstance();
        departureDate.add(Calendar.DAY_OF_YEAR, 2);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tvDate.setText(dateFormat.format(departureDate.getTime()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads only once scrolling has stopped at the bottom with no page already
                // loading; the adapter applies its own 20-item and state checks.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null && !mAdapter.isLoading()) {
                    if (Utils.isSlideToBottom(recyclerView)) {
                        mAdapter.loadMore(getActivity());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Called on the background thread, so both branches post their UI work. A null or failed
     * response binds null, which clears the list and shows the adapter's no-results toast.
     */
    private void onResult(final MCResponse response) {
        if (response != null && response.isOK()) {
            final ArrayList<MsgItem> flights = response.getMsg().getItems();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // After a rotation this fragment has left its activity, with no keyboard to close.
                    if (getActivity() != null) Utils.closeSoftInput(getActivity());
                    mAdapter.bind(flights);
                }
            });

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (mAdapter != null) {
                        mAdapter.bind(null);
                    }
                }
            });
        }
    }

    private MCResponse parserHttpResponse(String data) throws JSONException {
        Log.e("Flights", data);
        JSONObject jsonObject = new JSONObject(data);
        // A non-zero retCode gives an error response with code -1 and the server's message, and
        // nothing is saved.
        int responseCode = jsonObject.getInt("retCode");
        if (responseCode != 0) {
            String message = jsonObject.getString("message");
            return new MCResponse("Flights", -1, message);
        }

        JSONObject object = jsonObject.getJSONObject("data");
        Message msg = JsonParser.parserMessage(object);
        if (msg != null) {
            // Only a parsed message is stored; the response wraps msg even when it is null.
            DBO.getInstance().saveMessage(msg);
        }

        return new MCResponse("Flights", msg);
    }


    @Override
    public int getTitle() {
        return R.string.mc_fragment_flights;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CODE_DATE) {
                // The trip type is read now, when the result arrives, not when the calendar was
                // opened.
                boolean isRound = radioGroup.getCheckedRadioButtonId() == R.id.mcRd2;
                if (isRound) {
                    // Round trips read checkIn and checkOut. One-way reads "date". Both ignore a
                    // result without a departure date.
                    Calendar start = (Calendar) data.getSerializableExtra("checkIn");
                    Calendar end = (Calendar) data.getSerializableExtra("checkOut");
                    if (start != null) {
                        departureDate = start;
                        returnDate = end;
                        checkStatus();
                    }
                } else {
                    Calendar calendar = (Calendar) data.getSerializableExtra("date");
                    if (calendar != null) {
                        departureDate = calendar;
                        checkStatus();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgExchange) {
            PriceLineAirport temp = cityFrom;
            cityFrom = cityTo;
            cityTo = temp;
            // Sets each field to its swapped airport. The text watchers then see text equal to the
            // airport, so the choices survive, and checkStatus re-evaluates the pair.
            actFrom.setText(cityFrom == null ? "" : cityFrom);
            actTo.setText(cityTo == null ? "" : cityTo);
            checkStatus();
        } else if (v.getId() == R.id.btnSubmit) {
            search();
        } else if (v.getId() == R.id.lay_data) {
            Intent intent = new Intent(getActivity(), BookCalendarActivity.class);
            // One-way (mcRd1) asks the calendar for a single date; otherwise it is told the trip
            // is not single.
            boolean isSingle = radioGroup.getCheckedRadioButtonId() == R.id.mcRd1;
            intent.putExtra("singleModel", isSingle);
            intent.putExtra(CalendarFragment.TYPE, CalendarFragment.TYPE_FLIGHT);
            startActivityForResult(intent, CODE_DATE);
        }
    }

    private void search() {
        showLoading();
        Executor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the form on the background thread. Adults are always 1, and children are 1
                // when the box is checked, else 0. cityFrom and cityTo are non-null here only
                // because submit is enabled just when both are set.
                MCResponse response = search(cityFrom.code, cityTo.code, 1, childCb.isChecked() ? 1 : 0, cabinArray[spinner.getSelectedItemPosition()], getDateString());
                onResult(response);
            }
        });
    }

    private MCResponse search(String from, String to, int adult, int children, String cabin, String date) {
        try {
            Response response = Apis.getInstance().queryFlights(from, to, adult, children, cabin, date);
            // A non-200 status closes the response and returns code -2 with the HTTP message.
            // Thrown exceptions, including JSON errors, also give -2, while server-side retCode
            // errors give -1.
            if (response.getResponseCode() != 200) {
                response.close();
                return new MCResponse("Flights", -2, response.getMessage());
            }
            return parserHttpResponse(response.body());
        } catch (Exception e) {
            e.printStackTrace();
            return new MCResponse("Flights", -2, e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mc_fragment_flights, container, false);
        // initView wires every listener and sets the default departure date before the view is
        // returned.
        initView(view);
        return view;
    }


    class QueryTask extends AsyncTaskLoader<ArrayList<PriceLineAirport>> {

        public QueryTask(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @Override
        public ArrayList<PriceLineAirport> loadInBackground() {
            return null;
        }
    }

}
