/*
 * Robolectric tests of MenuListView placed as a plain host Activity's content, and of the settings
 * and favourites screens its buttons start. The wide screen qualifier keeps every strip button
 * laid out. The helpers read titles from the rows that are laid out, find a row by its title, and
 * build the activity a tapped button started from the intent it sent. Each test calls
 * TestSupport.init itself, some with a grouped or remote-menu Configuration, and some save menus
 * or favourites before showStrip because the strip reads them when it is built.
 */
package mobi.syvito.sdk.ui.menus;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.ui.user.MCFavoritesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The menu strip in a host screen wide enough to lay out every button, its settings screen and
 * the favourites screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1400dp-h900dp")
public class MenusTest {

    /**
     * Titles of the default menus in strip order. On the strip they sit between "My Favorites" and
     * "Settings"; on the settings screen they sit between the "Enabled" and "Disabled" rows.
     */
    private static final List<String> DEFAULTS = Arrays.asList("Search", "Yelp", "News", "Twitter",
            "YouTube", "GIF", "Flights", "Hotels", "Amazon", "eBay", "Target", "Macy's", "Best Buy");

    private Activity host;
    private MenuListView strip;
    /**
     * Keys handed to the strip's click listener, in the order they were clicked.
     */
    private final List<String> picked = new ArrayList<>();

