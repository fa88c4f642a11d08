/*
 * Row that shows an item's display image in a GifImageView through ImageUtils. reset is empty
 * because each bind replaces the image.
 */
package mobi.syvito.sdk.ui.preview;

import android.view.View;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.image.gif.GifImageView;
import mobi.syvito.sdk.util.ImageUtils;

public class PreviewHolderGif extends PreviewHolder {
    private GifImageView gifImageView;

    public PreviewHolderGif(View itemView, int type) {
        super(itemView, type);
        gifImageView = (GifImageView) itemView.findViewById(R.id.previewImg);
    }

    @Override
    protected void reset() {

    }

    @Override
    public void bindData(MsgItem data) {
        MsgItemWrapper item = new MsgItemWrapper(data);
        ImageUtils.display(gifImageView, item.getShowImg());
        // Repeats the assignment the base bindData already made, so direct calls to this overload
        // also keep mData current.
        mData = data;
    }
}
