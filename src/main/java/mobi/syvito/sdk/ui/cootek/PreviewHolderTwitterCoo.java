/*
 * Preview row for tweet-like items: the wrapper's title goes into the secondary text view, a logo
 * URL is loaded when present, and a preview image is shown when the item has an image URL.
 */
package mobi.syvito.sdk.ui.cootek;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.ui.preview.PreviewHolder;
import mobi.syvito.sdk.util.ImageUtils;

public class PreviewHolderTwitterCoo extends PreviewHolder {

    private ImageView logoImage;
    private TextView titleTv;
    private ImageView preImage;


    public PreviewHolderTwitterCoo(View itemView, int type) {
        super(itemView, type);
        logoImage = (ImageView) itemView.findViewById(R.id.logoImg);
        // The title field is bound to the secondaryTv view, not to a titleTv id.
        titleTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        preImage = (ImageView) itemView.findViewById(R.id.previewImg);
    }

    @Override
    public void bindData(MsgItem msgItem) {
        MsgItemWrapper msgItemWrapper = new MsgItemWrapper(msgItem);
        titleTv.setText(msgItemWrapper.getShowTitle());
        String logoImageUrl = msgItemWrapper.getLogoImg();
        if (logoImageUrl != null) {
            logoImage.setVisibility(View.VISIBLE);
            ImageUtils.display(logoImage, logoImageUrl);
        }

        // preImage is null-checked here and in reset, so the layout may lack it; an empty image
        // URL leaves the view untouched.
        if(preImage != null && !Util.isEmpty(msgItem.getImageUrl())){
            ImageUtils.display(preImage, msgItem.getImageUrl());
        }
    }

    /**
     * Clears the text, hides the logo and drops any preview bitmap, so a recycled row shows
     * nothing from its last item.
     */
    @Override
    protected void reset() {
        titleTv.setText("");
        logoImage.setVisibility(View.GONE);
        if (preImage != null) {
            preImage.setImageBitmap(null);
        }
    }
}
