/*
 * Preview row for shopping-style items, showing the title, a preview image and a snippet from
 * MsgItemWrapper. It picks a logo either from a bundled resource keyed by the optional provider,
 * or from the wrapper's logo URL. reset() undoes the visibility changes bindData can make.
 */
package mobi.syvito.sdk.ui.cootek;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.ui.preview.PreviewHolder;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.NewsImageIdUtil;

public class PreviewHolderShoppingCoo extends PreviewHolder {

    private ImageView preImage;
    private ImageView logoImage;
    private TextView titleTv;
    private TextView secondTv;
    private View bottomContainer;


    public PreviewHolderShoppingCoo(View itemView, int type) {
        super(itemView, type);

        preImage = (ImageView) itemView.findViewById(R.id.previewImg);
        logoImage = (ImageView) itemView.findViewById(R.id.logoImg);
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        secondTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        bottomContainer = itemView.findViewById(R.id.bottomContainer);
    }

    @Override
    public void bindData(MsgItem msgItem) {
        MsgItemWrapper msgItemWrapper = new MsgItemWrapper(msgItem);
        titleTv.setText(msgItemWrapper.getShowTitle());

        ImageUtils.display(preImage, msgItemWrapper.getShowImg());

        secondTv.setText(msgItemWrapper.getShowSnippet());

        HashMap<String, String> optional = msgItem.getOptional();
        // A provider replaces the snippet in the secondary line. Its trimmed, lower-cased form
        // looks up a bundled logo, and only a positive resource id shows it.
        if (optional.size() > 0 &&
                optional.containsKey("provider")) {
            String provider = optional.get("provider").trim().toLowerCase();
            secondTv.setText(optional.get("provider"));

            int newsLogoId = NewsImageIdUtil.getNewsImageId(provider);
            if (newsLogoId > 0) {
                logoImage.setVisibility(View.VISIBLE);
                logoImage.setImageResource(newsLogoId);
            }
        } else {
            // With no provider, news items hide the whole bottom container, while other items load
            // the wrapper's logo URL when it is non-null.
            if(msgItem.getApiSource().contains("news")){
                bottomContainer.setVisibility(View.GONE);
            }else {
                String logoImageUrl = msgItemWrapper.getLogoImg();
                if (logoImageUrl != null) {
                    logoImage.setVisibility(View.VISIBLE);
                    ImageUtils.display(logoImage, logoImageUrl);
                }
            }

        }
    }

    /**
     * Hides the logo and shows the bottom container again, so a row reused after a news item keeps
     * its bottom part.
     */
    @Override
    protected void reset() {
        preImage.setImageBitmap(null);
        titleTv.setText("");
        secondTv.setText("");
        logoImage.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
    }
}
