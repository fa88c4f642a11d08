/*
 * Adds the refresh header as the first header row when built, and reports one header fewer, so
 * callers count only the headers they added.
 */
package mobi.syvito.sdk.ui.more.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LuRecyclerViewAdapter whose first row is a refresh header (the pull-to-refresh view), before
 * the header views. getHeaderViewsCount() leaves that row out, so an item's position is its
 * adapter position minus the header views and one.
 */
public class LRecyclerViewAdapter extends LuRecyclerViewAdapter {

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, View refreshHeader) {
        super(innerAdapter);
        // Added in the constructor, so it stays ahead of every header added later. The parent's
        // shifts of inner changes use the full list size, which includes this row.
        super.addHeaderView(refreshHeader);
    }

    @Override
    public int getHeaderViewsCount() {
        return super.getHeaderViewsCount() - 1;
    }
}
