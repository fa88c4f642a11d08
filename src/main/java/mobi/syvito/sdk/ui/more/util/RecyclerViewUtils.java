/*
 * Maps a holder's layout position to a data index for LRecyclerViewAdapter and leaves other
 * adapters' positions unchanged.
 */
package mobi.syvito.sdk.ui.more.util;

import android.support.v7.widget.RecyclerView;

import mobi.syvito.sdk.ui.more.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {

	/**
	 * 返回实际的position(去除headview)
	 *
	 * @param recyclerView
	 * @param holder
	 * @return
	 */
	public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof LRecyclerViewAdapter) {
			LRecyclerViewAdapter lRecyclerViewAdapter = (LRecyclerViewAdapter) adapter;
			if (lRecyclerViewAdapter.getHeaderViewsCount() > 0) {
				// Removes the headers plus one more slot, so 1 header and layout position 5 give
				// 3.
				return holder.getLayoutPosition() - (lRecyclerViewAdapter.getHeaderViewsCount() +1);
			}
		}
		return holder.getLayoutPosition();
	}
}
