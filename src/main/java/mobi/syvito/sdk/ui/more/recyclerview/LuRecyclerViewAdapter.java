/*
 * Lays out adapter positions as headers, then the inner rows, then footers, and maps each position
 * to a view type, holder and inner position in that order. Header and footer views sit in lists
 * parallel to their type lists. Every add or remove refreshes the whole list. An observer on the
 * inner adapter passes its changes on, so callers only notify the inner adapter.
 */
package mobi.syvito.sdk.ui.more.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps an adapter with header views before its rows and footer views after them. The inner
 * adapter binds with its own positions (the adapter position minus the header rows), and its
 * change notifications are passed on shifted by the header rows.
 */
public class LuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each header or footer view added gets a view type of its own, counted up from here, far
     * from the inner adapter's types; a recycled holder thus never shows a view that was replaced.
     */
    private static final int VIEW_TYPE_BASE = 100000;

    /**
     * Observed once, from the constructor, for as long as this wrapper exists.
     */
    private final RecyclerView.Adapter mInnerAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private final ArrayList<View> mFooterViews = new ArrayList<>();
    /**
     * Parallel to mHeaderViews: one index holds a view and its type, and both lists change
     * together.
     */
    private final ArrayList<Integer> mHeaderTypes = new ArrayList<>();
    private final ArrayList<Integer> mFooterTypes = new ArrayList<>();
    /**
     * Grows by one per added view and is never reused. Example: a header and then a footer get
     * 100000 and 100001, and a footer added again after removal gets 100002.
     */
    private int mNextType = VIEW_TYPE_BASE;

    public LuRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with one header, inner rows 3 and 4 become adapter positions 4 and 5.
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are passed on as a full change rather than shifted.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        mHeaderTypes.add(mNextType++);
        // A full refresh, since every later position moves by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        mFooterTypes.add(mNextType++);
        notifyDataSetChanged();
    }

    /**
     * The first header view, or null when there is none.
     */
    public View getHeaderView() {
        return mHeaderViews.isEmpty() ? null : mHeaderViews.get(0);
    }

    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public void removeHeaderView(View view) {
        // A view that was never added is ignored.
        int index = mHeaderViews.indexOf(view);
        if (index >= 0) {
            mHeaderViews.remove(index);
            mHeaderTypes.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first footer view.
     */
    public void removeFooterView() {
        // Always the first footer, whichever views were added.
        if (!mFooterViews.isEmpty()) {
            mFooterViews.remove(0);
            mFooterTypes.remove(0);
            notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public int getItemCount() {
        // Example: one header, 20 rows and one footer give 22.
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with one header, 20 inner rows and one footer, position 0 is the header, 1 to
        // 20 are inner rows 0 to 19, and 21 is the footer.
        int headers = mHeaderViews.size();
        if (position < headers) {
            return mHeaderTypes.get(position);
        }
        int inner = mInnerAdapter.getItemCount();
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        return mFooterTypes.get(position - headers - inner);
    }

    @Override
    public long getItemId(int position) {
        int headers = mHeaderViews.size();
        // Header and footer rows have no stable id.
        if (position >= headers && position < headers + mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemId(position - headers);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types are looked up first, so an inner type equal to one of them would
        // get that header or footer view.
        int index = mHeaderTypes.indexOf(viewType);
        if (index >= 0) {
            // The holder wraps the same view object each time; the view is not inflated again.
            return new ViewHolder(mHeaderViews.get(index));
        }
        index = mFooterTypes.indexOf(viewType);
        if (index >= 0) {
            return new ViewHolder(mFooterViews.get(index));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders need no binding; inner holders get the position minus the
        // headers.
        if (holder instanceof ViewHolder) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
    }

    /**
     * Holds one header or footer view, which is shown as it is.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
