/*
 * Robolectric tests of the "more" list screen and of the Yelp map screen it opens. Items built by
 * place reach MoreActivity through the intent a PreviewAdapter footer tap really starts. Other
 * tests start the screen from a title alone, where it loads its own pages, or check MoreAdapter's
 * row layout directly. The map test carries MoreActivity's map intent into YelpActivity and reads
 * that activity's private map to check pins, camera and the broadcast link to the card strip.
 * setUp re-runs TestSupport.init before each test and keeps the application for intents and
 * strings.
 */
package mobi.syvito.sdk.ui.more;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.more.recyclerview.LuRecyclerViewAdapter;
import mobi.syvito.sdk.ui.preview.PreviewAdapter;

import static mobi.syvito.sdk.ui.more.view.FloatViewTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.init();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a Yelp-sourced place whose optional map always holds a category and a rating.
     * Latitude and longitude are added only when lat is non-null, so a null lat makes a place
     * without coordinates, which the map test expects to get no pin.
     */
    static MsgItem place(String name, String snippet, String lat, String lng) {
        MsgItem item = new MsgItem();
        item.setApiSource("yelp");
        item.setName(name);
        item.setSnippet(snippet);
        item.setUrl("https://www.api-host.example/item/" + name);
        item.setImageUrl("https://www.api-host.example/img/" + name + ".png");
        item.setForwardMessage("yelp: pizza#" + name);
        HashMap<String, String> optional = new HashMap<>();
        optional.put("categories", "[\"Pizza\"]");
        optional.put("rating", "4.5");
        if (lat != null) {
            optional.put("latitude", lat);
            optional.put("longitude", lng);
        }
        item.setOptional(optional);
        return item;
    }

    /**
     * The intent a preview strip's "more" footer starts.
     */
    Intent footerIntent(List<MsgItem> items, String input) {
        // The adapter gets the same items and input a real strip shows, so the intent carries
        // exactly what a footer tap sends.
        PreviewAdapter adapter = new PreviewAdapter();
        adapter.bindData(items, input);
        // View type -1 is the one this adapter answers with its footer holder. A bare FrameLayout
        // is enough as parent because the holder is needed only for its click.
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(new FrameLayout(app), -1);
        footer.itemView.findViewById(R.id.loadMore).performClick();
        // The tap starts the activity through the application, so the intent is read from the
        // application's shadow. The assert fails early if the footer opened anything other than
        // MoreActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Collects the title text of every attached row that has a title view, in layout order. Rows
     * without one are skipped, so the size counts only item rows that are laid out.
     */
    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void footerOpensTheWholeListAndARowOpensDetails() {
        List<MsgItem> items = new ArrayList<>();
        items.add(place("Tony's", "Coal oven pizza.", "37.80", "-122.40"));
        items.add(place("Bleecker", "New York slices.", "40.73", "-74.00"));
        // setup() runs create through resume, and visible() attaches the window, so the
        // RecyclerView lays out children that shownTitles can read.
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, footerIntent(items, "yelp: pizza"))
                .setup().visible().get();
        // Idling the main looper runs posted work, such as the first layout, before the list is
        // read.
        shadowOf(activity.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The search field shows the query without its key: the footer's input "yelp: pizza"
        // becomes "pizza".
        assertEquals("pizza", ((TextView) activity.findViewById(R.id.searchEdit)).getText().toString());
        assertEquals(2, shownTitles(list).size());
        assertEquals("Tony's", shownTitles(list).get(0));

        // Clicking the second row (position 1) must start the details screen with index 1 and the
        // whole two-item list, so details can page across all items.
        list.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.syvito.sdk.ui.details.MCDetailsActivity", details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("index", -1));
        assertEquals(2, details.getParcelableArrayListExtra("dataArray").size());
    }

    /**
     * The wrapper counts its footer views among its items, so they are subtracted to leave data
     * rows only.
     */
    static int rows(LuRecyclerViewAdapter wrapper) {
        return wrapper.getItemCount() - wrapper.getFooterViewsCount();
    }

    @Test
    public void withoutItemsItSearchesTheTitleAndTheEndOfTheListLoadsTheNextPage() throws Exception {
        // Only a title is given, with no items, so the screen must run the search itself from the
        // title's key and query.
        Intent intent = new Intent(app, MoreActivity.class).putExtra("title", "hotels: city_id=1001");
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final LuRecyclerViewAdapter wrapper = (LuRecyclerViewAdapter) list.getAdapter();
        // The first page is in once this known title appears, and it is expected to hold 20 rows.
        waitShown(list, "Midtown Park Hotel");
        assertEquals(20, rows(wrapper));

        // A scroll far past the content reaches the end of the list, which should load the next
        // page. The wait ends when the rows grow from 20 to 22.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(wrapper) == 22;
            }
        }, 10000);
        // Letting 100 ms of looper time pass lets the list settle after the append, so the second
        // scroll is a fresh reach of the end.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 100000);
        waitShown(list, "Roosevelt Island Inn");
        // After the last page the footer must switch to the "no more" text. The count staying at
        // 22 shows that reaching the end again loaded nothing.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrapper.getFooterView() != null && app.getString(R.string.mc_more_no_more)
                        .equals(((TextView) wrapper.getFooterView()).getText().toString());
            }
        }, 10000);
        assertEquals(22, rows(wrapper));
    }

    @Test
    public void widgetListPutsAnAdRowAfterEverySevenRows() {
        List<MsgItem> items = new ArrayList<>();
        // Fourteen places without coordinates. Only item 7 loses its image, to check the row type
        // chosen for an imageless item.
        for (int i = 0; i < 14; i++) {
            items.add(place("p" + i, "s", null, null));
        }
        items.get(7).setImageUrl(null);
        MoreAdapter adapter = new MoreAdapter(items, "yelp: pizza");
        // An ad row follows every seven items, so 14 items plus 2 ad rows give 16 positions, and
        // positions 7 and 15 are type -2. Item 7 is pushed to position 8 and, having no image,
        // gets type 2. Item 13 sits at position 14 and keeps type 1.
        assertEquals(16, adapter.getItemCount());
        assertEquals(-2, adapter.getItemViewType(7));
        assertEquals(-2, adapter.getItemViewType(15));
        assertEquals(2, adapter.getItemViewType(8));
        assertEquals(1, adapter.getItemViewType(14));
    }

    /**
     * Reads YelpActivity's private mGoogleMap by reflection, since the test needs the map the
     * activity itself set up.
     */
    static GoogleMap map(YelpActivity activity) throws Exception {
        Field field = YelpActivity.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(activity);
    }

    /**
     * A pin's colour is checked through the drawable resource id behind its marker icon.
     */
    static int pinIcon(GoogleMap map, int index) {
        return map.getMarkers().get(index).getIcon().getResourceId();
    }

    @Test
    public void placesOpenTheMapWithOnePinEachAndTheStripMovesTheSelection() throws Exception {
        List<MsgItem> items = new ArrayList<>();
        items.add(place("Tony's", "Coal oven pizza.", "37.80", "-122.40"));
        // This place has no coordinates, so four items yield three pins and three strip cards, and
        // marker 1 belongs to "Bleecker".
        items.add(place("No place", "Somewhere.", null, null));
        items.add(place("Bleecker", "New York slices.", "40.73", "-74.00"));
        items.add(place("Sushi", "Omakase.", "40.76", "-73.97"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, footerIntent(items, "yelp: pizza"))
                .setup().get();
        View btnMap = more.findViewById(R.id.btnMap);
        // The map button is expected to be visible for a list holding places with coordinates.
        assertEquals(View.VISIBLE, btnMap.getVisibility());
        btnMap.performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(YelpActivity.class.getName(), intent.getComponent().getClassName());

        // The map intent from MoreActivity is passed unchanged to YelpActivity, and the controller
        // is kept so the activity can be destroyed later.
        ActivityController<YelpActivity> controller = Robolectric.buildActivity(YelpActivity.class, intent).setup().visible();
        final YelpActivity activity = controller.get();
        shadowOf(activity.getMainLooper()).idle();
        final GoogleMap map = map(activity);
        // At start the first pin is selected: red icon, info window open, camera centred on it at
        // zoom 11. The other pins are yellow.
        assertEquals(3, map.getMarkers().size());
        assertEquals("Tony's", map.getMarkers().get(0).getTitle());
        assertEquals(R.drawable.ic_search_yelp_map_pin_red, pinIcon(map, 0));
        assertEquals(R.drawable.ic_search_yelp_map_pin_yellow, pinIcon(map, 1));
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals(new LatLng(37.80, -122.40), map.getCameraTarget());
        assertEquals(11f, map.getCameraZoom(), 0f);

        RecyclerView strip = activity.findViewById(R.id.preview_recyclerView);
        assertEquals(3, strip.getAdapter().getItemCount());
        // Scrolling the strip by half a card width moves the selection to the next card. Marker 1
        // then turns red, marker 0 turns yellow and closes its info window, and the camera moves
        // to the second pinned place.
        strip.scrollBy(strip.getChildAt(0).getWidth() / 2, 0);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinIcon(map, 1) == R.drawable.ic_search_yelp_map_pin_red;
            }
        }, 2000);
        assertEquals(R.drawable.ic_search_yelp_map_pin_yellow, pinIcon(map, 0));
        assertFalse(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals(new LatLng(40.73, -74.00), map.getCameraTarget());

        // a closed map screen hears no more strip broadcasts
        controller.pause().stop().destroy();
        // After destroy, a marker-update broadcast for "Sushi" (marker 2) must leave its pin
        // yellow, so the destroyed screen no longer reacts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.syvito.updatemarker").putExtra("Results", items.get(3)));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(R.drawable.ic_search_yelp_map_pin_yellow, pinIcon(map, 2));
    }
}
