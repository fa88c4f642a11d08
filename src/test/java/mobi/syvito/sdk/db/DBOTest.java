/*
 * Tests DBO's local store. Messages are saved with items and found by their text or by an item's
 * forward text. Menus start from the resource array and keep a saved order and enabled state.
 * Events are removed by clearEvent according to their status, favorites are deduplicated, and
 * ghost-link expiry times are kept once stored. The last test covers the codes
 * MCHelper.getQueryInfo derives. setUp calls TestSupport.init, so each test uses a newly built
 * DBO.
 */
package mobi.syvito.sdk.db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBOTest {

    @Before
    public void setUp() {
        TestSupport.init();
    }

    /**
     * The forward text is "text#index", for example "yelp:pizza#2", which is the form queryMessage
     * accepts for a single item.
     */
    private static MsgItem item(String text, int index, String name) {
        MsgItem item = new MsgItem();
        item.setIndex(index);
        item.setName(name);
        item.setForwardMessage(text + "#" + index);
        return item;
    }

    private static Message message(String text, MsgItem... items) {
        Message message = new Message();
        message.setTextBody(text);
        // The text is split at its first colon: "yelp:pizza" gives type "yelp" and keyword
        // "pizza". Text without a colon makes substring(0, -1) throw, so this helper needs a
        // colon.
        message.setKeywordValue(text.substring(text.indexOf(':') + 1));
        message.setSearchType(text.substring(0, text.indexOf(':')));
        message.setItems(new ArrayList<>(Arrays.asList(items)));
        return message;
    }

    @Test
    public void savedMessageIsFoundByItsTextAndAnItemByItsForwardMessage() {
        DBO dbo = DBO.getInstance();
        dbo.saveMessage(message("yelp:pizza", item("yelp:pizza", 1, "Tony's"), item("yelp:pizza", 2, "Luigi's")));

        // The lookup ignores case and surrounding spaces.
        Message found = dbo.queryMessage(" Yelp:Pizza ");
        assertEquals("yelp:pizza", found.getTextBody());
        assertEquals(2, found.getItems().size());

        // A forward text returns the message with only the matching item, here index 2 out of two.
        Message one = dbo.queryMessage("yelp:pizza#2");
        assertEquals(1, one.getItems().size());
        assertEquals("Luigi's", one.getItems().get(0).getName());

        // Unknown search text and an unknown item index both give null rather than an empty
        // message.
        assertNull(dbo.queryMessage("yelp:sushi"));
        assertNull(dbo.queryMessage("yelp:pizza#9"));
    }

    @Test
    public void menusStartAsTheDefaultsThenKeepSavedOrderAndState() {
        DBO dbo = DBO.getInstance();
        // false lists every menu; true, at the end of this test, lists only the enabled ones.
        ArrayList<SearchMenu> menus = dbo.queryMenus(false);
        String[] defaults = SyviTo.getContext().getResources().getStringArray(mobi.syvito.sdk.R.array.menus);
        assertEquals(defaults.length, menus.size());
        assertEquals(defaults[0], menus.get(0).getMenuKey());

        SearchMenu first = menus.remove(0);
        first.setEnable(false);
        menus.add(first);
        // Saving moves the first default menu to the end disabled, and the stored order replaces
        // the default order.
        assertTrue(dbo.saveMenus(menus));

        ArrayList<SearchMenu> all = dbo.queryMenus(false);
        assertEquals(first.getMenuKey(), all.get(all.size() - 1).getMenuKey());
        assertFalse(all.get(all.size() - 1).isEnable());
        // With one of the defaults disabled, the enabled list is one shorter.
        assertEquals(defaults.length - 1, dbo.queryMenus(true).size());
    }

    @Test
    public void eventQueueKeepsUnsentEventsAndDropsSentOnes() {
        DBO dbo = DBO.getInstance();
        TrackEvent sent = TrackEvent.createSearchEvent("news:mars");
        TrackEvent failing = TrackEvent.createSearchEvent("yelp:pizza");
        assertTrue(dbo.saveEvent(sent));
        assertTrue(dbo.saveEvent(failing));

        ArrayList<TrackEvent> queued = dbo.queryEvent();
        assertEquals(2, queued.size());
        for (TrackEvent event : queued) {
            // The "news:mars" event gets status -1 and the other gets 5. After clearEvent neither
            // remains, so clearEvent removes both of these statuses.
            event.setStatus(event.getDetail().contains("news:mars") ? -1 : 5);
            assertTrue(dbo.updateEvent(event));
        }
        dbo.clearEvent();
        assertTrue(dbo.queryEvent().isEmpty());

        failing.setStatus(4);
        // Saving the same event again with status 4 puts it back in the queue, and clearEvent has
        // not run since.
        dbo.saveEvent(failing);
        assertEquals(1, dbo.queryEvent().size());
    }

    @Test
    public void favoritesAreSavedOnceListedNewestFirstAndDeleted() {
        DBO dbo = DBO.getInstance();
        MsgItem a = item("news:mars", 1, "Rover");
        MsgItem b = item("news:mars", 2, "Orbiter");
        dbo.saveFav(a);
        // Saving a twice still counts once, so the total below is 2, not 3.
        dbo.saveFav(a);
        dbo.saveFav(b);
        assertEquals(2, dbo.getFavCount());
        assertTrue(dbo.isFav(a));
        // b was saved last and comes first, so favorites are listed newest first. With two
        // favorites, an argument of 1 yields a single entry.
        assertEquals("Orbiter", dbo.queryFavs(0).get(0).getName());
        assertEquals(1, dbo.queryFavs(1).size());

        dbo.deleteFav(a);
        assertFalse(dbo.isFav(a));
        assertEquals(1, dbo.getFavCount());
    }

    @Test
    public void ghostExpiryIsSetOnFirstSightAndKeptAfterwards() {
        DBO dbo = DBO.getInstance();
        String link = "https://www.api-host.example/g/t/abc";
        long before = System.currentTimeMillis();
        // The first call stores a time 10000 ms ahead of now. The check is bounded by the clock
        // before and after the call.
        long expired = dbo.getExpiredTime(link);
        assertTrue(expired >= before + 10000 && expired <= System.currentTimeMillis() + 10000);
        // A second call returns the stored value instead of moving it forward.
        assertEquals(expired, dbo.getExpiredTime(link));
        // An empty link gives -1 and stores nothing.
        assertEquals(-1, dbo.getExpiredTime(""));
        // the stored record is found again by a new connection
        TestSupport.setStatic("mobi.syvito.sdk.db.DBO", "mInstance", null);
        // The spaced, upper-cased link still matches, so links are trimmed and case-folded before
        // lookup.
        assertEquals(expired, DBO.getInstance().getExpiredTime(" " + link.toUpperCase()));
    }

    @Test
    public void queryInfoTellsGroupsItemsAndGhostLinksApart() {
        MCHelper.QueryInfo search = MCHelper.getQueryInfo("yelp:pizza");
        // A plain search has sub-items, and its subCode is 0.
        assertTrue(search.hasSubItem);
        assertEquals(0, search.subCode);
        MCHelper.QueryInfo forward = MCHelper.getQueryInfo("yelp:pizza#3");
        // A forward text shares the group code of its search, and its subCode is getHashcode of
        // the whole forward text.
        assertEquals(search.groupCode, forward.groupCode);
        assertEquals(MCHelper.getHashcode("yelp:pizza#3"), forward.subCode);
        // A "/g/p/" link has no sub-items, and empty text gives no QueryInfo at all.
        assertFalse(MCHelper.getQueryInfo("https://www.api-host.example/g/p/u1").hasSubItem);
        assertNull(MCHelper.getQueryInfo(""));
    }
}
