/*
 * Pages horizontally like a ViewPager and also detects vertical swipes. dispatchTouchEvent watches
 * every gesture and flags it vertical, onInterceptTouchEvent then takes its remaining events from
 * the page, and onTouchEvent reports the swipe on lift if it travelled far enough. setNarrowFactor
 * installs a page transformer for the shrink effect.
 */
package mobi.syvito.sdk.ui.details;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The details pager. Pages beside the current one are shrunk by the narrow factor, and a vertical
 * swipe over a page is reported to the SwipeListener with the current position instead of paging.
 */
public class GalleryViewPager extends ViewPager {

    public interface SwipeListener {
        void onSwipeUp(int position);

        void onSwipeDown(int position);
    }

    private SwipeListener mSwipeListener;
    /**
     * 1 means no shrinking until setNarrowFactor is called.
     */
    private float mNarrowFactor = 1f;
    private int mTouchSlop;
    private int mMinSwipe;
    private float downX, downY;
    /**
     * Set once a gesture has moved more than the slop, mostly vertically. The pager then keeps the
     * gesture for itself and reports it when the finger lifts.
     */
    private boolean mVerticalDrag;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A swipe must travel at least 60dp to count.
        mMinSwipe = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * factor is the scale of a page one full page away from the centre, for example 0.9; the
     * current page keeps its full size.
     */
    public void setNarrowFactor(float factor) {
        mNarrowFactor = factor;
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Beyond one page away the scale stays at the factor; with 0.9, position 0.5 gives
                // 0.95.
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - (1f - mNarrowFactor) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a fresh origin and counts as horizontal until shown
                // otherwise.
                downX = ev.getX();
                downY = ev.getY();
                mVerticalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
                // Vertical when the vertical part is more than twice the horizontal part, the
                // same rule FixedScrollWebView uses.
                if (!mVerticalDrag && dy > mTouchSlop && dy * 0.5f > dx) {
                    // Stays set until the finger lifts or the gesture is cancelled; for example 30
                    // px down and 10 px across qualifies when the slop is below 30 px.
                    mVerticalDrag = true;
                }
                break;
        }
        // Every event still goes on to super, so the pager and its pages keep receiving the
        // gesture.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mVerticalDrag) {
            // Intercepting sends the gesture's later events to onTouchEvent and cancels them for
            // the child.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mVerticalDrag) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mVerticalDrag = false;
            // Measured from the down point, not from where the drag turned vertical.
            float dy = ev.getY() - downY;
            if (mSwipeListener != null && Math.abs(dy) >= mMinSwipe) {
                // Screen y grows downward, so a negative dy is an upward swipe.
                if (dy < 0) {
                    mSwipeListener.onSwipeUp(getCurrentItem());
                } else {
                    mSwipeListener.onSwipeDown(getCurrentItem());
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mVerticalDrag = false;
        }
        // Every event of a vertical drag is consumed, so the pager does not page during it.
        return true;
    }
}
