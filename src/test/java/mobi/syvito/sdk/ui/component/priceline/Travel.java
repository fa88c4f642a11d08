/*
 * Shared steps for the travel screen tests. open starts ComponentActivity through its static
 * opener from the application, builds it from the recorded intent and waits until priceline.db is
 * downloaded. pick, titles, pickDates and rows then drive and read the screen's fields, calendar
 * and result list, idling the main looper or waiting wherever the screen works asynchronously.
 * nextMonth gives the date text the screens show for a day of next month.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.ui.component.ComponentActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the travel tests share: opening the screen as the menu strip does, picking from a
 * suggestion list, picking dates in the calendar and reading result rows.
 */
class Travel {

    /** Opens the screen as the menu strip does and waits until priceline.db is there. */
    static ComponentActivity open(String component) throws Exception {
        ComponentActivity.open(RuntimeEnvironment.getApplication(), component);
        // The opener only starts an activity; its intent is taken from the application's record
        // and built by Robolectric.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class, intent).setup();
        // The loading dialog closing marks the end of the download; the next line demands that the
        // file exists, so a failed download fails here.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(controller.get().getFileStreamPath("priceline.db").exists());
        // The window is reported as focused, as it would be for a screen in front of the user.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Types the text and picks the suggestion row showing title. Robolectric windows never count
     * as visible, so the list the framework would drop down after filtering is shown here.
     */
    static void pick(AutoCompleteTextView field, String text, String title) throws Exception {
        field.requestFocus();
        // For "SFO" the field gets "SF" and then "O" appended, so the last letter arrives as an
        // edit to text already there, as typing would.
        field.setText(text.substring(0, text.length() - 1));
        field.append(text.substring(text.length() - 1));
        // The suggestion adapter may be absent or not yet filtered, hence the wait for both.
        TestSupport.waitFor(() -> field.getAdapter() != null && titles(field).contains(title), 10000);
        field.showDropDown();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // Idling lets the popup show its list before the click; the second idle runs whatever the
        // click posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The row clicked is the index of title among the suggestion rows.
        popup.performItemClick(titles(field).indexOf(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the suggestion rows. */
    static List<String> titles(AutoCompleteTextView field) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no view to reuse, so titles does not
            // depend on which rows are laid out.
            View row = field.getAdapter().getView(i, null, (ViewGroup) field.getParent());
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Runs the calendar with the request a fragment started and clicks the given days of next
     * month; answers the result it hands back.
     */
    static Intent pickDates(Intent request, int... days) {
        Activity calendar = Robolectric.buildActivity(BookCalendarActivity.class, request).setup().get();
        for (int day : days) {
            // Idling before each day lets the calendar redraw after the previous click.
            shadowOf(Looper.getMainLooper()).idle();
            // Child 1 of the month list is taken as next month, with child 0 as the current one.
            RecyclerView month = ((RecyclerView) calendar.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.calendarView);
            for (int i = 0; i < month.getChildCount(); i++) {
                TextView tvDay = month.getChildAt(i).findViewById(R.id.tvDay);
                // Every cell whose text equals the day is clicked.
                if (tvDay.getText().toString().equals(String.valueOf(day))) {
                    month.getChildAt(i).performClick();
                }
            }
        }
        calendar.findViewById(R.id.done).performClick();
        // Done must close the calendar; its result intent is what the fragment receives.
        assertTrue(calendar.isFinishing());
        return shadowOf(calendar).getResultIntent();
    }

    /** The given day of next month as the screens show it. */
    static String nextMonth(int day) {
        Calendar c = Calendar.getInstance();
        // Adding the month before setting the day puts a day such as 17 in next month, whatever
        // today is.
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        // The result is a four-digit year, a two-digit month and a two-digit day joined by dashes,
        // so day 5 is written as "05".
        return String.format("%1$tY-%1$tm-%1$td", c);
    }

    /** Waits for result rows, and answers the text of the given view in each row. */
    static List<String> rows(RecyclerView list, int textId) throws Exception {
        // Waits until the adapter has items, then reads only the rows currently laid out.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // A row that lacks the view adds null, so each entry matches the child at the same
            // index.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }
}
