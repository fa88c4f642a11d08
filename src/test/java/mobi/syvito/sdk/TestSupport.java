/*
 * Prepares the SDK for a Robolectric test the way a host app would and lets tests wait for
 * callbacks. init clears the static DBO and Apis instances by reflection, resets the image loader
 * and then calls SyviTo.init, so it must run before any SDK use in a test. waitFor runs the main
 * looper until a condition holds, and await pairs it with a callback that captures the first
 * answer.
 */
package mobi.syvito.sdk;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.MCResponse;

/**
 * Starts the SDK as a host app does, with a fresh database for each test, and waits for answers
 * that the SDK posts back to the main thread.
 */
public class TestSupport {

    public static void init(Configuration configuration) {
        for (String holder : new String[]{"mobi.syvito.sdk.db.DBO", "mobi.syvito.sdk.business.Apis"}) {
            // Setting mInstance to null makes the next getInstance build a new object against the
            // current test's application.
            setStatic(holder, "mInstance", null);
        }
        // the image loader keeps its first configuration, whose disk cache is in an old test's folder
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // The same fixed keys and app name are passed in every test; ServiceJobsTest shows that
        // null keys lead to refused requests.
        SyviTo.init(RuntimeEnvironment.getApplication(), "key1", "key2", "app", configuration);
    }

    public static void init() {
        init(new Configuration.Builder().build());
    }

    public static void setStatic(String className, String field, Object value) {
        try {
            // getDeclaredField finds only fields declared in that class itself. A missing class or
            // field, or a failed write, becomes an IllegalStateException that fails the test.
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            // The target is null because the field is static.
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most the given time.
     */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline uses wall-clock time, so a 5000 ms limit is measured from this call.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // The condition is tested before the deadline, so even a limit of 0 checks it once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs tasks posted to the main looper, which is how callbacks from worker
            // threads get delivered. The sleep gives those threads time to post.
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        // A final idle runs tasks posted together with the one that met the condition.
        ShadowLooper.shadowMainLooper().idle();
    }

    public static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Starts a request with a callback and returns what it answers on the main thread.
     */
    public static MCResponse await(Consumer<Callback> start) throws Exception {
        final AtomicReference<MCResponse> answer = new AtomicReference<>();
        start.accept(new Callback() {
            @Override
            public void onResult(MCResponse response) {
                // Only the latest answer is kept, and waiting stops at the first non-null one; a
                // request that answers null runs into the 20-second limit.
                answer.set(response);
            }
        });
        waitFor(() -> answer.get() != null, 20000);
        return answer.get();
    }
}
