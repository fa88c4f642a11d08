/*
 * Creates a holder of the requested class by reflection, through its public constructor that takes
 * the row view.
 */
package mobi.syvito.sdk.ui.more;

import android.view.View;

/**
 * Builds holders through their public (View) constructor.
 */
public class GDSwipeRecyclerViewHolderFactory extends SwipeRecyclerViewHolderFactory {
  @Override
  public <T extends SwipeRecyclerViewHolder> T createSwipeRecyclerViewHolder(Class<T> swipeRecyclerViewHolderClass, View view) {
    try {
      return swipeRecyclerViewHolderClass.getConstructor(View.class).newInstance(view);
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot create " + swipeRecyclerViewHolderClass.getName(), e);
    }
  }
}
