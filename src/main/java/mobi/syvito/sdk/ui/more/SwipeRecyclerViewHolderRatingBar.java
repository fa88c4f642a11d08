/*
 * Holder for a card with an image, a title, a snippet and a star rating. init finds the four
 * views, and bindData fills them from a MsgItemWrapper built around the item at the position.
 */
package mobi.syvito.sdk.ui.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class SwipeRecyclerViewHolderRatingBar extends SwipeRecyclerViewHolder {
  private ImageView  image;
  private RatingBar  ratingBar;
  private TextView   title;
  private TextView   detail;

  public SwipeRecyclerViewHolderRatingBar(View itemView) {
    super(itemView);
  }

  @Override
  protected void init() {
    image = (ImageView) itemView.findViewById(R.id.image);
    ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
    title = (TextView) itemView.findViewById(R.id.title);
    detail = (TextView) itemView.findViewById(R.id.detail);
  }

  @Override
  protected void bindData(List<MsgItem> items, int normalizePosition) {
    super.bindData(items, normalizePosition);
    MsgItem msgItem = items.get(normalizePosition);
    if (msgItem != null) {
      MsgItemWrapper wrapper = new MsgItemWrapper(msgItem);
      title.setText(wrapper.getShowTitle());
      if (!Utils.isEmpty(wrapper.getShowImg())) {
        ImageUtils.display(image, wrapper.getShowImg());
      }
      detail.setText(wrapper.getShowSnippet());
      float rating = wrapper.getShowRating();
      // Only a rating of 0 or more shows the bar. A value such as -1 leaves the bar's visibility
      // and stars untouched. The null check lets this holder work with layouts that lack a
      // ratingBar view, because findViewById then returns null.
      if (rating >= 0.0f && ratingBar != null) {
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(rating);
      }
    }
  }

}
