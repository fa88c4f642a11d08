/*
 * Robolectric tests of the news widget. They cover NewsWidgets as provider, UpdateService loading
 * the news, NewsComponent's background loop that flips pages, the config screen, and a status
 * value read through a content provider. setUp clears NewsComponent's instance, its page index and
 * the cached items so each test starts empty, and tearDown interrupts the loop thread so it does
 * not keep running into later tests. The first test binds two widgets and runs the update, then
 * checks pages, links, status, one loop tick and rotation rebuilds. The second covers an empty
 * widget's refresh path and the config screen's result.
 */
package mobi.syvito.sdk.ui.widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.SearchCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsWidgetsTest.PartialUpdates.class)
public class NewsWidgetsTest {

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.init();
        SearchCache.clear();
        // The instance and the page index are static, so without this reset a previous test's loop
        // state would carry over.
        TestSupport.setStatic(NewsComponent.class.getName(), "mInstance", null);
        TestSupport.setStatic(NewsComponent.class.getName(), "index", 0);
        NewsWidgets.items = null;
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        stopLoop();
    }

    @Test
    public void placedWidgetsShowTheNewsOpenTheirLinksFlipOnTheNextTickAndTheStatusFollows() throws Exception {
        // Status reads 0 before any widget is placed.
        assertEquals(0, status());

        // The host binds a new widget id, then the system asks the provider to update it.
        ComponentName provider = new ComponentName(app, NewsWidgets.class);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        shadowManager.addInstalledProvider(info);
        manager.bindAppWidgetIdIfAllowed(7, provider);
        manager.bindAppWidgetIdIfAllowed(8, provider); // a second widget
        // The update broadcast names the provider explicitly and lists both ids, as the system
        // sends it, and idling delivers it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7, 8}));
        ShadowLooper.shadowMainLooper().idle();

        Intent service;
        // Started services are taken in order until UpdateService turns up, skipping services
        // started earlier.
        do {
            service = shadowOf(app).getNextStartedService(); // SyviTo.init started one before
        } while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
        // The service is built from the exact intent the provider sent and is given one start
        // command.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

        final ViewFlipper[] flipper = new ViewFlipper[2];
        // Polls for up to 20 s until both widgets' views exist and their flippers have pages,
        // since loading runs off the main thread. The flippers are kept for the rest of the test.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < 2; i++) {
                View view = shadowManager.getViewFor(7 + i);
                flipper[i] = view == null ? null : (ViewFlipper) view.findViewById(R.id.viewFlipper);
            }
            return flipper[0] != null && flipper[0].getChildCount() > 0
                    && flipper[1] != null && flipper[1].getChildCount() > 0;
        }, 20000);
        assertEquals(4, flipper[0].getChildCount()); // the server's four news items, first page
        View first = flipper[0].getCurrentView();
        assertEquals("Rover finds signs of an ancient lake bed on Mars", text(first, R.id.tvTitle));
        assertEquals("Scientists say the layered rocks photographed by the rover formed at the bottom"
                + " of a lake on Mars billions of years ago.", text(first, R.id.tvContent));
        // A tap on a page's content starts ACTION_VIEW on that item's link through the
        // application.
        first.findViewById(R.id.itemContentView).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.api-host.example/item/news-1", tap.getDataString());
        // the second widget's pages open their links as well
        flipper[1].getChildAt(1).findViewById(R.id.itemContentView).performClick();
        assertEquals("https://www.api-host.example/item/news-2", shadowOf(app).getNextStartedActivity().getDataString());
        // Status is expected to become 1 once the widgets show news.
        TestSupport.waitFor(() -> status() == 1, 5000);

        // The loop's next tick: stop the sleeping loop and let it run again.
        stopLoop();
        // stopLoop ended the sleeping loop, and startTask starts a new one whose first tick flips
        // the widgets to page 1.
        NewsComponent.getInstance(app).startTask();
        TestSupport.waitFor(() -> flipper[0].getDisplayedChild() == 1, 5000);
        assertEquals("Mars sample return mission gets a new timeline", text(flipper[0].getCurrentView(), R.id.tvTitle));

        // a flip keeps what each widget was given: rebuilt on a rotation, its pages are all there
        NewsWidgets.swipe(app, manager, 8);
        for (int id = 7; id <= 8; id++) {
            shadowManager.reconstructWidgetViewAsIfPhoneWasRotated(id);
            assertEquals(4, ((ViewFlipper) shadowManager.getViewFor(id).findViewById(R.id.viewFlipper)).getChildCount());
        }
    }

    /** What a launcher does with a partial update: it applies the actions to the widget shown. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Applies the partial actions onto the view already shown for that id, so flips reach
            // the same views the test holds.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    public void aWidgetWithoutNewsOffersRefreshWhichStartsTheUpdate() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, NewsWidgets.class);
        shadowOf(manager).addInstalledProvider(info);
        manager.bindAppWidgetIdIfAllowed(9, info.provider);
        // With no items and no load running, the widget should show its refresh control.
        NewsWidgets.simpleUpdate(app, manager, 9); // no items, no load running

        View refresh = shadowOf(manager).getViewFor(9).findViewById(R.id.tvRefresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // Clearing started services first makes sure the service checked below is the one the
        // config screen starts.
        shadowOf(app).clearStartedServices();
        // The refresh tap started the config screen, and building it from that intent must start
        // UpdateService.
        Robolectric.buildActivity(NewsAppWidgetConfigActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // a host placing the widget opens the screen with its id, and keeps the widget on OK
        Activity placed = Robolectric.buildActivity(NewsAppWidgetConfigActivity.class, new Intent(app, NewsAppWidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9)).setup().get();
        // Opened with a widget id, the screen finishes with RESULT_OK and hands the same id back.
        assertEquals(Activity.RESULT_OK, shadowOf(placed).getResultCode());
        assertEquals(9, shadowOf(placed).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int status() {
        // Reads the provider's status row and returns the first row's "_value" column as an int.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://float.syvito.mobi/status"),
                null, null, null, null);
        cursor.moveToFirst();
        int value = cursor.getInt(cursor.getColumnIndex("_value"));
        cursor.close();
        return value;
    }

    /** Interrupts the loop's 15 s sleep, which ends it, and waits for its thread. */
    private static void stopLoop() throws InterruptedException {
        // Scans every live thread's stack for a NewsComponent.run frame. Each such thread is
        // interrupted and then joined for up to 10 s. The break leaves only that thread's frame
        // loop, so other loop threads are still found.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(NewsComponent.class.getName())
                        && frame.getMethodName().equals("run")) {
                    thread.interrupt();
                    thread.join(10000);
                    break;
                }
            }
        }
    }
}
