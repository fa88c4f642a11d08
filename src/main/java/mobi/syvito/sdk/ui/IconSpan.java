/*
 * Draws its drawable at the span's x, centred vertically between the line's top and bottom instead
 * of sitting on the baseline.
 */
package mobi.syvito.sdk.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a menu icon in place of its key, centred on the text line.
 */
public class IconSpan extends ImageSpan {

    public IconSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // For a 40 px line at top 0 with a 24 px icon the offset is 8. save and restore keep the
        // translation from reaching later drawing.
        int transY = top + (bottom - top - d.getBounds().height()) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
