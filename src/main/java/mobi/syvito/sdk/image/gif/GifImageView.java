/*
 * Plays GifDrawables only while the view is in a window. It starts one when it is set on an
 * attached view or when the view attaches, and stops it on detach, so no frame steps are posted
 * for a view that is off screen.
 */
package mobi.syvito.sdk.image.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows GIFs: it plays a {@link GifDrawable} while attached to a window.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        // Stops the outgoing animation, which would otherwise stay running; setting the same
        // drawable again leaves it playing.
        if (old instanceof Animatable && old != drawable) {
            ((Animatable) old).stop();
        }
        super.setImageDrawable(drawable);
        if (drawable instanceof GifDrawable && isAttachedToWindow()) {
            ((GifDrawable) drawable).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).stop();
        }
        super.onDetachedFromWindow();
    }
}
