/*
 * Horizontal strip that owns its YelpAdapter and layout manager. bind resets the tracked position
 * and hands the list to the adapter. A scroll listener works out which card counts as current and,
 * only when that changes, asks the adapter to broadcast it for the map.
 */
package mobi.syvito.sdk.ui.more;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

import mobi.syvito.sdk.entity.MsgItem;

public class YelpPreviewRecyclerView extends RecyclerView {
  private YelpAdapter mAdapter;
  private LinearLayoutManager mLayoutManager;
  private int mPosition;

  public YelpPreviewRecyclerView(Context context) {
    this(context, null);
  }


    public YelpPreviewRecyclerView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public YelpPreviewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
    }


  private void init(Context context) {
    // Cards wrap their width and fill the strip's height.
    mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
      @Override
      public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      }
    };

    setLayoutManager(mLayoutManager);

    mAdapter = new YelpAdapter();
    setAdapter(mAdapter);

    addOnScrollListener(new ScrollListener());
  }

    private void reverseLayout(boolean reverse) {
      LinearLayoutManager manager = mLayoutManager;
      manager.setReverseLayout(reverse);
      setLayoutManager(manager);
    }

    public void bind(List<MsgItem> items, boolean isShort) {
      mPosition = 0;
      // Reverses only when a single item is bound and isShort is false. In that case the lone card
      // sits at the far edge, while two or more items lay out normally.
      reverseLayout(!isShort && items != null && items.size() == 1);
      mAdapter.bindData(items);
    }


  private class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
      int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
      if(mAdapter == null || mAdapter.getItemCount() < 2) {
        return;
      }
      int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
      int position;
      // Once the last card is visible and its right edge is inside the strip, that last card is
      // current. For example, with 5 items, last visible index 4 and right edge 20 px inside the
      // strip, position becomes 4.
      if ((lastVisiblePosition == mAdapter.getItemCount() - 1) && (getChildAt(getChildCount() - 1).getRight() - getWidth() < 0) ) {
        position = mAdapter.getItemCount() - 1;
      } else {
        // otherwise follow the first visible item, moving on once it is partly scrolled out
        position = firstVisiblePosition;
        if (getChildAt(0).getLeft() < 0) {
          // Clamped so the step past a clipped first card never goes beyond the last index.
          position = Math.min(firstVisiblePosition + 1, mAdapter.getItemCount() - 1);
        }
      }
      // Scroll events keep firing while the same card stays current, and this check sends at most
      // one broadcast per change.
      if (position == mPosition) {
        return;
      }

      mPosition = position;
      mAdapter.changeMarker(getContext(), mPosition);
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
    }
  }
}
