/*
 * Robolectric tests of the details screen. Every screen is opened through the intent that
 * MCHelper.showDetails starts: open() fires it on the application, takes that intent from the
 * application's shadow and builds the activity with it. The tests cover paging, web cards with
 * back navigation, favourites kept locally or on the server, swipe gestures, the image gallery,
 * the share dialog and the score label. setUp runs TestSupport.init before each test, and some
 * tests call it again with their own Configuration or after resetting the image loader. DBO,
 * UserHelper and ImageLoader are reached through getInstance or static calls, so each test sets up
 * the state it depends on.
 */
package mobi.syvito.sdk.ui.details;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.UserHelper;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.more.ImagesActivity;
import mobi.syvito.sdk.ui.more.ImagesView;
import mobi.syvito.sdk.ui.more.bean.ShareInfo;
import mobi.syvito.sdk.ui.more.share.ShareDialog;
import mobi.syvito.sdk.ui.more.share.ShareViewPager;
import mobi.syvito.sdk.ui.more.share.ViewPagerShareAdapter;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.ui.user.MCFavoritesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MCDetailsActivityTest {
    /**
     * showDetails is called on this application, so its shadow is where the started intent is
     * recorded.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.init();
        app = RuntimeEnvironment.getApplication();
    }

    static MsgItem item(String source, String name, String image) {
        // The URL and the forward message both come from the name, so the name "item0" gives the
        // forward message "pizza#item0", which the share test expects as the sent text. A null
        // image makes the card show the item's web page, as the web test relies on.
        MsgItem item = new MsgItem();
        item.setApiSource(source);
        item.setName(name);
        item.setUrl("https://www.api-host.example/page/" + name);
        item.setImageUrl(image);
        item.setForwardMessage("pizza#" + name);
        return item;
    }

    static List<MsgItem> items(int count) {
        // Builds count items named item0 to item(count-1), each with its own image URL; items(2)
        // holds item0 with 0.png and item1 with 1.png.
        List<MsgItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(item("yelp", "item" + i, "https://files.example/img/" + i + ".png"));
        }
        return items;
    }

    /**
     * Opens the screen with the intent MCHelper.showDetails starts.
     */
    ActivityController<MCDetailsActivity> open(List<MsgItem> items, int index) {
        // The assert fails the test when showDetails returns false. setup() takes the activity
        // through create, start and resume so that its views exist for the lookups.
        assertTrue(MCHelper.showDetails(app, items, index));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MCDetailsActivity.class, intent).setup();
    }

    static GalleryViewPager pager(MCDetailsActivity activity) {
        return (GalleryViewPager) activity.findViewById(R.id.galleryViewPager);
    }

    @Test
    public void opensAtTappedItemWithItsNeighbours() {
        MCDetailsActivity activity = open(items(4), 2).get();
        GalleryViewPager pager = pager(activity);
        // Pages are found by a tag equal to their position. With four items and the current page
        // at 2, positions 1 to 3 must all be built, which proves both neighbours of the tapped
        // page exist.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        for (int i = 1; i <= 3; i++) {
            View page = pager.findViewWithTag(i);
            assertEquals("item" + i, ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        }
        // the ad chain ends in MoPub's house ad, which brings up the ad box's close button
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAdClose).getVisibility());
    }

    @Test
    public void webItemLoadsItsUrlAndBackWalksItsHistoryFirst() {
        // no image: the card shows the item's page; it is reached by paging from the second card
        List<MsgItem> items = items(2);
        // With no image this item becomes the web card; it is appended as position 2 so it is a
        // neighbour of the page opened at 1.
        MsgItem web = item("news", "story", null);
        items.add(web);
        MCDetailsActivity activity = open(items, 1).get();
        // Moving to page 2 is what makes the web card current before its layout is inspected.
        pager(activity).setCurrentItem(2);
        View page = pager(activity).findViewWithTag(2);
        WebViewLayout webLayout = (WebViewLayout) page.findViewById(R.id.webLayout);
        assertEquals(View.VISIBLE, webLayout.getVisibility());
        // The WebView is the first child of the WebViewLayout, and the card's URL must be the last
        // one loaded into it.
        WebView webView = (WebView) webLayout.getChildAt(0);
        assertEquals(web.getUrl(), shadowOf(webView).getLastLoadedUrl());

        // a link followed inside the page
        shadowOf(webView).pushEntryToHistory(web.getUrl());
        shadowOf(webView).pushEntryToHistory("https://www.api-host.example/page/next");
        // With two history entries the first back press is taken by the web view, recorded as one
        // goBack, and the screen stays open. The second press finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localFavoriteSurvivesReopening() {
        List<MsgItem> items = items(3);
        ActivityController<MCDetailsActivity> first = open(items, 1);
        FavoriteView fav = (FavoriteView) first.get().findViewById(R.id.favoriteView);
        assertFalse(fav.isSelected());
        fav.performClick();
        // The click writes the favourite straight into DBO.
        assertTrue(DBO.getInstance().isFav(items.get(1)));
        // Destroying the first screen before reopening shows that the selected state is read back
        // from the database, not kept on the old view.
        first.pause().stop().destroy();

        // A second click on the reopened screen must clear both the view's state and the stored
        // favourite.
        FavoriteView again = (FavoriteView) open(items, 1).get().findViewById(R.id.favoriteView);
        assertTrue(again.isSelected());
        again.performClick();
        assertFalse(again.isSelected());
        assertFalse(DBO.getInstance().isFav(items.get(1)));
    }

    @Test
    public void swipeUpSharesAndSwipeDownCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MCDetailsActivity activity = open(items(3), 1).get();
        GalleryViewPager pager = pager(activity);
        // A negative dy moves the finger upward, which opens the share dialog; a positive dy moves
        // it downward, which closes the screen.
        swipe(pager, -300);
        // the share dialog is up; its back closes it and the pager comes back at the same page
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        swipe(pager, 300);
        assertTrue(activity.isFinishing());
    }

    static void swipe(View view, float dy) {
        // Sends DOWN at the view's centre, then five MOVE events 10 ms apart, each covering a
        // further fifth of dy, then UP at y + dy after 60 ms. For dy -300 on a 600-high view the
        // finger goes from 300 through 240, 180, 120, 60 to 0.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void cardWithImagesOpensTheGalleryWithEachImage() {
        List<MsgItem> items = items(1);
        // The two comma-separated URLs in "images", added to the item's own image, give the
        // gallery its three pages.
        items.get(0).getOptional().put("images", "https://files.example/img/b.png,https://files.example/img/c.png");
        MCDetailsActivity activity = open(items, 0).get();
        // Tapping card 0 must start ImagesActivity, and that intent is then used to build the
        // gallery.
        pager(activity).findViewWithTag(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), intent.getComponent().getClassName());
        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager images = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewPager);
        assertNotNull(images);
        assertEquals(3, images.getAdapter().getCount());

        // new images replace the pages on show, and a tap gives the new image's URL
        ImagesView view = (ImagesView) images.getParent();
        // A one-element array lets the lambda store the tapped URL.
        final String[] tapped = new String[1];
        view.setOnImagesItemClickListener(url -> tapped[0] = url);
        // One URL replaces the three pages, so child 0 must now be the new image.
        view.setUrls(java.util.Arrays.asList("https://files.example/img/d.png"));
        images.getChildAt(0).performClick();
        assertEquals("https://files.example/img/d.png", tapped[0]);
    }

    /**
     * Opens the share dialog of the item and picks WhatsApp, which is sent the image.
     */
    Intent shareToWhatsApp(List<MsgItem> items, int index) {
        // The share button's dialog is created through posted work, so the main looper is idled
        // before the latest dialog is fetched.
        MCDetailsActivity activity = open(items, index).get();
        activity.findViewById(R.id.btnShare).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v4.view.ViewPager targets = (android.support.v4.view.ViewPager) dialog.findViewById(R.id.viewPager);
        // 15 targets, 12 a page: two pages and a dot for each
        assertEquals(2, targets.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(R.id.points)).getChildCount());
        // sizing the pager again adds no page to it
        targets.measure(0, 0);
        // The child count must still be 2 after measuring again.
        assertEquals(2, targets.getChildCount());
        // The first page is a grid of 12 targets. The loop clicks the target whose ShareInfo name
        // matches, and any other entry is left alone.
        GridView grid = (GridView) targets.getChildAt(0);
        assertEquals(12, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            if ("WhatsApp".equals(((ShareInfo) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        // Picking a target finishes the details screen, and the send intent is read from that
        // activity's started intents.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anEmptyShareListShowsAnEmptyPager() {
        MCDetailsActivity activity = open(items(1), 0).get();
        // no targets: the dialog shows, and a share pager over the empty list measures 0 high
        new ShareDialog(activity, new ArrayList<ShareInfo>(), null).show();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShareViewPager pager = new ShareViewPager(activity);
        pager.setAdapter(new ViewPagerShareAdapter(activity, new ArrayList<ShareInfo>()));
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the empty adapter alone decides the
        // measured height of 0.
        pager.measure(0, 0);
        assertEquals(0, pager.getMeasuredHeight());
    }

    @Test
    public void sharePickSendsTheTextAndTheCachedImage() throws Exception {
        // the loader keeps its first disk cache folder: start it anew in this test's files
        ImageLoader.getInstance().destroy();
        TestSupport.init();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the target activity so the package manager can resolve the share target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
        List<MsgItem> items = items(2);
        // Only item0's image URL is cached, holding three bytes. item1's image is never cached,
        // which gives the text-only case later.
        ImageLoader.getInstance().getDiskCache().save(items.get(0).getImageUrl(), new ByteArrayInputStream(new byte[]{1, 2, 3}), null);

        Intent sent = shareToWhatsApp(items, 0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals("pizza#item0", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed over through the SDK's content provider authority rather than as a
        // file path.
        assertEquals("mobi.syvito.sdk.mcprovider", image.getAuthority());
        // the copy made beside the cached file
        File cached = ImageLoader.getInstance().getDiskCache().get(items.get(0).getImageUrl());
        assertEquals(cached.getAbsolutePath().hashCode() + ".png", image.getLastPathSegment());
        assertEquals(3, new File(cached.getParentFile(), image.getLastPathSegment()).length());

        // an image not in the cache: the text goes alone
        sent = shareToWhatsApp(items, 1);
        assertEquals("pizza#item1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void signedInFavoriteIsKeptOnTheServer() throws Exception {
        // A nanoTime suffix gives every run its own account name and email, so registering does
        // not clash with an earlier run.
        String name = "details" + System.nanoTime();
        UserHelper.UserResponse signedIn = UserHelper.register(name, "secret", name + "@example.com");
        // The response's error text is used as the failure message when registration fails.
        assertTrue(signedIn.error, signedIn.success);
        // The token is set before the screen opens, so the favourite button goes to the server
        // instead of DBO.
        UserHelper.setToken((String) signedIn.getData());
        List<MsgItem> items = items(2);

        ActivityController<MCDetailsActivity> first = open(items, 0);
        final FavoriteView fav = (FavoriteView) first.get().findViewById(R.id.favoriteView);
        // the server's answer to the first check lands in the cache
        TestSupport.waitFor(() -> UserHelper.getCache("pizza#item0") != null, 5000);
        assertFalse(fav.isSelected());
        // The click is answered asynchronously, so the test waits for the selected state instead
        // of asserting it straight away.
        fav.performClick();
        TestSupport.waitFor(fav::isSelected, 5000);
        // A freshly built favourites screen must list exactly the one server-side favourite,
        // item0.
        RecyclerView favourites = Robolectric.buildActivity(MCFavoritesActivity.class).setup().get().findViewById(R.id.recycler_view);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("item0", ((TextView) favourites.getChildAt(0).findViewById(R.id.title)).getText().toString());
        first.pause().stop().destroy();

        // reopened with no cache: the state comes from the server; a second tap removes it
        UserHelper.clearCache();
        final FavoriteView again = (FavoriteView) open(items, 0).get().findViewById(R.id.favoriteView);
        TestSupport.waitFor(again::isSelected, 5000);
        again.performClick();
        TestSupport.waitFor(() -> !again.isSelected(), 5000);
        // After the second tap, the server's list must be empty again.
        favourites = Robolectric.buildActivity(MCFavoritesActivity.class).setup().get().findViewById(R.id.recycler_view);
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void configuredScoreShowsAndFollowsAChange() {
        // The score is set before the screen opens, so the label must show it from the start.
        TestSupport.init(new Configuration.Builder().showScore(true).build());
        SyviTo.setScore(12);
        TextView score = (TextView) open(items(1), 0).get().findViewById(R.id.scoreTv);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("Score: 12", score.getText().toString());
        SyviTo.setScore(13);
        // The change is applied through the main looper, so idling it updates the label from 12 to
        // 13.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Score: 13", score.getText().toString());
    }
}
