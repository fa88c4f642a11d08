/*
 * Each test builds a bare activity holding an EditText and a MessageView panel attached to it. It
 * then drives the panel by typing, by binding results, or by calling its ghost-text and upload
 * methods. Typing advances the looper 500 ms so the delayed reaction to the text runs, and waitFor
 * then polls for up to 20 s while answers arrive on other threads. SearchCache is cleared in setUp
 * so no search is answered from an earlier test's results. Results show as cards in the preview
 * strip, or as text in the loading or preview views.
 */
package mobi.syvito.sdk.ui.preview;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.SearchCache;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MsgItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The preview panel under a host's text field, answered by the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {

    /**
     * The cards expected for "news: mars": two news titles, then the footer's "More".
     */
    private static final List<String> MARS_CARDS = Arrays.asList(
            "Rover finds signs of an ancient lake bed on Mars",
            "Mars sample return mission gets a new timeline",
            "More");

    private Activity activity;
    private EditText edit;
    private MessageView panel;
    private RecyclerView strip;

    @Before
    public void setUp() {
        TestSupport.init();
        SearchCache.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        edit = new EditText(activity);
        root.addView(edit);
        // The panel is built in code, so onFinishInflate, which the inflater would call, is
        // invoked by hand before the panel is used.
        panel = new MessageView(activity);
        // as the LayoutInflater does when a host's layout holds the panel
        panel.onFinishInflate();
        // The panel starts hidden, and tests check that it stays GONE when nothing should show.
        panel.setVisibility(View.GONE);
        root.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Attaching after the panel is in the activity makes it follow the field's text from this
        // point on.
        panel.attach(edit);
        strip = (RecyclerView) panel.findViewById(R.id.preview_recyclerView);
    }

    private void type(String text) {
        edit.setText(text);
        // 500 ms of looper time lets the panel's delayed reaction to the text change run.
        shadowMainLooper().idleFor(Duration.ofMillis(500));
    }

    private TextView text(int id) {
        return (TextView) panel.findViewById(id);
    }

    /**
     * The title of each card in the strip, the footer's "More" last.
     */
    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.titleTv)).getText().toString());
        }
        return titles;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition, 20000);
    }

    private Callable<Boolean> cardsShown() {
        // Ready once the strip is visible and has laid out at least one card.
        return () -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() > 0;
    }

    private Callable<Boolean> shows(final int id, final String text) {
        return () -> text.equals(text(id).getText().toString());
    }

    @Test
    public void typedSearchShowsItsCardsAndATapGoesToTheHostWhenItTakesIt() throws Exception {
        final List<MsgItem> tapped = new ArrayList<>();
        panel.setOnItemClickListener(new MessageView.OnItemClickListener() {
            @Override
            public boolean onItemClicked(MsgItem msgItem) {
                tapped.add(msgItem);
                // Returning true reports that the host took the tap, so the panel must start no
                // activity.
                return true;
            }
        });

        type("news: mars");
        waitFor(cardsShown());

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(MARS_CARDS, cards());
        strip.getChildAt(0).performClick();
        assertEquals(MARS_CARDS.get(0), tapped.get(0).getName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyTextShowsNothingAndANoMatchOrUnknownKeyShowsTheNoResultText() throws Exception {
        String noResult = activity.getString(R.string.mc_no_search_result);
        // A query is set first so that clearing it is a real change the panel reacts to.
        edit.setText("news: mars");
        type("");
        // Twenty rounds of 100 ms looper time and 50 ms real sleep let any search started for the
        // earlier text finish before the panel is checked as hidden.
        for (int i = 0; i < 20; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, panel.getVisibility());
        // Text without the "key: query" form starts nothing, and the panel stays hidden.
        type("pizza please");
        assertEquals(View.GONE, panel.getVisibility());

        // A known key whose query matches nothing, like the unknown key below, ends with the
        // no-result text in loadingTv and the strip hidden.
        type("news: zzzqqq");
        waitFor(shows(R.id.loadingTv, noResult));
        assertEquals(View.GONE, strip.getVisibility());

        type("nokey: pizza");
        waitFor(shows(R.id.loadingTv, noResult));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void gifSearchShowsGifCards() throws Exception {
        type("gif: cats");
        waitFor(cardsShown());

        RecyclerView.ViewHolder first = strip.getChildViewHolder(strip.getChildAt(0));
        // A gif: query is expected to bind its cards with PreviewHolderGif.
        assertTrue(first instanceof PreviewHolderGif);
    }

    private String ghostLink(String text) throws Exception {
        final List<String> links = new ArrayList<>();
        // Both callbacks add an entry, so the wait ends on success or failure. On failure the null
        // entry fails the assert below.
        panel.sendGhostText(text, new MessageView.ResultCallBack() {
            @Override
            public void onSuccess(String input, String url) {
                links.add(url);
            }

            @Override
            public void onFailure(String input, String url) {
                links.add(null);
            }
        });
        waitFor(() -> !links.isEmpty());
        assertTrue(links.get(0), MCHelper.isGhostMessage(links.get(0)));
        return links.get(0);
    }

    @Test
    public void ghostTextComesBackAsALinkThatBoundCountsDownToExpired() throws Exception {
        // The bound ghost link shows its text. 11 s of looper time passes its 10 s countdown,
        // after which the text reads "Expired!".
        panel.bindResult(ghostLink("meet at noon"), true);
        waitFor(shows(R.id.preview_text, "meet at noon"));
        shadowMainLooper().idleFor(Duration.ofSeconds(11));

        assertEquals("Expired!", text(R.id.preview_text).getText().toString());
    }

    @Test
    public void aGhostBoundOverAnotherIsNotExpiredByTheFirstOnesCountdown() throws Exception {
        panel.bindResult(ghostLink("first note"), true);
        waitFor(shows(R.id.preview_text, "first note"));
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        panel.bindResult(ghostLink("second note"), true);
        waitFor(shows(R.id.preview_text, "second note"));
        // the first note's 10 s are over, the second's are not
        shadowMainLooper().idleFor(Duration.ofSeconds(6));

        // The second note still shows, so only the latest bind's countdown can expire the text.
        assertEquals("second note", text(R.id.preview_text).getText().toString());
    }

    @Test
    public void boundSearchShowsItsCardsUnlessResetDropsIt() throws Exception {
        panel.bindResult("news: mars", true);
        // A reset right after the bind must drop the pending answer. The wait ends once the parse
        // has stored the message, the 200 ms sleep and idle let its answer arrive, and the strip
        // must still be empty.
        panel.reset();
        // the parse saves its message before it answers
        waitFor(() -> DBO.getInstance().queryMessage("news: mars") != null);
        Thread.sleep(200);
        shadowMainLooper().idle();
        assertEquals(0, strip.getChildCount());

        // A fresh bind after the reset shows the cards again.
        panel.bindResult("news: mars", true);
        waitFor(cardsShown());
        assertEquals(MARS_CARDS, cards());
    }

    @Test
    public void uploadReturnsItsLink() throws Exception {
        // A small text file in the cache dir gives the upload a file Uri to read.
        File file = new File(activity.getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("a note".getBytes("UTF-8"));
        out.close();
        final List<String> answers = new ArrayList<>();
        Uri uri = Uri.fromFile(file);

        panel.uploadFile(uri, "text/plain", true, new MessageView.ResultCallBack() {
            @Override
            public void onSuccess(String input, String url) {
                answers.add(input);
                answers.add(url);
            }

            @Override
            public void onFailure(String input, String url) {
                answers.add(input);
                answers.add(null);
            }
        });
        waitFor(() -> !answers.isEmpty());

        // The callback echoes the Uri string as input and receives a ghost-message link as url.
        assertEquals(uri.toString(), answers.get(0));
        assertTrue(String.valueOf(answers.get(1)), MCHelper.isGhostMessage(answers.get(1)));
    }
}
