/*
 * Describes one animated GIF and resolves URLs for its renditions. Each getter returns its stored
 * URL field unless Utils.isEmpty reports that field as empty. Otherwise it builds a URL from HOST,
 * the id and a fixed file-name suffix.
 */
package mobi.syvito.sdk.entity;

import mobi.syvito.sdk.util.Utils;

public class GifItem {
    private static final String HOST = "https://media.giphy.com/media/";
    private static final String SUFFIX_PREVIEW_GIF = "/giphy-preview.gif";
    private static final String SUFFIX_DOWNSIZED = "/giphy-downsized.gif";
    private static final String SUFFIX_DOWNSIZED_MEDIUM = "/giphy-downsized-medium.gif";
    private static final String SUFFIX_FIXED_HEIGHT_DOWNSAMPLED = "/200_d.gif";
    private static final String SUFFIX_FIXED_WIDTH_DOWNSAMPLED = "/200w_d.gif";

    /**
     * Fields are public and may be set directly. The fallback URLs use only id; title, rating and
     * type are not read by any method here.
     */
    public String id;
    public String title;
    public String previewGif;
    public String downSizedGif;
    public String downSizedMediumGif;
    public String fixWidthGif;
    public String fixHeightGif;
    public String rating;
    public String type;

    public String getDownSizedGif() {
        if (!Utils.isEmpty(downSizedGif)) {
            return downSizedGif;
        }
        return HOST + id + SUFFIX_DOWNSIZED;
    }

    public String getDownSizedMediumGif() {
        if (!Utils.isEmpty(downSizedMediumGif)) {
            return downSizedMediumGif;
        }
        return HOST + id + SUFFIX_DOWNSIZED_MEDIUM;
    }

    public String getFixHeightGif() {
        if (!Utils.isEmpty(fixHeightGif)) {
            return fixHeightGif;
        }
        // For id abc with fixHeightGif empty, this yields HOST followed by abc/200_d.gif. If id is
        // also null, string concatenation inserts the text null in its place.
        return HOST + id + SUFFIX_FIXED_HEIGHT_DOWNSAMPLED;
    }

    public String getFixWidthGif() {
        if (!Utils.isEmpty(fixWidthGif)) {
            return fixWidthGif;
        }
        return HOST + id + SUFFIX_FIXED_WIDTH_DOWNSAMPLED;
    }

    public String getPreviewGif() {
        if (!Utils.isEmpty(previewGif)) {
            return previewGif;
        }
        return HOST + id + SUFFIX_PREVIEW_GIF;
    }
}
