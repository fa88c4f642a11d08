/*
 * Text-only row with a title, an HTML-rendered snippet, and a logo shown only when the item has a
 * logo URL.
 */
package mobi.syvito.sdk.ui.preview;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class PreviewHolderText extends PreviewHolder {

    private TextView titleTv;

    private TextView secondaryTv;
    private ImageView logoImg;

    public PreviewHolderText(View v, int type) {
        super(v, type);
        init();
    }

    private void init() {
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        secondaryTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
    }

    @Override
    protected void reset() {
        // Hides the logo so that a logo from a previous item never stays visible on a row whose
        // item has none.
        logoImg.setVisibility(View.GONE);
        titleTv.setText("");
        secondaryTv.setText("");
    }

    @Override
    public void bindData(MsgItem data) {
        mData = data;
        MsgItemWrapper item = new MsgItemWrapper(data);
        String logoUrl = item.getLogoImg();
        if (!Utils.isEmpty(logoUrl)) {
            logoImg.setVisibility(View.VISIBLE);
            ImageUtils.display(logoImg, logoUrl);
        } else {
            logoImg.setVisibility(View.GONE);
        }

        titleTv.setText(item.getShowTitle());
        // Parses the item's raw snippet as HTML rather than the wrapper's display snippet, so
        // markup in it shows as styled text.
        secondaryTv.setText(Html.fromHtml(item.getMsgItem().getSnippet()));
    }
}
