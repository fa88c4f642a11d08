/*
 * Static helpers that add, remove and re-index header and footer views. They act only when the
 * RecyclerView's adapter is a LuRecyclerViewAdapter. With any other adapter, or with none, the
 * view methods do nothing and the position methods return the holder's raw position.
 */
package mobi.syvito.sdk.ui.more.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobi.syvito.sdk.ui.more.recyclerview.LuRecyclerViewAdapter;

public class LuRecyclerViewUtils {
	/**
	 * 设置顶部View
	 * @param recyclerView
	 * @param headerView
	 */
	@Deprecated
	public static void setHeaderView(RecyclerView recyclerView, View headerView){
		// Adds the header without removing any existing one. setFooterView, by contrast, replaces
		// the footer.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			headerAndFooterRecyclerViewAdapter.addHeaderView(headerView);
		}
	}

	/**
	 * 移除顶部View
	 * @param recyclerView
	 */
	public static void removeHeaderView(RecyclerView recyclerView){
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			if (headerAndFooterRecyclerViewAdapter.getHeaderViewsCount() > 0) {
				// Removes only the view that getHeaderView returns, and only when the count shows
				// at least one header.
				headerAndFooterRecyclerViewAdapter.removeHeaderView(headerAndFooterRecyclerViewAdapter.getHeaderView());
			}
		}
	}


	/**
	 * 设置底部View
	 * @param recyclerView
	 * @param footerView
	 */
	@Deprecated
	public static void setFooterView(RecyclerView recyclerView, View footerView){
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			// Clearing first keeps a single footer, so calling this twice leaves only the second
			// view.
			if (headerAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
				headerAndFooterRecyclerViewAdapter.removeFooterView();
			}
			headerAndFooterRecyclerViewAdapter.addFooterView(footerView);
		}
	}

	/**
	 * 移除底部View
	 * @param recyclerView
	 */
	public static void removeFooterView(RecyclerView recyclerView){
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			if (headerAndFooterRecyclerViewAdapter.getFooterViewsCount() > 0) {
				headerAndFooterRecyclerViewAdapter.removeFooterView();
			}
		}
	}

	/**
	 * 返回实际的position(去除headview)
	 * @param viewHolder
	 * @return
	 */
	public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			if (headerAndFooterRecyclerViewAdapter.getHeaderViewsCount() > 0) {
				// Strips the header offset, so with 1 header a holder at adapter position 3 maps
				// to data index 2. RecyclerView.NO_POSITION (-1) is shifted as well and becomes -2
				// with one header. Footers need no adjustment here.
				return viewHolder.getAdapterPosition() - headerAndFooterRecyclerViewAdapter.getHeaderViewsCount();
			}
		}
		return viewHolder.getAdapterPosition();
	}

	/**
	 * 返回实际的position(去除headview)
	 * @param viewHolder
	 * @return
	 */
	public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter != null && adapter instanceof LuRecyclerViewAdapter) {
			LuRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = (LuRecyclerViewAdapter)adapter;
			if (headerAndFooterRecyclerViewAdapter.getHeaderViewsCount() > 0) {
				// Uses the same offset as getAdapterPosition, but starts from the position in the
				// last layout pass. That position can differ from the adapter position while
				// changes are pending.
				return viewHolder.getLayoutPosition() - headerAndFooterRecyclerViewAdapter.getHeaderViewsCount();
			}
		}
		return viewHolder.getLayoutPosition();
	}

}
