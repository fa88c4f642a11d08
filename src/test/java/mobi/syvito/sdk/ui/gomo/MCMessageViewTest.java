package mobi.syvito.sdk.ui.gomo;

import android.app.Activity;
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
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MCMessageViewTest {

    @Test
    public void gomoPanelShowsTheSearchInCootekCardsWithAnAdRow() throws Exception {
        TestSupport.init();
        SearchCache.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCMessageView panel = new MCMessageView(activity);
        // as the LayoutInflater does when a host's layout holds the panel
        panel.onFinishInflate();
        activity.setContentView(panel);
        final RecyclerView strip = (RecyclerView) panel.findViewById(R.id.preview_recyclerView);

        panel.search("news: mars");
        assertEquals(activity.getString(R.string.mc_searching),
                ((TextView) panel.findViewById(R.id.tvTips)).getText().toString());
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() >= 3, 20000);

        List<String> titles = new ArrayList<>();
        for (int i : new int[]{0, 1}) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.titleTv)).getText().toString());
        }
        assertEquals(Arrays.asList("Rover finds signs of an ancient lake bed on Mars",
                "Mars sample return mission gets a new timeline"), titles);
        // two results, the ad row and the "more" footer
        assertEquals(4, strip.getAdapter().getItemCount());
        assertTrue(strip.getChildViewHolder(strip.getChildAt(2)) instanceof PreviewHolderAd);
        assertEquals(View.GONE, panel.findViewById(R.id.tipsView).getVisibility());
    }
}
