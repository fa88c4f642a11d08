/*
 * Standard preview row with a title, snippet, main image, optional logo and optional news-source
 * badge. bindData gives the main image a white FIT_CENTER frame for two sources, and reset
 * restores the transparent CENTER_CROP state before the next bind. The badge and its text appear
 * only when the item's optional map has a provider whose normalized name maps to a drawable.
 */
package mobi.syvito.sdk.ui.preview;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.NewsImageIdUtil;
import mobi.syvito.sdk.util.Utils;

public class PreviewHolderNormal extends PreviewHolder {
    private TextView titleTv;

    private TextView secondaryTv;
    private ImageView img;
    private ImageView logoImg;
    private TextView news_text;
    private ImageView news_source;


    public PreviewHolderNormal(View v, int type) {
        super(v, type);
        init();
    }

    /**
     * Builds the snippet from the current mData, so it needs a bound item.
     */
    private CharSequence getDescription() {
        MsgItemWrapper item = new MsgItemWrapper(mData);

        return item.getShowSnippet();
    }

    /**
     * Views are looked up once. reset and bindData call methods on each of them without null
     * checks, so the layout must contain every one of these ids.
     */
    private void init() {
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        secondaryTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        news_text = (TextView) itemView.findViewById(R.id.news_text);
        img = (ImageView) itemView.findViewById(R.id.previewImg);
        logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
        news_source = (ImageView) itemView.findViewById(R.id.news_source);
    }

    @Override
    protected void reset() {
        titleTv.setText("");
        secondaryTv.setText("");
        img.setImageBitmap(null);
        img.setBackgroundColor(Color.TRANSPARENT);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void bindData(MsgItem data) {
        mData = data;

        // For the two sources named here, the image gets a white background and FIT_CENTER. Other
        // sources keep the state that reset set.
        if ("shopstyle".equals(mData.getApiSource()) || "amazon".equals(mData.getApiSource())) {
            img.setBackgroundColor(Color.WHITE);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        MsgItemWrapper item = new MsgItemWrapper(data);
        titleTv.setText(item.getShowTitle());
        ImageUtils.display(img, item.getShowImg());
        secondaryTv.setText(item.getShowSnippet());

        String logoUrl = item.getLogoImg();
        // The logo is shown only for a non-empty URL; otherwise it is removed from layout.
        if (!Utils.isEmpty(logoUrl)) {
            logoImg.setVisibility(View.VISIBLE);
            ImageUtils.display(logoImg, logoUrl);
        } else {
            logoImg.setVisibility(View.GONE);
        }

        HashMap<String, String> optional = data.getOptional();
        // The provider value is trimmed and lower-cased before lookup, for example "  Abc "
        // becomes "abc". The same normalized text is shown beside the icon. An id of -1 means no
        // icon is known, and both views are hidden.
        if(optional.size() >0 && optional.containsKey("provider")){
            String provider = optional.get("provider");
            provider = provider.trim().toLowerCase();
            int newsSourceId = NewsImageIdUtil.getNewsImageId(provider);
            if(newsSourceId != -1){
                news_source.setVisibility(View.VISIBLE);
                news_source.setImageResource(newsSourceId);

                news_text.setVisibility(View.VISIBLE);
                news_text.setText(provider);
            }else {
                news_source.setVisibility(View.GONE);
                news_text.setVisibility(View.GONE);
            }
        }else {
            news_source.setVisibility(View.GONE);
            news_text.setVisibility(View.GONE);
        }
    }
}
