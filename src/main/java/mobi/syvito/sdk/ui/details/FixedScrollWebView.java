/*
 * A WebView meant for use inside a scrolling parent. While a drag moves, it asks the parent not to
 * intercept when the page can still scroll that way or when the drag is clearly sideways. It lifts
 * that request on up or cancel.
 */
package mobi.syvito.sdk.ui.details;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class FixedScrollWebView extends WebView {
	private int mTouchSlop;
	private float downX, downY;

	public FixedScrollWebView(Context context) {
		this(context, null);
	}

	public FixedScrollWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FixedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * A positive diff means the finger moved down, which scrolls toward the top. For downward
	 * scrolling, scaled content of 1000 × 1.5 = 1500 with height 800 and scrollY 700 leaves 0 px,
	 * which is not more than 1, so the parent may take the drag.
	 */
	private boolean canScroll(float diff) {
		if (diff > 0) {// scroll up
			return getScrollY() > 0;
		} else {// scroll down
			return getContentHeight() * getScale() - (getHeight() + getScrollY()) > 1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = Math.abs(event.getX() - downX), moveY = event.getY() - downY;
				// A drag counts as vertical when |dy| is more than twice dx: dx 10 and dy 30 give
				// 15 > 10.
				boolean vertical = Math.abs(moveY) * 0.5f > moveX;
				if (vertical && Math.abs(moveY) > mTouchSlop) {
					requestDisallowInterceptTouchEvent(canScroll(moveY));
				} else if (moveX > mTouchSlop) {
					requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				requestDisallowInterceptTouchEvent(false);
				break;
		}
		return super.onTouchEvent(event);
	}

}
