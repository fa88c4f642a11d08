/*
 * Shows images loaded by Universal Image Loader, preferring an animated GifDrawable. It recovers
 * the image's uri from the view's loading key, looks the original file up in the disk cache and
 * tries to decode it as a GIF. On any miss it falls back to the bitmap it was handed.
 */
package mobi.syvito.sdk.image.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;

import mobi.syvito.sdk.image.gif.GifDrawable;

/**
 * Shows a GIF with all its frames, read from the disk cache; a still image, or a GIF that cannot
 * be read, is shown as the decoded bitmap.
 */
public class GifDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        GifDrawable gif = null;
        // While the task runs the view is keyed by "uri_WxH".
        String key = ImageLoader.getInstance().getLoadingUriForView(imageAware);
        // Cutting at the last '_' keeps underscores inside the uri: "a_b.gif_120x80" gives
        // "a_b.gif". An index of 0 would leave an empty uri, so that case is skipped.
        if (key != null && key.lastIndexOf('_') > 0) {
            File file = ImageLoader.getInstance().getDiskCache().get(key.substring(0, key.lastIndexOf('_')));
            if (file != null && file.exists()) {
                gif = GifDrawable.decode(file);
            }
        }
        if (gif != null) {
            imageAware.setImageDrawable(gif);
        } else {
            imageAware.setImageBitmap(bitmap);
        }
    }
}
