/*
 * Lets callers build a holder of a requested SwipeRecyclerViewHolder subclass for a given item
 * view.
 */
package mobi.syvito.sdk.ui.more;

import android.view.View;

public abstract class SwipeRecyclerViewHolderFactory {
  public abstract <T extends SwipeRecyclerViewHolder> T createSwipeRecyclerViewHolder(Class<T> swipeRecyclerViewHolderClass, View view);

}
