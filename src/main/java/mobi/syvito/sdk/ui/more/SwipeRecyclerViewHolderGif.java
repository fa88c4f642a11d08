/*
 * Holder for an item shown as a single animated image. init finds the GifImageView in the item
 * view, and bindData loads the wrapper's display image into it.
 */
package mobi.syvito.sdk.ui.more;

import android.view.View;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.image.gif.GifImageView;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class SwipeRecyclerViewHolderGif extends SwipeRecyclerViewHolder {
  // gif view
  private GifImageView     gifImageView;

  public SwipeRecyclerViewHolderGif(View itemView) {
    super(itemView);
  }

  @Override
  protected void init() {
    gifImageView = (GifImageView) itemView.findViewById(R.id.gifImageView);
  }

  @Override
  protected void bindData(List<MsgItem> items, int normalizePosition) {
    super.bindData(items, normalizePosition);
    MsgItem msgItem = items.get(normalizePosition);
    if (msgItem != null) {
      MsgItemWrapper wrapper = new MsgItemWrapper(msgItem);
      // A null item or an empty image value skips loading, so the view keeps whatever it showed
      // before.
      if (!Utils.isEmpty(wrapper.getShowImg())) {
        ImageUtils.display(gifImageView, wrapper.getShowImg());
      }
    }
  }

}
