/*
 * Splits the share list into pages of up to mPageSize items, and each page is an inflated GridView
 * backed by a sublist of the shared list. getCount recomputes the page count on every call, stores
 * it for instantiateItem and reports it to the listener. Item clicks on any page go to that same
 * listener as the clicked ShareInfo.
 */
package mobi.syvito.sdk.ui.more.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.more.bean.ShareInfo;

public class ViewPagerShareAdapter extends PagerAdapter {

	/**
	 * Items per page; ShareViewPager also reads this value through getPageSize when it measures.
	 */
	private int mPageSize = 12;
	private List<ShareInfo> mShareInfos;
	private ViewPagerShareListener mViewPagerShareListener;
	private int mPageCount;
	private Context mContext;

	public ViewPagerShareAdapter(Context context, List<ShareInfo> shareInfos) {
		this.mContext = context;
		mShareInfos = shareInfos;
	}

	@Override
	public int getCount() {
		// Ceiling division: 24 items give 24 % 12 == 0, so 2 pages. The listener hears the count
		// on every call, and these calls may repeat.
		mPageCount = mShareInfos.size() % mPageSize == 0 ? mShareInfos.size() / mPageSize : mShareInfos.size() / mPageSize + 1;
		if (mViewPagerShareListener != null) {
			mViewPagerShareListener.getPageCount(mPageCount);
		}
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view as its key, so identity is the match.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext,R.layout.item_dialog_share, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		int pageNumber = position +1;
		List<ShareInfo> shareInfos;
		// mPageCount is only set in getCount, which ViewPager calls before creating items. The
		// last page takes the remainder: with 25 items, page 3 holds only item 24. With no items
		// the count is 0 and page 0, which ShareViewPager still measures, is empty.
		if (pageNumber >= mPageCount) {
			shareInfos = mShareInfos.subList(position * mPageSize, mShareInfos.size());
			GridViewShareAdapter gridViewAdapter = new GridViewShareAdapter(mContext, shareInfos);
			gridView.setAdapter(gridViewAdapter);
		} else {
			// Full pages take exactly mPageSize items, so page 0 of 25 gets indices 0 to 11.
			// subList is a view of mShareInfos, so that list must not be structurally changed
			// while pages are shown.
			shareInfos = mShareInfos.subList(position * mPageSize, pageNumber * mPageSize);
			GridViewShareAdapter gridViewAdapter = new GridViewShareAdapter(mContext, shareInfos);
			gridView.setAdapter(gridViewAdapter);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is within the page's sublist, and getItemAtPosition reads from
				// that page's adapter, so no page offset is needed. The cast expects that adapter
				// to return ShareInfo items.
				ShareInfo shareInfo = (ShareInfo) parent.getItemAtPosition(position);
				if (mViewPagerShareListener != null) {
					mViewPagerShareListener.itemClick(shareInfo);
				}
			}
		});
		container.addView(view);
		return view;
	}


	public void setViewPagerShareListener(ViewPagerShareListener viewPagerShareListener) {
		this.mViewPagerShareListener = viewPagerShareListener;
	}

	public interface ViewPagerShareListener {
		void itemClick(ShareInfo shareInfo);
		void getPageCount(int pagerCount);
	}


	public int getPageSize() {
		return mPageSize;
	}
}
