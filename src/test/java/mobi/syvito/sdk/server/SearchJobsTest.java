/*
 * Tests the public SearchRequest, ParserRequest and LoadMoreTask calls end to end, each waited for
 * with TestSupport.await. setUp restarts the SDK, empties the static search cache and clears the
 * static position, so cache hits and position-based results come only from the test itself.
 */
package mobi.syvito.sdk.server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.syvito.sdk.LoadMoreTask;
import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.ParserRequest;
import mobi.syvito.sdk.SearchRequest;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.SearchCache;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Searches, parses and pages through the SDK's public calls against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() {
        TestSupport.init();
        SearchCache.clear();
        // latlng is static and would otherwise carry one test's position into the next.
        MCLocation.latlng = null;
    }

    private static MCResponse search(String input) throws Exception {
        return TestSupport.await(cb -> new SearchRequest.Builder().input(input).callback(cb).build().search());
    }

    private static MCResponse parse(String input) throws Exception {
        return TestSupport.await(cb -> new ParserRequest.Builder().input(input).callback(cb).build().parser());
    }

    @Test
    public void yelpSearchSendsThePositionAndIsCachedWithIt() throws Exception {
        // The position is given as a "lat,lng" string.
        MCLocation.latlng = "40.7308,-73.9973";
        MCResponse response = search("yelp: pizza");
        assertTrue(response.isOK());
        Message msg = response.getMsg();
        assertEquals("yelp", msg.getSearchType());
        // the nearest pizza place to the position comes first
        assertEquals("Bleecker Street Pizza Co", msg.getItems().get(0).getName());
        assertTrue(msg.getItems().get(0).getOptional().containsKey("latitude"));
        // An identical second search returns the very same object, so it is answered from
        // SearchCache.
        assertSame(response, search("yelp: pizza"));
    }

    @Test
    public void newsShoppingAndGifSearchesReturnTheirItems() throws Exception {
        Message news = search("news: mars").getMsg();
        assertEquals("news", news.getSearchType());
        for (MsgItem item : news.getItems()) {
            // Every news item has a forward text, so each one can be looked up alone.
            assertNotNull(item.getForwardMessage());
        }

        Message shopping = search("amazon: headphones").getMsg();
        assertFalse(shopping.getItems().isEmpty());

        Message gifs = search("gif: cats").getMsg();
        assertEquals("giphy", gifs.getSearchType());
        assertTrue(gifs.getItems().get(0).getForwardMessage().startsWith("https://media.giphy.com/"));
        // A gif item's forward text is also its url.
        assertEquals(gifs.getItems().get(0).getForwardMessage(), gifs.getItems().get(0).getUrl());
        // the key alone asks for the trending gifs
        assertTrue(search("gif").isOK());
        // Words with no matches give a response that is not OK, even though the gif key is valid.
        assertFalse(search("gif: qwertyuiop").isOK());
    }

    @Test
    public void failuresComeBackAsErrorResponses() throws Exception {
        MCResponse none = search("news: zebra crossing");
        assertFalse(none.isOK());
        // Code 2 marks a search with no results.
        assertEquals(2, none.getCode());
        assertFalse(search("").isOK());

        // DBO is dropped first so that the new init builds it against null keys.
        TestSupport.setStatic("mobi.syvito.sdk.db.DBO", "mInstance", null);
        SyviTo.init(SyviTo.getContext(), null, null, null, null);
        MCResponse refused = search("news: mars");
        // With null keys the server refuses the search, and the code is -2.
        assertEquals(-2, refused.getCode());
    }

    @Test
    public void parserReadsATypedSearchFromTheServerThenFromTheDatabase() throws Exception {
        MCResponse remote = parse("yelp: pizza");
        assertTrue(remote.isOK());
        int count = remote.getMsg().getItems().size();
        assertTrue(count > 0);

        // Index 1 requires the search to return at least two items.
        MsgItem second = remote.getMsg().getItems().get(1);
        // Parsing an item's forward text gives a message with just that item.
        MCResponse one = parse(second.getForwardMessage());
        assertEquals(1, one.getMsg().getItems().size());
        assertEquals(second.getName(), one.getMsg().getItems().get(0).getName());
    }

    @Test
    public void loadMorePagesByOffset() throws Exception {
        // load takes the text, an offset and a count. Offsets 0 and 1 with count 1 return
        // different first items.
        MCResponse first = TestSupport.await(cb -> new LoadMoreTask().load("yelp: pizza", 0, 1, cb));
        MCResponse second = TestSupport.await(cb -> new LoadMoreTask().load("yelp: pizza", 1, 1, cb));
        assertTrue(first.isOK() && second.isOK());
        assertFalse(first.getMsg().getItems().get(0).getName().equals(second.getMsg().getItems().get(0).getName()));
        // An offset of 100 lies past the results and gives an empty item list.
        MCResponse past = TestSupport.await(cb -> new LoadMoreTask().load("yelp: pizza", 100, 20, cb));
        assertTrue(past.getMsg().getItems().isEmpty());
    }
}
