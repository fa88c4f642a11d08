/*
 * Shows twelve consecutive months, starting with the current one, for picking a date or a date
 * range. Each row is a BookingCalendarView whose host is the shared MyAdapter, which holds the
 * check-in and check-out selection. A day click goes to onDateClicked(), which updates the
 * selection and rebinds every month. Arguments pick single-date mode and the hotel or flight
 * labels. The done button returns the selection to the hosting activity as an OK result and
 * finishes it.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.SimpleDecoration;

public class CalendarFragment extends Fragment {

    public static final String TYPE = "type";

    public static final int TYPE_HOTEL = 1;
    public static final int TYPE_FLIGHT = 2;

    /**
     * Month name then year with no space, always in US English.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMyyyy", Locale.US);

    private boolean singleModel = false;
    private int type = TYPE_HOTEL;

    private Calendar today = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mc_fragment_calendar, container, false);
        RecyclerView calendarList = (RecyclerView) v.findViewById(R.id.recyclerView);
        calendarList.setLayoutManager(new LinearLayoutManager(getActivity()));
        calendarList.addItemDecoration(new SimpleDecoration(getActivity()));
        final MyAdapter adapter = new MyAdapter();
        calendarList.setAdapter(adapter);

        // Read before any row is bound, since binding happens at layout, so every row sees these
        // values.
        Bundle args = getArguments();
        if (args != null) {
            singleModel = args.getBoolean("singleModel", false);
            type = args.getInt(TYPE, TYPE_HOTEL);
        }

        v.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setResultOK();
            }
        });

        return v;
    }

    private class MyAdapter extends RecyclerView.Adapter implements BookingCalendarView.HostInterface {

        private Calendar inCal, outCal;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView monthLabel = (TextView) holder.itemView.findViewById(R.id.tvMonth);
            BookingCalendarView calendarView = (BookingCalendarView) holder.itemView.findViewById(R.id.calendarView);

            // Example: on January 31, position 1 becomes Feb 28 or 29 through Calendar's clamping;
            // the view then moves it to Feb 1 anyway.
            Calendar firstDay = (Calendar) today.clone();
            firstDay.add(Calendar.MONTH, position);

            monthLabel.setText(dateFormat.format(firstDay.getTime()));

            calendarView.setData(firstDay, today);
            if (type == TYPE_FLIGHT) {
                calendarView.setLabel("GO", "BACK");
            }
            // Runs after the flight labels, so single mode always shows empty labels.
            if (singleModel) {
                calendarView.setLabel("", "");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_month_item, parent, false);
            BookingCalendarView calendarView = (BookingCalendarView) v.findViewById(R.id.calendarView);
            // Every month view shares this adapter's selection, so a pick in one month is seen by
            // all.
            calendarView.setHost(this);

            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public Calendar getCheckIn() {
            return inCal;
        }

        @Override
        public Calendar getCheckOut() {
            // Hiding check-out makes every month show only the single chosen day.
            if (singleModel) return null;
            return outCal;
        }

        @Override
        public void onDateClicked(Calendar date) {
            if (singleModel) {
                inCal = date;
                notifyDataSetChanged();
                return;
            }

            // No selection yet: the click starts the range.
            if (inCal == null && outCal == null) {
                inCal = date;
            } else if (inCal != null && outCal != null) {
                inCal = date;
                outCal = null;
            } else if (inCal == null || date.after(inCal)) {
                long delta = date.getTimeInMillis() - inCal.getTimeInMillis();
                // Rounded to whole days to absorb a daylight-saving hour. Example: check-in Mar 1
                // and a click on Mar 29 (28 days) is accepted, while Mar 30 (29 days) shows the
                // error and leaves the selection unchanged.
                if (Math.round(delta / (double) DateUtils.DAY_IN_MILLIS) > 28) {
                    Toast.makeText(getActivity(), R.string.mc_booking_day_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                outCal = date;
            } else {
                inCal = date;
                outCal = null;
            }
            // Rebinds all twelve months so highlights in every row follow the new selection.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return 12;
        }

        /**
         * Calendar is Serializable and is stored as an extra. In range mode either date may be
         * null if it was not picked.
         */
        public void setResultOK() {
            // Returns early if the fragment is detached and there is no activity to return a
            // result to.
            if (getActivity() == null) return;
            Intent intent = new Intent();
            if (singleModel) {
                intent.putExtra("date", inCal);
            } else {
                intent.putExtra("checkIn", inCal);
                intent.putExtra("checkOut", outCal);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
