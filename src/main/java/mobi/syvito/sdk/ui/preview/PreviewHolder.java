/*
 * Base row holder for a list of preview items. bindData(list, position, input) clears the row
 * through reset and records the position, input and whole list. It then hands the single item to
 * the subclass's bindData(MsgItem) and hides the favorite view. A tap offers the item to the
 * host's listener, then opens a gif callback or a details screen, and then notifies an optional
 * PreviewItemClickListener. The host is held weakly and supplies the listeners and view
 * attributes, and setHost restyles the row at once through refreshUI.
 */
package mobi.syvito.sdk.ui.preview;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.ui.gomo.MCViewAttrs;
import mobi.syvito.sdk.ui.user.FavoriteView;
import mobi.syvito.sdk.util.ImageUtils;

public abstract class PreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Item bound to this row; it stays null until the first bind, and onClick ignores taps until
     * then.
     */
    protected MsgItem mData;
    protected int mPosition;
    protected int type;
    /**
     * Whole list from the last bind, passed with mPosition to the paged details screen.
     */
    protected List<MsgItem> items;
    private FavoriteView favoriteView;
    private PreviewItemClickListener mPreviewItemClickListener;
    private String mInput;
    /**
     * Held weakly so the row does not keep the host alive; every read checks both the reference
     * and its target.
     */
    private WeakReference<Host> mHost;

    public PreviewHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
        // May be null when the layout has no such id, which is why bindData checks it.
        favoriteView = (FavoriteView) itemView.findViewById(R.id.favoriteView);

        itemView.setOnClickListener(this);
    }

    /**
     * Clears content left by the previous item, since a recycled row keeps its old views; runs
     * before each bind.
     */
    protected abstract void reset();

    /**
     * Subclasses fill their views from one item and also assign mData themselves.
     */
    public abstract void bindData(MsgItem mData);

    /**
     * Returns null when no host was set or the host has already been collected.
     */
    private MessageView.GifClickListener getGifClickListener() {
        if (mHost != null && mHost.get() != null) {
            return mHost.get().getGifClickListener();
        }
        return null;
    }

    private MessageView.OnItemClickListener getItemClickListener() {
        if (mHost != null && mHost.get() != null) {
            return mHost.get().getOnItemClickListener();
        }
        return null;
    }

    /**
     * Order matters: reset runs first, and the subclass bind runs only after mPosition, mInput,
     * mData and items are set. A position outside data makes List.get throw.
     */
    public void bindData(List<MsgItem> data, int position, String input) {
        this.reset();
        mPosition = position;
        mInput = input;
        this.mData = data.get(position);
        items = data;
        this.bindData(mData);
        if (favoriteView != null) {
            favoriteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        if (mData == null) {
            return;
        }

        // The host's listener sees the tap first; a true answer means the host took it.
        MessageView.OnItemClickListener itemClickListener = getItemClickListener();
        if (itemClickListener != null && itemClickListener.onItemClicked(mData)) {
            return;
        }

        MsgItemWrapper item = new MsgItemWrapper(mData);
        // The gif branch is taken only when a gif listener exists; a gif item without one falls
        // through to the details branch.
        if ("giphy".equals(mData.getApiSource()) && getGifClickListener() != null) {
            File file = ImageUtils.getCachedImageFile(item.getShowImg());
            // If the display image is not yet on disk, this branch does nothing, so the gif
            // callback only ever receives an existing file.
            if (file != null && file.exists()) {
                getGifClickListener().onGifClicked(v, mData.getUrl(), file);
            }
        } else {
            // The paged details screen over the whole list opens only when the list is known, the
            // item has an image URL, and neither its source nor its URL contains any marker
            // excluded here; every other item opens a single-item details screen.
            if (items != null
                    && !mData.getApiSource().contains("game")
                    && !mData.getApiSource().contains("youtube")
                    && !mData.getUrl().contains("www.ebay.com")
                    && !Util.isEmpty(mData.getImageUrl())
                    && !mData.getApiSource().contains("bing")) {
                MCHelper.showDetails(v.getContext(), null, items, mPosition, mInput);
            } else {
                MCHelper.showDetails(v.getContext(), mData);
            }
        }
        // Runs after detail handling on every click that has data and that the host did not take,
        // including giphy clicks.
        if (mPreviewItemClickListener != null) {
            mPreviewItemClickListener.itemClick(mData);
        }
    }

    /**
     * Each step quits quietly when the host, its target or the attributes are missing. A zero
     * color or a non-positive size keeps the layout's own value, and sizes are applied in pixels.
     */
    public void refreshUI() {
        if (mHost == null) {
            return;
        }
        Host host = mHost.get();
        if (host == null) {
            return;
        }
        MCViewAttrs viewAttrs = host.getViewAttrs();
        if (viewAttrs == null) {
            return;
        }
        View itemContent = itemView.findViewById(R.id.itemContent);
        if (itemContent != null) {
            if (viewAttrs.itemBackgroundColor != 0) {
                itemContent.setBackgroundColor(viewAttrs.itemBackgroundColor);
            }

        }

        TextView titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        if (titleTv != null) {
            if (viewAttrs.itemTitleSize > 0) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewAttrs.itemTitleSize);
            }
            if (viewAttrs.itemTitleColor != 0) {
                titleTv.setTextColor(viewAttrs.itemTitleColor);
            }
        }

        // The ad title takes the same size and color as the normal title.
        titleTv = (TextView) itemView.findViewById(R.id.adTitle);
        if (titleTv != null) {
            if (viewAttrs.itemTitleSize > 0) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewAttrs.itemTitleSize);
            }
            if (viewAttrs.itemTitleColor != 0) {
                titleTv.setTextColor(viewAttrs.itemTitleColor);
            }
        }

        titleTv = (TextView) itemView.findViewById(R.id.secondaryTv);
        if (titleTv != null) {
            if (viewAttrs.itemSubTitleSize > 0) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewAttrs.itemSubTitleSize);
            }
            if (viewAttrs.itemSubTitleColor != 0) {
                titleTv.setTextColor(viewAttrs.itemSubTitleColor);
            }
        }

        // The ad label takes only the subtitle color, not its size.
        TextView adLabel = (TextView) itemView.findViewById(R.id.adLabel);
        if (adLabel != null) {
            if (viewAttrs.itemSubTitleColor != 0) {
                adLabel.setTextColor(viewAttrs.itemSubTitleColor);
            }
        }

        ImageView previewImg = (ImageView) itemView.findViewById(R.id.previewImg);
        if (previewImg != null) {
            // The image's selected state mirrors isLightTheme.
            previewImg.setSelected(viewAttrs.isLightTheme);
        }
    }

    /**
     * A null host is ignored, so any host set earlier stays in place.
     */
    public void setHost(Host host) {
        if (host == null) return;
        mHost = new WeakReference<>(host);
        refreshUI();
    }

    public void setPreviewItemClickListener(PreviewItemClickListener previewItemClickListener) {
        mPreviewItemClickListener = previewItemClickListener;
    }

    public interface PreviewItemClickListener {
        void itemClick(MsgItem msgItem);
    }

    /**
     * Supplies styling and click listeners to rows; any of them may return null, and callers
     * check.
     */
    public interface Host {
        MCViewAttrs getViewAttrs();

        MessageView.OnItemClickListener getOnItemClickListener();

        MessageView.GifClickListener getGifClickListener();
    }
}
