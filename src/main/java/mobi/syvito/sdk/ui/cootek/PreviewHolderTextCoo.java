/*
 * Text-only preview row that fills a title and a secondary line from MsgItemWrapper, with changes
 * for news items and for an optional provider. It also shows a logo taken either from a bundled
 * resource or from a URL.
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

public class PreviewHolderTextCoo extends PreviewHolder {

    private ImageView logoImage;
    private TextView titleTv;
    private TextView secondTv;

    public PreviewHolderTextCoo(View itemView, int type) {
        super(itemView, type);

        logoImage = (ImageView) itemView.findViewById(R.id.logoImg);
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        secondTv = (TextView) itemView.findViewById(R.id.secondaryTv);
    }

    @Override
    public void bindData(MsgItem msgItem) {
        MsgItemWrapper msgItemWrapper = new MsgItemWrapper(msgItem);

        titleTv.setText(msgItemWrapper.getShowTitle());
        secondTv.setText(msgItemWrapper.getShowSnippet());

        // For news, the secondary line shows the wrapper's content instead of the snippet.
        boolean isNews = msgItem.getApiSource().contains("news");
        if (isNews) {
            secondTv.setText(msgItemWrapper.getShowContent());
        }

        HashMap<String, String> optional = msgItem.getOptional();
        // A provider's trimmed, lower-cased name replaces the title for news, keeping the content
        // set above, and replaces the secondary line otherwise. The same name selects a bundled
        // logo, which is shown only for a positive id.
        if (optional.size() > 0 && optional.containsKey("provider")) {
            String provider = optional.get("provider").trim().toLowerCase();
            if (isNews) {
                titleTv.setText(provider);
            } else {
                secondTv.setText(provider);
            }

            int newsLogoId = NewsImageIdUtil.getNewsImageId(provider);
            if (newsLogoId > 0) {
                logoImage.setVisibility(View.VISIBLE);
                logoImage.setImageResource(newsLogoId);
            }
        } else {
            // With no provider, a non-null logo URL from the wrapper is loaded instead.
            String logoImageUrl = msgItemWrapper.getLogoImg();
            if (logoImageUrl != null) {
                logoImage.setVisibility(View.VISIBLE);
                ImageUtils.display(logoImage, logoImageUrl);
            }
        }
    }

    /**
     * Clears both lines and hides the logo, the one view bindData can make visible.
     */
    @Override
    protected void reset() {
        titleTv.setText("");
        secondTv.setText("");
        logoImage.setVisibility(View.GONE);
    }
}
