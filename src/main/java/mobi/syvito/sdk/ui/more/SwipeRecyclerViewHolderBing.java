/*
 * Fills a text row with a title, a snippet rendered from HTML and an optional logo. bindData runs
 * the base binding first, for the ad strip, favorite state and position, and then sets these
 * views. Sources "bing" and "twitter" get their own line limits and title color.
 */
package mobi.syvito.sdk.ui.more;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class SwipeRecyclerViewHolderBing extends SwipeRecyclerViewHolder {

    private TextView title;
    private TextView detail;
    private ImageView logoImg;

    public SwipeRecyclerViewHolderBing(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(List<MsgItem> msgItems, int position) {
        // Runs first so the base class has the list and position stored and the ad strip set
        // before this row's views are filled.
        super.bindData(msgItems, position);
        MsgItem msgItem = msgItems.get(position);
        if (msgItem != null) {
            MsgItemWrapper item = new MsgItemWrapper(msgItem);
            title.setText(item.getShowTitle());
            // The snippet is parsed as HTML, so markup in it shows as styled text rather than as
            // raw tags.
            detail.setText(Html.fromHtml(item.getMsgItem().getSnippet()));
            String logo = item.getLogoImg();
            // A missing logo hides the image view, so a reused row does not keep the previous
            // item's logo.
            if (!Utils.isEmpty(logo)) {
                logoImg.setVisibility(View.VISIBLE);
                ImageUtils.display(logoImg, logo);
            } else {
                logoImg.setVisibility(View.GONE);
            }

            // Only "bing" and "twitter" change line limits and colors. Every row starts from the
            // layout's color and unlimited lines, so a reused row keeps nothing of the last item.
            title.setTextColor(itemView.getResources().getColor(R.color.mc_more_title));
            title.setMaxLines(Integer.MAX_VALUE);
            detail.setMaxLines(Integer.MAX_VALUE);
            if (msgItem.getApiSource().equals("bing")) {
                // bing rows get a blue title and a snippet cut at seven lines with an ellipsis.
                title.setTextColor(Color.BLUE);
                detail.setMaxLines(7);
                detail.setEllipsize(TextUtils.TruncateAt.END);
            } else if (msgItem.getApiSource().equals("twitter")) {
                // twitter rows get a single-line title and a snippet cut at five lines.
                title.setMaxLines(1);
                title.setEllipsize(TextUtils.TruncateAt.END);
                detail.setMaxLines(5);
                detail.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    @Override
    protected void init() {
        title = (TextView) itemView.findViewById(R.id.title);
        detail = (TextView) itemView.findViewById(R.id.detail);
        logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
    }

}
