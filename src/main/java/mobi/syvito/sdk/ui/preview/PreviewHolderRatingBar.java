/*
 * Row with a title, image, star rating and one secondary line. For API sources with the prefix
 * tested here, the secondary line is the snippet. Otherwise it is the first entry of a JSON array
 * stored under "categories" in the item's optional map.
 */
package mobi.syvito.sdk.ui.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;

import org.json.JSONArray;

public class PreviewHolderRatingBar extends PreviewHolder {

    private TextView titleTv;

    private TextView secondaryTv;
    private ImageView img;
    private RatingBar ratingbar;

    public PreviewHolderRatingBar(View v, int type) {
        super(v, type);
        init();
    }

    private void init() {
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        secondaryTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        img = (ImageView) itemView.findViewById(R.id.previewImg);
        ratingbar = (RatingBar) itemView.findViewById(R.id.ratingBar);
    }

    @Override
    protected void reset() {
        titleTv.setText("");
        secondaryTv.setText("");
        // Five stars is the blank state until bindData sets the item's rating.
        ratingbar.setRating(5);
        img.setImageBitmap(null);
    }

    @Override
    public void bindData(MsgItem data) {
        mData = data;
        MsgItemWrapper item = new MsgItemWrapper(data);
        titleTv.setText(item.getShowTitle());
        ImageUtils.display(img, item.getShowImg());

        float score = item.getShowRating();
        // Guards against a layout without a rating bar.
        if (ratingbar != null) {
            ratingbar.setRating(score);
        }

        if (item.getMsgItem().getApiSource().startsWith("priceline-hotel")) {
            secondaryTv.setText(item.getShowSnippet());
        } else {
            // For example, ["Cafe","Bar"] shows "Cafe" and [] shows nothing. A missing or non-JSON
            // value throws inside the try, and the exception is only logged, leaving the text that
            // reset cleared.
            String categories = item.getMsgItem().getOptional().get("categories");
            try {
                JSONArray jsonArray = new JSONArray(categories);
                if (jsonArray.length() > 0) {
                    secondaryTv.setText(jsonArray.getString(0));
                } else {
                    secondaryTv.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
