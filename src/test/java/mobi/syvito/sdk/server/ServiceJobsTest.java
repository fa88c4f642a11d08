/*
 * Tests BackgroundService's device activation, event upload and menu sync. The SDK starts the
 * service with intents that Robolectric only records. runStartedServices takes them one by one and
 * runs each on the test thread, so the service's effects are in place as soon as it returns.
 * Results are read back through SyviTo, DBO and a local broadcast.
 */
package mobi.syvito.sdk.server;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background service's activation, event upload and menu sync against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a distinct device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // lastRequestMenuTime is static; setting it to 0 stops an earlier test's value from
        // carrying over.
        TestSupport.setStatic("mobi.syvito.sdk.service.BackgroundService", "lastRequestMenuTime", 0L);
    }

    /**
     * Runs the service for each intent the SDK has started.
     */
    private void runStartedServices() {
        Intent intent;
        // getNextStartedService removes the intent it returns. The loop also runs intents that a
        // handled intent starts, until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // handleIntent runs the service's work synchronously on the test thread.
            Robolectric.buildIntentService(BackgroundService.class, intent).create().handleIntent();
        }
    }

    @Test
    public void initActivatesTheDeviceAndKeepsItsUserIdAndScore() {
        TestSupport.init();
        // The user id stays null until the activation intent has run.
        assertNull(SyviTo.getUserId());
        runStartedServices();
        assertNotNull(SyviTo.getUserId());
        assertEquals(0, SyviTo.getScore());
    }

    @Test
    public void trackedEventsAreUploadedAndRaiseTheScore() {
        TestSupport.init(new Configuration.Builder().trackAble(true).build());
        // Activation runs first, so the tracked events are sent with a user id.
        runStartedServices();
        BackgroundService.track(app, TrackEvent.createSearchEvent("news:mars"));
        BackgroundService.track(app, TrackEvent.createSearchEvent("yelp:pizza"));
        runStartedServices();
        assertTrue(SyviTo.getScore() > 0);
        // The upload succeeded, so the event queue is empty.
        assertTrue(DBO.getInstance().queryEvent().isEmpty());
    }

    @Test
    public void untrackedEventsStayQueuedWhenTheServerRefuses() {
        TestSupport.init(new Configuration.Builder().trackAble(true).build());
        // An id the server does not know replaces activation. The event stays queued with status 1
        // and the score stays 0.
        SyviTo.setUserId("nobody-knows-me");
        BackgroundService.track(app, TrackEvent.createSearchEvent("news:mars"));
        runStartedServices();
        ArrayList<TrackEvent> queued = DBO.getInstance().queryEvent();
        assertEquals(1, queued.size());
        assertEquals(1, queued.get(0).getStatus());
        assertEquals(0, SyviTo.getScore());
    }

    @Test
    public void remoteMenusAreSavedAndAnnounced() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before init, so the announcement cannot be sent before anyone
        // listens.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("syvito-menu-changed"));
        TestSupport.init(new Configuration.Builder().enableRemoteMenus(true).build());
        runStartedServices();

        // Waiting runs the main looper, which the broadcast may need in order to reach the
        // receiver.
        TestSupport.waitFor(() -> !broadcasts.isEmpty(), 5000);
        ArrayList<SearchMenu> menus = DBO.getInstance().queryMenus(false);
        // The saved list follows the server's order, with "yelp" first and titled "Yelp".
        assertEquals("yelp", menus.get(0).getMenuKey());
        assertEquals("Yelp", menus.get(0).getTitle());
        // After the sync, MC_MENU_LOCAL in shared preferences is greater than 0.
        assertTrue(SyviTo.getSharedPreferences().getInt("MC_MENU_LOCAL", 0) > 0);
    }
}
