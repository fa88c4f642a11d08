/*
 * Binds one message item into a card showing a title, a snippet, a main image, an optional logo
 * and an optional news-provider badge. init looks up every view from itemView, and bindData later
 * fills those fields from a MsgItemWrapper, so init has to run before any bind. Line limits for
 * the title and detail depend on the item's API source. Nothing on the card changes when the item
 * at the position is null.
 */
package mobi.syvito.sdk.ui.more;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.NewsImageIdUtil;
import mobi.syvito.sdk.util.Utils;

public class SwipeRecyclerViewHolderDefault extends SwipeRecyclerViewHolder {
  private ImageView        image;
  private TextView         title;
  private TextView         detail;

  private ImageView        news_source;
  private TextView         news_text;
  private ImageView logoImg;


  public SwipeRecyclerViewHolderDefault(View itemView) {
    super(itemView);
  }

  @Override
  protected void init() {
    news_source = (ImageView) itemView.findViewById(R.id.news_source);
    image = (ImageView) itemView.findViewById(R.id.image);
    title = (TextView) itemView.findViewById(R.id.title);
    detail = (TextView) itemView.findViewById(R.id.detail);
    news_text = (TextView) itemView.findViewById(R.id.news_text);

    this.logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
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

        // Both branches set the logo's visibility, so a reused card never keeps the previous
        // item's logo when the new item has none.
        String showLogo = wrapper.getLogoImg();
        if(Utils.isEmpty(showLogo)){
            logoImg.setVisibility(View.GONE);
        }else{
            logoImg.setVisibility(View.VISIBLE);
            ImageUtils.display(logoImg, showLogo);
        }


      detail.setText(wrapper.getShowSnippet());

        // Title lines per source: amazon, shopstyle and youtube 2 (youtube also 2 detail lines),
        // twitter 1 with 5 detail lines, anything else 3. All of them ellipsize at the end. Detail
        // starts from the layout's 3 lines, which youtube and twitter change.
        detail.setMaxLines(3);
        // Sources match exactly and case-sensitively. For example, "Amazon" does not match
        // "amazon" and gets the 3-line title default.
        if (msgItem.getApiSource().equals("amazon")) {
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        if (msgItem.getApiSource().equals("youtube")) {
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            detail.setMaxLines(2);
            detail.setEllipsize(TextUtils.TruncateAt.END);
        }
        else if (msgItem.getApiSource().equals("twitter")) {
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            detail.setMaxLines(5);
            detail.setEllipsize(TextUtils.TruncateAt.END);
        }
        else if (msgItem.getApiSource().equals("shopstyle")) {
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            title.setMaxLines(3);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }
      // The badge shows only when optional has a "provider" key that NewsImageIdUtil maps to a
      // resource. The value is trimmed and lower-cased first, so " Daily News " is looked up and
      // displayed as "daily news".
      HashMap<String, String> optional = msgItem.getOptional();
      if (optional.size() > 0 && optional.containsKey("provider")) {
        String provider = optional.get("provider").trim().toLowerCase();
        int newsImgId = NewsImageIdUtil.getNewsImageId(provider);
        // -1 means no icon for that provider. Every path that does not match hides both badge
        // views, so a recycled card drops its old badge.
        if (newsImgId != -1) {
          news_source.setVisibility(View.VISIBLE);
          news_source.setImageResource(newsImgId);
          news_text.setVisibility(View.VISIBLE);
          news_text.setText(provider);
        } else {
          news_source.setVisibility(View.GONE);
          news_text.setVisibility(View.GONE);
        }
      } else {
        news_source.setVisibility(View.GONE);
        news_text.setVisibility(View.GONE);
      }
    }
  }

}
