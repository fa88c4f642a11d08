/*
 * Shows one month as a seven-column RecyclerView grid, running from the Sunday on or before the
 * 1st to the month's last day. init() computes the first cell and the cell count, and the adapter
 * binds position n to that first day plus n days. No selection is kept here: each cell asks
 * HostInterface for check-in and check-out to pick its highlight and label, and hands clicks back
 * to it. Days before today are drawn disabled and ignore clicks, and next()/preview() rebuild the
 * grid for a neighbouring month.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mobi.syvito.sdk.R;

public class BookingCalendarView extends RecyclerView {

    private CalendarAdapter mAdapter;
    private HostInterface mHost;

    private int showDays;
    /**
     * First day of the shown month; cells from any other month are leading padding and render
     * blank.
     */
    private Calendar currentMonth;
    private Calendar mFirstDay;

    private String startLabel = "IN", endLabel = "OUT";

    /**
     * Used only to format the clicked date for the log.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E", Locale.getDefault());

    /**
     * Defaults to construction time; setData() replaces it. Cells before it are disabled.
     */
    private Calendar today = Calendar.getInstance();

    class DateView extends ViewHolder implements View.OnClickListener {
        private TextView tvDay, tvLabel;
        private Calendar mDate;
        private boolean inMonth, enable;

        public DateView(View itemView) {
            super(itemView);
            tvDay = (TextView) itemView.findViewById(R.id.tvDay);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(this);
        }

        void bind(Calendar date) {
            mDate = date;

            // Leading cells come from the previous month, so comparing the MONTH field is enough
            // to spot padding.
            inMonth = mDate.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH);
            // Cells keep the time of day of the Calendar given to setData. When that Calendar is
            // built from today, as CalendarFragment does, today's own cell compares equal and
            // stays enabled.
            enable = !today.after(mDate);
            if (inMonth) {
                tvDay.setSelected(enable);
                tvDay.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
                // Check-in is tested first, so if check-in and check-out are the same date the
                // start label is shown.
                if (isIn()) {
                    tvLabel.setVisibility(View.VISIBLE);
                    tvLabel.setText(getStartLabel());
                    itemView.setBackgroundResource(R.color.mc_logo_color);
                } else if (isOut()) {
                    tvLabel.setVisibility(View.VISIBLE);
                    tvLabel.setText(getEndLabel());
                    itemView.setBackgroundResource(R.color.mc_logo_color);
                } else {
                    if (isInCheck()) {
                        itemView.setBackgroundResource(R.color.mc_logo_color);
                    } else {
                        itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    tvLabel.setVisibility(View.INVISIBLE);
                }
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
                tvDay.setText("");
                tvLabel.setVisibility(View.INVISIBLE);
            }
        }

        private boolean isInCheck() {
            Calendar in = mHost.getCheckIn();
            Calendar out = mHost.getCheckOut();
            if (in == null || out == null) return false;

            // Strictly between, because the two end dates are drawn by isIn()/isOut().
            return mDate.after(in) && mDate.before(out);
        }

        private boolean isIn() {
            // Calendar.equals needs the same instant and the same calendar settings, so only a
            // Calendar that came from a cell, like the one passed to onDateClicked, matches.
            return mDate.equals(mHost.getCheckIn());
        }

        private boolean isOut() {
            return mDate.equals(mHost.getCheckOut());
        }

        @Override
        public void onClick(View v) {
            Log.e("OnClick", dateFormat.format(mDate.getTime()));
            // Padding cells and past days do nothing on click.
            if (!inMonth || today.after(mDate)) return;
            if (mHost != null) mHost.onDateClicked(mDate);
        }
    }

    class CalendarAdapter extends RecyclerView.Adapter<DateView> {

        @Override
        public int getItemCount() {
            return showDays;
        }

        @Override
        public void onBindViewHolder(DateView holder, int position) {
            // Cloned so each cell gets its own Calendar; adding to mFirstDay directly would shift
            // the whole grid.
            Calendar date = (Calendar) mFirstDay.clone();
            date.add(Calendar.DAY_OF_YEAR, position);
            holder.bind(date);
        }

        @Override
        public DateView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_item_date, parent, false);
            return new DateView(v);
        }
    }

    private void init(Calendar firstDay) {
        // Cloned so the caller's Calendar is not moved to the 1st.
        firstDay = (Calendar) firstDay.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        currentMonth = (Calendar) (firstDay.clone());

        Calendar lastDay = (Calendar) firstDay.clone();
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DATE));

        // the grid starts on the Sunday on or before the first of the month
        int weekDay = firstDay.get(Calendar.DAY_OF_WEEK);
        if (weekDay != Calendar.SUNDAY)
            firstDay.add(Calendar.DAY_OF_MONTH, 1 - weekDay);

        // Example: a 30-day month starting on Wednesday begins 3 days early, so the last day is 32
        // days after the first cell, giving 33 cells.
        mFirstDay = firstDay;
        // Rounded, as a daylight-saving change makes the span an hour off whole days.
        showDays = (int) Math.round((lastDay.getTimeInMillis() - firstDay.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS) + 1;
    }

    /**
     * Steps from currentMonth, keeping the existing today and host selection.
     */
    public void next() {
        Calendar next = (Calendar) currentMonth.clone();
        next.add(Calendar.MONTH, 1);
        init(next);
        mAdapter.notifyDataSetChanged();
    }

    public void preview() {
        Calendar previous = (Calendar) currentMonth.clone();
        previous.add(Calendar.MONTH, -1);
        init(previous);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * today is set before init() so the rebind checks against the new value.
     */
    public void setData(Calendar firstDay, Calendar today) {
        this.today = today;
        init(firstDay);
        mAdapter.notifyDataSetChanged();
    }

    public void setHost(HostInterface host) {
        mHost = host;
    }

    public BookingCalendarView(Context context) {
        this(context, null);
    }

    public BookingCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookingCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Field initializers have already run, so today is valid here; init() does not touch
        // mAdapter, which is created afterwards.
        init(today);
        // Seven columns, Sunday through Saturday, matching the Sunday start in init().
        setLayoutManager(new GridLayoutManager(context, 7));
        setHasFixedSize(true);
        mAdapter = new CalendarAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Labels are read when cells bind, so this triggers no refresh.
     */
    public void setLabel(String start, String end) {
        startLabel = start;
        endLabel = end;
    }

    public interface HostInterface {
        Calendar getCheckIn();

        Calendar getCheckOut();

        void onDateClicked(Calendar date);
    }

    private String getEndLabel() {
        return endLabel;
    }

    private String getStartLabel() {
        return startLabel;
    }
}
