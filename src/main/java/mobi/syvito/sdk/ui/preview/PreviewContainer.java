/*
 * A frame that looks at touches before its children do and hides its first child on a downward
 * swipe. It records where a touch starts and, on each move, takes over the gesture once the drag
 * is far enough down and mostly vertical.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PreviewContainer extends FrameLayout {

    private float downX;
    private float downY;

    public PreviewContainer(Context context) {
        super(context);
    }

    public PreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreviewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN stores the start point that every later move is measured against.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float upX = ev.getX();
                float upY = ev.getY();
                float xOffset = upX - downX;
                float yOffset = upY - downY;
                // a mostly vertical swipe down hides the preview
                if (Math.abs(yOffset) > Math.abs(xOffset * 2) && yOffset > 150) {
                    View child = getChildAt(0);
                    child.setVisibility(View.GONE);

                    // Returning true takes the rest of the gesture away from the children.
                    return true;
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
