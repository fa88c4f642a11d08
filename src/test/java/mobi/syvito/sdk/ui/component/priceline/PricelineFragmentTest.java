/*
 * Runs the hotels screen, opened through Travel.open, through several cases: a city search with a
 * stay picked in the calendar, paging to the end over repeated searches, a late page racing a new
 * search, a hotel without coordinates, the calendar grid across a clock change, and the nearby
 * list built from a last known position. The page race is staged by filling the SDK's Executor
 * with tasks that block on latches, so the test decides the order in which requests run.
 * MCLocation.latlng is cleared before each test, so a position is present only where a test sets
 * one up.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Executor;
import mobi.syvito.sdk.ui.component.ComponentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall window lets the lists lay out many rows at once, and Travel.rows reads only rows that are
 * laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PricelineFragmentTest {

    @Before
    public void setUp() {
        TestSupport.init();
        // latlng is shared static state; clearing it keeps a position set in one test from
        // reaching the next.
        MCLocation.latlng = null;
    }

    /** A city picked from the suggestions and a stay picked in the calendar list that city's hotels. */
    @Test
    public void searchesByCityAndDates() throws Exception {
        ComponentActivity activity = Travel.open("hotels");
        assertEquals("Hotels", activity.getSupportActionBar().getTitle());
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.edtCity), "New York", "New York");
        // Unlike on the flights screen, a single picked city enables submit.
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());

        // Done after only a check-in leaves the stay as it was
        String checkIn = text(activity, R.id.tvCheckIn);
        activity.findViewById(R.id.tvCheckIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only a check-in day, the 10th, is clicked before Done; the check-in text must stay as it
        // was and the screen must not close.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Travel.pickDates(request.intent, 10));
        assertEquals(checkIn, text(activity, R.id.tvCheckIn));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tvCheckIn).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A check-in on the 10th and a check-out on the 12th of next month give "2 night".
        Intent dates = Travel.pickDates(request.intent, 10, 12);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, dates);
        assertEquals(Travel.nextMonth(10), text(activity, R.id.tvCheckIn));
        assertEquals(Travel.nextMonth(12), text(activity, R.id.tvCheckOut));
        assertEquals("2 night", text(activity, R.id.days));

        activity.findViewById(R.id.btnSubmit).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // three stars and up are preselected; the price is for both nights
        assertEquals(Arrays.asList("Midtown Park Hotel", "Battery View Inn"), Travel.rows(list, R.id.titleTv).subList(0, 2));
        // Descriptions start with the star rating, here "4-star hotel".
        assertTrue(Travel.rows(list, R.id.tvDescription).get(0).startsWith("4-star hotel"));
        assertEquals("$578", Travel.rows(list, R.id.tvPrice).get(0));
    }

    /** With one star and up New York has 22 hotels: each new search pages to the end again. */
    @Test
    public void newSearchAfterAnEndedListPagesAgain() throws Exception {
        ComponentActivity activity = Travel.open("hotels");
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.edtCity), "New York", "New York");
        ((Spinner) activity.findViewById(R.id.spinnerStar)).setSelection(0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two rounds: the second shows that the first search's ended paging does not carry over.
        for (int search = 0; search < 2; search++) {
            activity.findViewById(R.id.btnSubmit).performClick();
            // The first page gives 21 items; scrolling to 20 loads the rest for 23, and scrolling
            // to 22 then meets the empty page and "No more data!".
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21, 10000);
            list.scrollToPosition(0);
            // Waiting for position 0 at the top makes the smooth scroll to 20 a real move that
            // triggers the next page.
            TestSupport.waitFor(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 0, 10000);
            list.smoothScrollToPosition(20);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 23, 10000);
            list.smoothScrollToPosition(22);
            TestSupport.waitFor(() -> Travel.rows(list, R.id.loading_text).contains("No more data!"), 10000);
        }
    }

    /** A page still on its way when a new search's list comes stays out of that list. */
    @Test
    public void pageOfAnEarlierSearchStaysOutOfANewList() throws Exception {
        ComponentActivity activity = Travel.open("hotels");
        Travel.pick((AutoCompleteTextView) activity.findViewById(R.id.edtCity), "New York", "New York");
        Spinner stars = activity.findViewById(R.id.spinnerStar);
        stars.setSelection(0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        activity.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21, 10000);
        // both pool threads wait, so the next page's request waits in the queue
        CountDownLatch busy = new CountDownLatch(2), first = new CountDownLatch(1), second = new CountDownLatch(1);
        // Each hold counts down busy and then blocks on its own latch, keeping one pool thread
        // occupied.
        Executor.getInstance().execute(() -> hold(busy, first));
        Executor.getInstance().execute(() -> hold(busy, second));
        // Only once both holds are running is the pool full, so the page request triggered next
        // has to queue.
        busy.await();
        list.smoothScrollToPosition(20);
        // isLoading turning true shows the adapter has asked for the page whose request now waits
        // in the queue.
        TestSupport.waitFor(() -> ((HotelAdapter) list.getAdapter()).isLoading(), 10000);
        // Switching the star spinner to index 2 and searching again yields a list of fewer than 20
        // items, which the wait below detects.
        stars.setSelection(2);
        activity.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() < 20, 10000);
        // count is the new list's size, taken before the late page can arrive.
        int count = list.getAdapter().getItemCount();
        // one thread runs the page's request; a task queued behind it runs once the page is back
        first.countDown();
        CountDownLatch pageBack = new CountDownLatch(1);
        // While second still holds the other thread, pageBack runs on the freed thread only after
        // the page request, so its latch reaching zero means the late page has been answered.
        Executor.getInstance().execute(pageBack::countDown);
        TestSupport.waitFor(() -> pageBack.getCount() == 0, 10000);
        second.countDown();
        // An unchanged count means the late page was dropped rather than appended to the new list.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** A hotel whose data has no coordinates has no map to open: its location button does nothing. */
    @Test
    public void locationOfAHotelWithoutCoordinatesDoesNothing() throws Exception {
        ComponentActivity activity = Travel.open("hotels");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        MsgItem hotel = new MsgItem();
        hotel.setName("Harbour Rooms");
        ((HotelAdapter) list.getAdapter()).bind(new ArrayList<>(Arrays.asList(hotel)));
        // The hotel is bound straight into the adapter without a server answer, with a name and
        // nothing else.
        assertEquals(Arrays.asList("Harbour Rooms"), Travel.rows(list, R.id.titleTv));
        // Activities started while the screen was opening are cleared, so the null check below
        // concerns only the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.btnLocation).performClick();
        // No started activity means the location button did nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Signals that a pool thread is taken, then blocks it until release is counted down; an
     * interrupt ends the wait and restores the thread's interrupt flag.
     */
    private static void hold(CountDownLatch busy, CountDownLatch release) {
        busy.countDown();
        try {
            release.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** In New York March loses an hour to daylight saving; its grid still runs to the 31st. */
    @Test
    public void calendarShowsAllOfMarchAcrossTheClockChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so the New York zone set here for the calendar is restored
        // in finally to keep it out of later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ComponentActivity activity = Travel.open("hotels");
            activity.findViewById(R.id.tvCheckIn).performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            RecyclerView months = Robolectric.buildActivity(BookCalendarActivity.class, request).setup().get().findViewById(R.id.recyclerView);
            // Months count from the current month at position 0; when the current month is June
            // (5), (2 - 5 + 12) % 12 gives 9, and in March it gives 0.
            int march = (Calendar.MARCH - Calendar.getInstance().get(Calendar.MONTH) + 12) % 12;
            months.scrollToPosition(march);
            // Idling the main looper lets the scroll lay out March's page, so its view holder
            // exists.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = months.findViewHolderForAdapterPosition(march).itemView.findViewById(R.id.calendarView);
            // The last cell of March's grid must read 31.
            assertEquals("31", ((TextView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.tvDay)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** With a position at hand the nearest hotels show at once, and one opens details. */
    @Test
    public void listsNearbyHotelsAndOpensOne() throws Exception {
        // Both location permissions are granted and a GPS fix near San Francisco is set as last
        // known, so the screen has a position when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.8065);
        here.setLongitude(-122.4150);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ComponentActivity activity = Travel.open("hotels");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // These three names come back in this order as soon as the screen opens, without any city
        // being picked.
        assertEquals(Arrays.asList("Fisherman's Wharf Inn", "Nob Hill Grand", "Union Square Plaza Hotel"),
                Travel.rows(list, R.id.titleTv));

        list.getChildAt(1).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mobi.syvito.sdk.ui.details.MCDetailsActivity", details.getComponent().getClassName());
        // The whole list goes to details, with index pointing at the clicked row: the second row
        // gives 1, and item 1 of dataArray is the hotel that was clicked.
        assertEquals(1, details.getIntExtra("index", -1));
        assertEquals("Nob Hill Grand", details.<MsgItem>getParcelableArrayListExtra("dataArray").get(1).getName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
