/*
 * Plain holder for the preview's image, colors, text sizes and theme flag, shared with item
 * holders.
 */
package mobi.syvito.sdk.ui.gomo;

public class MCViewAttrs {
    public int emptyImg;
    public int itemBackgroundColor;
    public int itemTitleColor;
    public int itemSubTitleColor;
    public float itemTitleSize;
    public float itemSubTitleSize;
    public boolean isLightTheme = false;
}
