/*
 * Builds the gallery view in code, then splits the "images" extra into the URL list that view
 * shows. Without the extra the view stays empty.
 */
package mobi.syvito.sdk.ui.more;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Full-screen gallery of the comma-joined image URLs in the "images" extra, one image a page.
 */
public class ImagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagesView imagesView = new ImagesView(this);
        setContentView(imagesView);
        String images = getIntent().getStringExtra("images");
        if (images != null) {
            // Every comma splits: "a,b" gives two pages, and "a,,b" gives three with an empty
            // middle one.
            imagesView.setUrls(Arrays.asList(images.split(",")));
        }
    }
}
