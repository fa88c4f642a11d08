/*
 * Runs the flights screen, opened through Travel.open so that priceline.db is in place, and drives
 * its airport fields, one-way and round-trip searches, paging and calendar. Airport fields are
 * filled with Travel.pick and results are read from the laid-out rows with Travel.rows. Dates come
 * from Travel.pickDates, which runs the calendar activity on the request the fragment started. The
 * tests assert what the screen shows and which activities it starts.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.component.ComponentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall window lets the lists lay out many rows at once, and Travel.rows reads only rows that are
 * laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class FlightsFragmentTest {

    private ComponentActivity activity;
    /**
     * Each test types into the departure field through from.
     */
    private AutoCompleteTextView from;

    @Before
    public void setUp() throws Exception {
        TestSupport.init();
        activity = Travel.open("flights");
        from = activity.findViewById(R.id.actFrom);
    }

    /** A code or the start of a city lists the airports from priceline.db. */
    @Test
    public void airportsMatchCodeOrCity() throws Exception {
        assertEquals("Flights", activity.getSupportActionBar().getTitle());
        Travel.pick(from, "SFO", "San Francisco,CA,US (SFO)");
        assertEquals("San Francisco,CA,US (SFO)", from.getText().toString());
        from.setText("Lo");
        // "Lo" matches four suggestions by airport code or start of city name; waiting on the
        // adapter count covers the filtering that runs after setText.
        TestSupport.waitFor(() -> from.getAdapter().getCount() == 4, 10000);
        // once suggestions are there, more letters narrow them: "Lon" keeps London's, not Logan
        from.append("n");
        // Narrowing works on the suggestions already there: two remain, in the order asserted
        // below, LHR before LGW.
        TestSupport.waitFor(() -> from.getAdapter().getCount() == 2, 10000);
        assertEquals(Arrays.asList("London,ENG,GB (LHR)", "London,ENG,GB (LGW)"), Travel.titles(from));
    }

    /** Typing another city over a chosen airport drops that airport until a suggestion is picked. */
    @Test
    public void retypedCityDropsTheChosenAirport() throws Exception {
        TextView submit = activity.findViewById(R.id.btnSubmit);
        Travel.pick(from, "SFO", "San Francisco,CA,US (SFO)");
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.actTo), "JFK", "New York,NY,US (JFK)");
        assertTrue(submit.isEnabled());
        from.setText("London");
        // setText over a chosen airport drops that choice, so submit goes back to disabled until a
        // suggestion is picked again.
        assertFalse(submit.isEnabled());
    }

    /** Turning the device while a search runs: its answer reaches a fragment no longer on screen. */
    @Test
    public void searchAnswerAfterARotationIsHarmless() throws Exception {
        Travel.pick(from, "SFO", "San Francisco,CA,US (SFO)");
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.actTo), "JFK", "New York,NY,US (JFK)");
        activity.findViewById(R.id.btnSubmit).performClick();
        // The dialog is captured now, so the wait below watches this search's dialog and not one
        // the recreated screen may show.
        Dialog loading = ShadowDialog.getLatestDialog();
        activity.recreate();
        // There is no assertion here: the test passes when the answer reaches the detached
        // fragment without throwing and the dialog stops showing.
        TestSupport.waitFor(() -> !loading.isShowing(), 10000);
    }

    /** One way: times, stops and prices from the server, and scrolling to the end loads more. */
    @Test
    public void oneWayListsFlightsAndLoadsMore() throws Exception {
        TextView submit = activity.findViewById(R.id.btnSubmit);
        Travel.pick(from, "SFO", "San Francisco,CA,US (SFO)");
        // One airport is not enough; submit is enabled only once both ends are picked.
        assertFalse(submit.isEnabled());
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.actTo), "JFK", "New York,NY,US (JFK)");
        assertTrue(submit.isEnabled());
        submit.performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> stops = Travel.rows(list, R.id.stopTv2);
        // The first page gives 21 adapter items, and the stops column shows both nonstop and
        // one-stop flights.
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(stops.contains("Nonstop") && stops.contains("1 stop"));
        // Prices show as a dollar sign, a space and two decimals, such as "$ 123.45"; times show
        // as two-digit hours and minutes.
        assertTrue(Travel.rows(list, R.id.priceTv).get(0).matches("\\$ \\d+\\.\\d\\d"));
        assertTrue(Travel.rows(list, R.id.departureTimeTv).get(0).matches("\\d\\d:\\d\\d"));
        assertEquals("SFO", Travel.rows(list, R.id.departureCodeTv).get(0));

        // Scrolling to the last position, 20, asks for the next page, after which the count grows
        // to 30.
        list.smoothScrollToPosition(20);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 21, 10000);
        assertEquals(30, list.getAdapter().getItemCount());
        // an empty page ends the paging and the footer says so
        list.smoothScrollToPosition(29);
        // The footer's loading_text reads "No more data!" once a page comes back empty.
        TestSupport.waitFor(() -> Travel.rows(list, R.id.loading_text).contains("No more data!"), 10000);

        // a new search starts with paging open
        submit.performClick();
        // The count back at 21 shows that the new search replaced the old list.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21, 10000);
        list.scrollToPosition(0);
        // Scrolling to the top and waiting for position 0 to be the first child makes the next
        // smooth scroll a real move to the end, so reaching 30 again proves paging was reopened.
        TestSupport.waitFor(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 0, 10000);
        list.smoothScrollToPosition(20);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 30, 10000);
    }

    /** Round trip: both dates come from the calendar; a result opens details with both. */
    @Test
    public void roundTripTakesDatesFromTheCalendar() throws Exception {
        Travel.pick(from, "SFO", "San Francisco,CA,US (SFO)");
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.actTo), "Lon", "London,ENG,GB (LHR)");
        // Choosing round trip disables submit even though both airports are set.
        activity.findViewById(R.id.mcRd2).performClick();
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());

        // Done before any date is picked leaves the dates as they were
        String departure = ((TextView) activity.findViewById(R.id.dateTv)).getText().toString();
        activity.findViewById(R.id.lay_data).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // pickDates with no days presses Done straight away; the departure text must stay as it
        // was and the flights screen must keep running.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Travel.pickDates(request.intent));
        assertEquals(departure, ((TextView) activity.findViewById(R.id.dateTv)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.lay_data).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookCalendarActivity.class.getName(), request.intent.getComponent().getClassName());
        // The default of true is passed here, so a missing extra would fail the check; round trip
        // asks the calendar for its two-date mode.
        assertFalse(request.intent.getBooleanExtra("singleModel", true));
        Intent dates = Travel.pickDates(request.intent, 10, 17);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, dates);
        // Each date text is the nextMonth string followed by " departure" or " return".
        assertEquals(Travel.nextMonth(10) + " departure", ((TextView) activity.findViewById(R.id.dateTv)).getText().toString());
        assertEquals(Travel.nextMonth(17) + " return", ((TextView) activity.findViewById(R.id.datRoundTv)).getText().toString());

        activity.findViewById(R.id.btnSubmit).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Called only to wait until result rows are laid out, before the first one is clicked.
        Travel.rows(list, R.id.priceTv);
        list.getChildAt(0).performClick();
        // The details screen is recorded as started through the application, so the intent is read
        // there and not from the activity.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mobi.syvito.sdk.ui.details.MCDetailsActivity", details.getComponent().getClassName());
        MsgItem item = details.<MsgItem>getParcelableArrayListExtra("dataArray").get(0);
        // The dates reach details in the item's optional map as startDate and returnDate.
        assertEquals(Travel.nextMonth(10), item.getOptional().get("startDate"));
        assertEquals(Travel.nextMonth(17), item.getOptional().get("returnDate"));
    }
}
