/*
 * Drives ExampleHostActivity end to end under Robolectric. A custom runner turns on native
 * graphics when the matching library is on the classpath. The single test grants location
 * permissions, types text one character at a time, and pumps the main looper until the panel stops
 * searching or 20 s pass. It then prints the panel's texts and cards. The screenshot step reads
 * the same system property the runner set, so it draws only when native graphics were chosen.
 */
package example;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host under Robolectric, types -Dexample.text into its field, waits for the
 * panel and prints what it shows. Where Robolectric's native graphics run on this machine, it also
 * saves a screenshot (-Dexample.png, default target/example-host.png). Run it with the stub server:
 * bash stubs/server/with-server.sh mvn -B -q test -Dtest=ExampleHostRun -Dexample.text="yelp: pizza"
 */
@RunWith(ExampleHostRun.Runner.class)
public class ExampleHostRun {

    /**
     * Picks native graphics only where Robolectric ships its native runtime.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // Builds the classpath path of the native runtime for this OS and CPU. Java reports
            // 64-bit Intel as "amd64", which the resource folders name "x86_64", so on Linux amd64
            // the lookup is /native/linux/x86_64/librobolectric-nativeruntime.so. Any OS that is
            // neither Linux nor Mac is treated as Windows.
            String os = System.getProperty("os.name").toLowerCase();
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            String lib = os.contains("linux") ? "linux/" + arch + "/librobolectric-nativeruntime.so"
                    : os.contains("mac") ? "mac/" + arch + "/librobolectric-nativeruntime.dylib"
                    : "windows/" + arch + "/robolectric-nativeruntime.dll";
            // The static block runs once when the runner class loads, before any runner exists, so
            // the property is in place before tests start; when the library is absent the default
            // graphics mode stays.
            if (Runner.class.getResource("/native/" + lib) != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void run() throws Exception {
        String text = System.getProperty("example.text", "yelp: pizza");
        Application app = RuntimeEnvironment.getApplication();
        // the host app holds the location permission a nearby search needs
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        ExampleHostActivity activity = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // Appending one character at a time, with 50 ms of main-looper time after each, lets
        // whatever watches the field react to every keystroke as it would to typing, rather than
        // to a single paste.
        for (char c : text.toCharArray()) {
            activity.editText.getText().append(c);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
        }

        View panel = activity.messageView;
        TextView loading = (TextView) panel.findViewById(R.id.loadingTv);
        RecyclerView strip = (RecyclerView) panel.findViewById(R.id.preview_recyclerView);
        // Waits at most 20 s of wall time. Each pass advances the looper 100 ms, then sleeps 20 ms
        // so pool threads can finish and post their results. The loop ends once the panel is gone
        // or the loading label no longer shows the loading tip, meaning the search has ended
        // either way.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            boolean searching = loading.getVisibility() == View.VISIBLE
                    && loading.getText().toString().equals(activity.getString(R.string.mc_loading_tips));
            if (panel.getVisibility() == View.GONE || !searching) {
                break;
            }
            Thread.sleep(20);
        }
        // a moment for the images of the cards
        for (int i = 0; i < 20; i++) {
            // Twenty passes of 100 ms looper time plus a 50 ms sleep give about one second of real
            // time for card images to arrive.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        System.out.println("typed: " + text);
        if (panel.getVisibility() != View.VISIBLE) {
            System.out.println("panel: hidden");
        } else {
            // Only visible labels are printed, so a hidden loading label or an invisible preview
            // text leaves no line.
            for (int id : new int[]{R.id.preview_text, R.id.loadingTv}) {
                TextView tv = (TextView) panel.findViewById(id);
                if (tv.getVisibility() == View.VISIBLE) {
                    System.out.println("panel text: " + tv.getText());
                }
            }
            if (panel.findViewById(R.id.preview_img).getVisibility() == View.VISIBLE) {
                System.out.println("panel image shown");
            }
            if (strip.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < strip.getChildCount(); i++) {
                    List<String> texts = new ArrayList<>();
                    collectTexts(strip.getChildAt(i), texts);
                    // A card whose visible subtree holds no non-empty text is reported as
                    // "(image)".
                    System.out.println("card " + (i + 1) + ": " + (texts.isEmpty() ? "(image)" : String.join(" | ", texts)));
                }
            }
        }
        screenshot(activity.getWindow().getDecorView());
    }

    /**
     * Collects non-empty texts depth-first from visible views only. An invisible or gone view
     * hides its whole subtree, and a view that is neither TextView nor ViewGroup adds nothing.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) {
                out.add(t.toString());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(View root) {
        // Reads the property the runner's static block set, so drawing is attempted only where
        // native graphics were found.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("screenshot: no native graphics on this machine");
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Fills white first so transparent parts of the window do not come out transparent in
            // the PNG.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            File file = new File(System.getProperty("example.png", "target/example-host.png"));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } catch (Throwable t) {
            // Any failure, including errors thrown by native drawing, is caught and printed so the
            // run still completes its output.
            System.out.println("screenshot: not drawn (" + t + ")");
        }
    }
}
