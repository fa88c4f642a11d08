/*
 * Horizontal list of preview items with its own PreviewAdapter and LinearLayoutManager. bind
 * resets the tracked position and reverses the layout only for a one-item list without noReverse,
 * then passes items and input to the adapter. On each scroll, the listener works out which item
 * counts as current and calls the adapter's changeMarker only when that item changes.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.syvito.sdk.entity.MsgItem;

public class PreviewRecyclerView extends RecyclerView {
    private PreviewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Index last sent to changeMarker; bind sets it back to 0.
     */
    private int mPosition;

    private class ScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int position = mLayoutManager.findFirstVisibleItemPosition();
            // Lists with fewer than two items never move the marker.
            if (mAdapter == null || mAdapter.getItemCount() < 2) return;
            int lastPosition = mLayoutManager.findLastVisibleItemPosition();
            // The last item is visible and its right edge lies inside the view
            boolean atEnd = false;
            if (lastPosition == mAdapter.getItemCount() - 1) {
                // A negative delta means the last child's right edge lies inside the view; for
                // example, a right edge of 700 in a width of 720 gives -20, so the list is at its
                // end.
                int delta = getChildAt(getChildCount() - 1).getRight() - getWidth();
                atEnd = delta < 0;
            }
            if (atEnd) {
                position = lastPosition;
            } else {
                // When the first visible child is partly scrolled off the left, the next item
                // counts as current, clamped to the last index. For example, item 2 at left -30 in
                // a six-item list gives 3.
                if (getChildAt(0).getLeft() < 0) {
                    position = Math.min(position + 1, mAdapter.getItemCount() - 1);
                }
            }
            if (position == mPosition) return;
            mPosition = position;
            mAdapter.changeMarker(getContext(), mPosition);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public PreviewRecyclerView(Context context) {
        this(context, null);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                // Children wrap their width and match the list's height.
                return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
        setLayoutManager(mLayoutManager);

        mAdapter = new PreviewAdapter();
        setAdapter(mAdapter);
        addOnScrollListener(new ScrollListener());
    }

    private void reverseLayout(boolean reverse) {
        mLayoutManager.setReverseLayout(reverse);
        setLayoutManager(mLayoutManager);
    }

    public void bind(ArrayList<MsgItem> items, boolean noReverse, String input) {
        mPosition = 0;
        // A null list counts as not single, so the layout is not reversed; the adapter still
        // receives it.
        boolean onlyOne = items != null && items.size() == 1;
        reverseLayout(!noReverse && onlyOne);

        mAdapter.bindData(items, input);
    }
}
