package mobi.syvito.sdk;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobi.syvito.sdk.entity.Configuration;

/**
 * Starts the SDK as a host app does, with a fresh database for each test, and waits for answers
 * that the SDK posts back to the main thread.
 */
public class TestSupport {

    public static void init(Configuration configuration) {
        for (String holder : new String[]{"mobi.syvito.sdk.db.DBO", "mobi.syvito.sdk.business.Apis"}) {
            setStatic(holder, "mInstance", null);
        }
        SyviTo.init(RuntimeEnvironment.getApplication(), "key1", "key2", "app", configuration);
    }

    public static void init() {
        init(new Configuration.Builder().build());
    }

    public static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most the given time.
     */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    public static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
