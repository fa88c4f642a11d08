/*
 * A single Robolectric test drives MCMessageView, a panel built in code and set as a plain
 * Activity's content. It first runs a search that succeeds, then one that fails. A search shows
 * the searching tip at once, and the results arrive asynchronously in the preview RecyclerView, so
 * the test idles the looper and polls until they are laid out. It then removes the active network
 * and points HTTPS at a local proxy address, so the next request fails and the panel must show the
 * no-network tip.
 */
package mobi.syvito.sdk.ui.gomo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.SearchCache;
import mobi.syvito.sdk.ui.preview.PreviewHolderAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MCMessageViewTest {

    @Test
    public void gomoPanelShowsTheSearchInCootekCardsWithAnAdRowAndOfflineSaysSo() throws Exception {
        TestSupport.init();
        // The search cache is emptied so the search below is not answered from earlier state.
        SearchCache.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCMessageView panel = new MCMessageView(activity);
        // as the LayoutInflater does when a host's layout holds the panel
        panel.onFinishInflate();
        activity.setContentView(panel);
        final RecyclerView strip = (RecyclerView) panel.findViewById(R.id.preview_recyclerView);

        // The searching tip must show as soon as search() returns, before any result arrives.
        panel.search("news: mars");
        assertEquals(activity.getString(R.string.mc_searching),
                ((TextView) panel.findViewById(R.id.tvTips)).getText().toString());
        // Idling 500 ms of main-looper time runs the delayed work. The wait then allows up to
        // 20000 ms for the strip to show at least three rows.
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() >= 3, 20000);

        List<String> titles = new ArrayList<>();
        // Children 0 and 1 are the result cards. Child 2 is the ad row, and the "more" footer is
        // the fourth adapter item.
        for (int i : new int[]{0, 1}) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.titleTv)).getText().toString());
        }
        assertEquals(Arrays.asList("Rover finds signs of an ancient lake bed on Mars",
                "Mars sample return mission gets a new timeline"), titles);
        // two results, the ad row and the "more" footer
        assertEquals(4, strip.getAdapter().getItemCount());
        assertTrue(strip.getChildViewHolder(strip.getChildAt(2)) instanceof PreviewHolderAd);
        // The tips view is hidden once results are shown.
        assertEquals(View.GONE, panel.findViewById(R.id.tipsView).getVisibility());

        // the network goes down: the next search's request fails and the panel says why
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // These properties point the JVM's default HTTPS proxy at a local address so the request
        // fails. They are cleared in finally so later tests are not affected.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            panel.search("news: venus");
            shadowMainLooper().idleFor(Duration.ofMillis(500));
            final TextView tips = (TextView) panel.findViewById(R.id.tvTips);
            // The test waits until the tip leaves the searching text, then requires the no-network
            // message.
            TestSupport.waitFor(() -> !tips.getText().toString().equals(activity.getString(R.string.mc_searching)), 20000);
            assertEquals(activity.getString(R.string.mc_nowifi), tips.getText().toString());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