    private void showStrip() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        strip = new MenuListView(host);
        strip.setOnItemClickListener(new MenuListView.OnItemClickListener() {
            @Override
            public void onItemClicked(SearchMenu item) {
                picked.add(item.getMenuKey());
            }
        });
        host.setContentView(strip);
        // Idling the main looper lets posted layout work run, so the rows exist before any test
        // reads them.
        shadowMainLooper().idle();
    }

    private static List<String> titles(RecyclerView list) {
        // Idles first so pending adapter changes are laid out. Only children that are present are
        // read, so rows scrolled off screen are not counted.
        shadowMainLooper().idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // strip and settings rows, or the favourites' more-results rows
            TextView title = list.getChildAt(i).findViewById(R.id.titleTv);
            // Strip and settings rows use titleTv, while favourites rows use title.
            titles.add((title != null ? title : (TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        int i = titles(list).indexOf(title);
        // The missing title is used as the failure message.
        assertTrue(title, i >= 0);
        return list.getChildAt(i);
    }

    private static List<String> strip(String first, List<String> middle, String last) {
        // Wraps the middle titles with a first and a last entry. strip("My Favorites", DEFAULTS,
        // "Settings") gives 15 titles.
        List<String> all = new ArrayList<>();
        all.add(first);
        all.addAll(middle);
        all.add(last);
        return all;
    }

    /**
     * Opens the screen the tapped strip button starts, with the intent it built.
     */
    private <T extends Activity> ActivityController<T> open(String button, Class<T> screen) {
        // The tapped button must have started exactly the expected screen before that screen is
        // built from its intent.
        row(strip, button).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void stripShowsTheDefaultsAndATapSelectsTheKey() {
        TestSupport.init();
        showStrip();
        assertEquals(strip("My Favorites", DEFAULTS, "Settings"), titles(strip));
        // Before any tap, the selected key is bing.
        assertEquals("bing", strip.getSelectedMenu().getMenuKey());

        row(strip, "News").performClick();
        // A tap must both report the key to the listener and move the selection, with the icon's
        // selected state following it.
        assertEquals(Arrays.asList("news"), picked);
        assertEquals("news", strip.getSelectedMenu().getMenuKey());
        assertTrue(row(strip, "News").findViewById(R.id.iconView).isSelected());
        assertFalse(row(strip, "Search").findViewById(R.id.iconView).isSelected());
    }

    @Test
    public void settingsTurnAMenuOffAndMoveAnotherUpInTheStrip() throws Exception {
        TestSupport.init();
        showStrip();
        ActivityController<MCSettingActivity> settings = open("Settings", MCSettingActivity.class);
        RecyclerView list = (RecyclerView) settings.get().findViewById(R.id.recycler_view);
        // The settings list holds an "Enabled" row, the defaults and a "Disabled" row.
        assertEquals(strip("Enabled", DEFAULTS, "Disabled"), titles(list));

        // Toggling Yelp's option button takes it out of the strip, as the expected order below
        // shows.
        row(list, "Yelp").findViewById(R.id.imgOpt).performClick();
        // drag Hotels up onto Search, two rows at once as a fast drag does
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(1));
        // Moving Hotels onto Search is accepted. Moving News onto the "Enabled" row is refused.
        assertTrue(drag.onMove(list, list.getChildViewHolder(row(list, "Hotels")),
                list.getChildViewHolder(row(list, "Search"))));
        assertFalse(drag.onMove(list, list.getChildViewHolder(row(list, "News")),
                list.getChildViewHolder(row(list, "Enabled"))));
        // Pausing the settings screen makes the strip, which is still on screen, show the new
        // order.
        settings.pause();

        // The expected strip is the defaults without Yelp, with Hotels moved first: Hotels,
        // Search, News, Twitter and so on.
        List<String> order = new ArrayList<>(DEFAULTS);
        order.remove("Yelp");
        order.remove("Hotels");
        order.add(0, "Hotels");
        assertEquals(strip("My Favorites", order, "Settings"), titles(strip));
    }

    @Test
    public void groupedStripFoldsDisabledShoppingMenusIntoAPopup() {
        TestSupport.init(new Configuration.Builder().groupMenus(true).build());
        ArrayList<SearchMenu> menus = MenuFactory.getDefaultMenus();
        // Only amazon and ebay are disabled, and the list is saved before the strip is built.
        for (SearchMenu menu : menus) {
            menu.setEnable(!menu.getMenuKey().equals("amazon") && !menu.getMenuKey().equals("ebay"));
        }
        DBO.getInstance().saveMenus(menus);
        showStrip();
        List<String> shown = new ArrayList<>(DEFAULTS);
        shown.removeAll(Arrays.asList("Amazon", "eBay"));
        // With grouping on, the two disabled menus are replaced by one "Shopping" button after the
        // others.
        shown.add("Shopping");
        assertEquals(strip("My Favorites", shown, "Settings"), titles(strip));

        row(strip, "Shopping").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView sub = (RecyclerView) popup.getContentView();
        // The popup lists the folded menus. Picking eBay reports "ebay" and closes the popup, but
        // the strip's selection stays on bing.
        assertEquals(Arrays.asList("Amazon", "eBay"), titles(sub));
        row(sub, "eBay").performClick();
        assertEquals(Arrays.asList("ebay"), picked);
        assertFalse(popup.isShowing());
        assertEquals("bing", strip.getSelectedMenu().getMenuKey());
    }

    @Test
    public void groupedStripWithAnEmptyStoredMenuListShowsFavouritesAndSettings() {
        TestSupport.init(new Configuration.Builder().groupMenus(true).build());
        // An empty stored menu list leaves only the two fixed buttons on the grouped strip.
        DBO.getInstance().saveMenus(new ArrayList<SearchMenu>());
        showStrip();
        assertEquals(Arrays.asList("My Favorites", "Settings"), titles(strip));
    }

    private static MsgItem item(String name) {
        MsgItem item = new MsgItem();
        item.setApiSource("bing");
        item.setName(name);
        item.setSnippet(name + " snippet");
        item.setForwardMessage("news:mars#" + name);
        return item;
    }

    @Test
    public void favouritesEntryListsTheItemsSavedWithTheFavouriteButton() {
        TestSupport.init();
        // One button is reused: each loadStatus binds a new item, and the click saves it, so 22
        // favourites are stored.
        FavoriteView button = new FavoriteView(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 22; i++) {
            button.loadStatus(item("Item " + i));
            button.performClick();
        }
        showStrip();
        MCFavoritesActivity favourites = open("My Favorites", MCFavoritesActivity.class).get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, favourites.findViewById(R.id.emptyView).getVisibility());
        // The favourites screen shows only the first 20 of the 22 at first.
        assertEquals(20, list.getAdapter().getItemCount());

        row(list, "Item 22").performClick();
        Intent details = shadowOf(favourites).getNextStartedActivity();
        // The details intent carries the list under "dataArray" and the position under "index".
        // The -1 default makes a missing index fail the lookup.
        ArrayList<MsgItem> shown = details.getParcelableArrayListExtra("dataArray");
        assertEquals("Item 22", shown.get(details.getIntExtra("index", -1)).getName());

        // The first scroll reaches the end of the first 20, and idling lets the rest load. The
        // second scroll brings the last rows, so all 22 are counted and "Item 1" is laid out.
        list.scrollBy(0, 100000);
        shadowMainLooper().idle();
        list.scrollBy(0, 100000);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(titles(list).contains("Item 1"));
    }

    @Test
    public void favouritesScreenWithNothingSavedSaysSo() {
        TestSupport.init();
        MCFavoritesActivity favourites = Robolectric.buildActivity(MCFavoritesActivity.class).setup().get();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, ((RecyclerView) favourites.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void remoteMenuListFromTheServerReplacesTheDefaults() {
        TestSupport.init(new Configuration.Builder().enableRemoteMenus(true).build());
        // The stored request time is set to 0 before the strip is shown, and the test expects the
        // strip to ask the service for menus.
        TestSupport.setStatic(BackgroundService.class.getName(), "lastRequestMenuTime", 0L);
        showStrip();
        assertEquals(strip("My Favorites", DEFAULTS, "Settings"), titles(strip));
        // the strip asked the service for the menus when it was attached: run that request
        Intent fetch;
        // Started services are drained until the GET_SEARCH_MENUS request is found.
        do {
            fetch = shadowOf(host).getNextStartedService();
        } while (!"mobi.syvito.action.GET_SEARCH_MENUS".equals(fetch.getAction()));
        // handleIntent runs the service's work on the test thread, so the strip is updated before
        // the next assert.
        Robolectric.buildIntentService(BackgroundService.class, fetch).create().handleIntent();

        // The server's list replaces the defaults in its own order, adding menus such as Web,
        // Events and Ghost and dropping Search and GIF.
        assertEquals(strip("My Favorites", Arrays.asList("Yelp", "News", "Twitter", "YouTube", "Web", "GIF",
                "Events", "Ghost", "Amazon", "Target", "Macy's", "eBay", "Best Buy", "Flights", "Hotels"),
                "Settings"), titles(strip));
    }
}
