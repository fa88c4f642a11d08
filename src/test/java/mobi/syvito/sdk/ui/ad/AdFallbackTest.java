/*
 * Drives each ad slot of the SDK's screens until it shows the house ad: the preview strip's ad
 * row, the more list's ad row and the details screen's ad box. waitForHouseAd polls a slot's
 * placeholder until a single child carrying the house ad title sits in it. items builds the result
 * lists that are bound to these screens. assertOpensStore clicks the house ad and checks the store
 * intent it starts.
 */
package mobi.syvito.sdk.ui.ad;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.details.MCDetailsActivity;
import mobi.syvito.sdk.ui.gomo.GomoPreviewView;
import mobi.syvito.sdk.ui.more.MoreActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad stand-ins never fill, so every ad slot runs its fallback chain (Facebook, AdMob, MoPub)
 * to MoPub's house ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.init();
        // A plain Activity taken through setup gives the views a context that can start
        // activities, which shadowOf(activity) later records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The house ad in the slot, once the chain has run to its end.
     */
    static View waitForHouseAd(View slot) throws Exception {
        final ViewGroup holder = (ViewGroup) slot.findViewById(R.id.mc_adplaceholder);
        final String title = slot.getContext().getString(R.string.mc_house_ad_title);
        // The child count is checked first, so getChildAt(0) and the title lookup run only once
        // the placeholder holds exactly one view; a second child or another id keeps the wait
        // going.
        TestSupport.waitFor(() -> holder.getChildCount() == 1 && holder.getChildAt(0).getId() == R.id.adContainer
                && title.equals(((TextView) holder.findViewById(R.id.adTitle)).getText().toString()), 10000);
        return holder.getChildAt(0);
    }

    static ArrayList<MsgItem> items(int count) {
        ArrayList<MsgItem> items = new ArrayList<>();
        // Numbering starts at 1, so items(3) yields "result 1" to "result 3", each with its own
        // url.
        for (int i = 1; i <= count; i++) {
            MsgItem item = new MsgItem();
            item.setName("result " + i);
            item.setSnippet("snippet " + i);
            item.setApiSource("bing");
            item.setUrl("https://www.api-host.example/item/bing-" + i);
            items.add(item);
        }
        return items;
    }

    static void assertOpensStore(Activity activity, View houseAd) {
        houseAd.performClick();
        // getNextStartedActivity answers null when the click started nothing, and the getAction
        // call that follows then throws, failing the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("play.google.com", started.getData().getHost());
    }

    @Test
    public void previewStripAdRowEndsInTheHouseAdThatOpensTheStore() throws Exception {
        final GomoPreviewView strip = new GomoPreviewView(activity);
        // A fixed height of 400 lets the strip lay out rows; without layout no view holder would
        // exist to wait for.
        activity.setContentView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        Message msg = new Message();
        msg.setSearchType("bing");
        msg.setItems(items(3));
        strip.bindResult(new MCResponse("bing:results", msg), null);

        // With three results the ad row sits at adapter position 2; waiting for its holder means
        // the strip has laid it out.
        TestSupport.waitFor(() -> strip.findViewHolderForAdapterPosition(2) != null, 10000);
        RecyclerView.ViewHolder adRow = strip.findViewHolderForAdapterPosition(2);

        assertOpensStore(activity, waitForHouseAd(adRow.itemView));
    }

    @Test
    public void moreListAdRowEndsInTheHouseAd() throws Exception {
        // as the strip's "more" footer starts the list: every fourth row holds an ad
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("title", "bing:results");
        // Four items make position 3 the ad row, matching the every-fourth-row rule stated above.
        intent.putParcelableArrayListExtra("items", items(4));
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(MoreActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView);

        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null, 10000);

        waitForHouseAd(list.findViewHolderForAdapterPosition(3).itemView);
    }

    @Test
    public void detailsAdBoxEndsInTheHouseBannerAndShowsItsCloseButton() throws Exception {
        MCHelper.showDetails(activity, items(1).get(0));
        // The intent that showDetails started from activity is replayed here to build the details
        // screen.
        Activity details = Robolectric.buildActivity(MCDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // The placeholder itself is passed as the slot; View.findViewById returns the view itself
        // when its own id matches, so waitForHouseAd finds this same holder.
        View houseAd = waitForHouseAd(details.findViewById(R.id.mc_adplaceholder));

        // The close button is expected to be visible once the house banner stands in the box.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnAdClose).getVisibility());
        assertOpensStore(details, houseAd);
    }
}
