/*
 * Tests the SearchRequest paths that answer without a network call. A cached answer comes back at
 * once on the main thread, blank input fails, and a cancelled request never calls back. The file
 * also checks how MCHelper recognises "key: words" text. setUp restarts the SDK and empties the
 * static search cache so one test's entries are not seen by the next.
 */
package mobi.syvito.sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.business.SearchCache;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestTest {

    @Before
    public void setUp() {
        TestSupport.init();
        // SearchCache is static, so its entries would otherwise survive into later tests.
        SearchCache.clear();
    }

    @Test
    public void cachedSearchIsAnsweredAtOnceOnTheMainThread() {
        Message message = new Message();
        message.setTextBody("news:mars");
        MCResponse cached = new MCResponse("news:mars", message);
        // The entry is cached under the trimmed text, yet the request below uses " news:mars "
        // with spaces; the hit shows the input is trimmed before the lookup.
        SearchCache.cache("news:mars", cached);
        final List<MCResponse> answers = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();

        new SearchRequest.Builder().input(" news:mars ").callback(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                answers.add(response);
                onMain.add(TestSupport.onMainThread());
            }
        }).build().search();

        // The assertions run right after search() with no waiting, so a cached answer must reach
        // the callback inside the search() call itself.
        assertEquals(1, answers.size());
        assertSame(cached, answers.get(0));
        assertTrue(onMain.get(0));
    }

    @Test
    public void emptyInputFailsAndACancelledRequestAnswersNothing() {
        final List<MCResponse> answers = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void onResult(MCResponse response) {
                answers.add(response);
            }
        };
        // Two spaces count as empty input and still produce exactly one answer, a failed response.
        new SearchRequest.Builder().input("  ").callback(callback).build().search();
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isOK());

        SearchCache.cache("news:mars", new MCResponse("news:mars", new Message()));
        SearchRequest request = new SearchRequest.Builder().input("news:mars").callback(callback).build();
        // cancel comes before search; even though the text is cached, no answer is delivered and
        // the count stays at 1.
        request.cancel();
        request.search();
        assertEquals(1, answers.size());
    }

    @Test
    public void searchTextNeedsAKeyAndWords() {
        // The key's case does not matter, a key with no words is rejected, and words with no colon
        // are rejected.
        assertTrue(MCHelper.isMCSearch("Yelp: pizza"));
        assertFalse(MCHelper.isMCSearch("yelp:"));
        assertFalse(MCHelper.isMCSearch("pizza please"));
        // The "gif" key maps to the type name "giphy" rather than to its own text.
        assertEquals("giphy", MCHelper.getApiType("gif: cats").getType());
    }
}
