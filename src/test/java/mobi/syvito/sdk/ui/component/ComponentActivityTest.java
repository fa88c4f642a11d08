package mobi.syvito.sdk.ui.component;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.syvito.sdk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks that ComponentActivity.open starts the screen with FLAG_ACTIVITY_NEW_TASK from an
 * Application context. It then runs the screen with every https connection pointed at a proxy that
 * is not there, so the priceline.db download fails. The test waits for the loading dialog to
 * close, expects the slow-network toast and requires that no priceline.db file is left behind. The
 * proxy properties are cleared in finally, so later tests in the same JVM connect normally.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentActivityTest {

    /**
     * The menu strip may sit outside an Activity, so the screen opens in a new task; when
     * priceline.db cannot be downloaded the screen says so.
     */
    @Test
    public void opensInANewTaskAndReportsAFailedDownload() throws Exception {
        TestSupport.init();
        Application app = RuntimeEnvironment.getApplication();
        ComponentActivity.open(app, "flights");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ComponentActivity.class.getName(), intent.getComponent().getClassName());
        // Starting an activity from a non-Activity context needs this flag, so the bit must be set
        // in the recorded intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the network is down: every https connection goes through a proxy that is not there
        System.setProperty("https.proxyHost", "127.0.0.1");
        // https.proxyHost and https.proxyPort are the standard JDK proxy settings for https
        // connections, so the download started during setup below goes to this address.
        System.setProperty("https.proxyPort", "9");
        try {
            ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
            // The dialog closing marks the end of the download attempt, so the toast and file
            // checks run only after it.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
            assertEquals("Network running slow. Please try again later!", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.getFileStreamPath("priceline.db").exists());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
