package mobi.syvito.sdk.ui.more.share;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

public class ShareViewPager extends ViewPager {
	public ShareViewPager(Context context) {
		super(context);
	}

	public ShareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Height is pageSize * gridHeight / numColumns. For example, a grid measured at 200px with
	 * page size 12 and 4 columns gives 12 * 200 / 4 = 600px. The adapter must be a
	 * ViewPagerShareAdapter whose pages are GridViews.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;

		int currentItem = getCurrentItem();
		// The page is built in a container of its own, so measuring adds no child to the pager.
		// Without an adapter (ShareDialog with an empty list) the height stays 0.
		GridView view = getAdapter() == null ? null : (GridView) getAdapter().instantiateItem(new FrameLayout(getContext()), currentItem);
		if (view != null) {
			// An UNSPECIFIED height lets the grid report its full content height.
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
			height = ((ViewPagerShareAdapter) getAdapter()).getPageSize()*height/view.getNumColumns();
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
