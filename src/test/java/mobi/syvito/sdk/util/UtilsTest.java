/*
 * Robolectric tests that give the clipboard and image helpers what a host app would: a link clip,
 * file and content media Uris, and a large noise bitmap. All three use the one application from
 * RuntimeEnvironment for its clipboard, cache directory and content resolver, so no device is
 * needed.
 */
package mobi.syvito.sdk.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clipboard and image helpers, on what a host hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pasteReadsALinkClip() {
        ClipboardManager cbm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A raw-Uri clip holds a Uri and no text, so paste must return the Uri's string for such
        // an item.
        cbm.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/a")));
        assertEquals("https://example.com/a", ClipboardManagerUtil.paste(app));
    }

    @Test
    public void mediaUrisGiveTheirFiles() {
        // The file is never created, so the file-Uri case must not depend on the file existing.
        File photo = new File(app.getCacheDir(), "my photo.jpg");
        assertEquals(photo, ImageUtils.getFileFromMediaUri(app, Uri.fromFile(photo)));
        // a media query that finds no row
        Uri gone = Uri.parse("content://media/external/images/media/1");
        RoboCursor none = new RoboCursor();
        // The query on gone returns this cursor, which has a _data column and no rows, and that
        // must give null.
        none.setColumnNames(Collections.singletonList("_data"));
        none.setResults(new Object[0][]);
        shadowOf(app.getContentResolver()).setCursor(gone, none);
        assertNull(ImageUtils.getFileFromMediaUri(app, gone));
    }

    @Test
    public void aDetailedBitmapIsCompressedAsFarAsJpegGoes() {
        // random pixels stay above 100 KB even at JPEG quality 0
        Bitmap noise = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[2000 * 2000];
        // A fixed seed makes the same image, and so the same compressed size, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // The OR sets the alpha byte, so every pixel is opaque.
            pixels[i] = random.nextInt() | 0xff000000;
        }
        noise.setPixels(pixels, 0, 2000, 0, 0, 2000, 2000);
        assertNotNull(ImageUtils.compressImage(noise));
    }
}
