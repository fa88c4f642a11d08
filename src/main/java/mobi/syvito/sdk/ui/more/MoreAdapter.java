/*
 * Builds a RecyclerView list that places one ad slot after every seven MsgItem rows. getItemCount,
 * getItemViewType and onBindViewHolder share one mapping from adapter position to list index,
 * subtracting (position + 1) / 8 for the ad slots before it. A row's view type is chosen from
 * whether it has an image and from its apiSource, and onCreateViewHolder turns that type into a
 * holder class and layout. As PreviewHolder.Host the adapter gives every holder the same
 * light-theme MCViewAttrs and null click listeners.
 */
package mobi.syvito.sdk.ui.more;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.ui.cootek.PreviewHolderShoppingCoo;
import mobi.syvito.sdk.ui.cootek.PreviewHolderTextCoo;
import mobi.syvito.sdk.ui.cootek.PreviewHolderTwitterCoo;
import mobi.syvito.sdk.ui.gomo.MCViewAttrs;
import mobi.syvito.sdk.ui.preview.MessageView;
import mobi.syvito.sdk.ui.preview.PreviewHolder;
import mobi.syvito.sdk.ui.preview.PreviewHolderAd;
import mobi.syvito.sdk.ui.preview.PreviewHolderGif;
import mobi.syvito.sdk.ui.preview.PreviewHolderRatingBar;
import mobi.syvito.sdk.util.Utils;

public class MoreAdapter extends RecyclerView.Adapter implements PreviewHolder.Host {

    protected List<MsgItem> items;
    protected String mName;

    /**
     * Stays true until the first ad slot is bound; every later ad bind passes false to loadAd.
     */
    protected boolean refreshAd = true;
    private MCViewAttrs mMCAttrs;

    public MoreAdapter(List<MsgItem> items, String name) {
        this.items = items;
        this.mName = name;
        mMCAttrs = new MCViewAttrs();
        // Fixed light theme: white background, black title, and a subtitle in black with 0x66
        // alpha, about 40% opacity.
        mMCAttrs.isLightTheme = true;
        mMCAttrs.itemBackgroundColor = Color.parseColor("#FFFFFF");
        mMCAttrs.itemTitleColor = Color.BLACK;
        mMCAttrs.itemSubTitleColor = Color.parseColor("#66000000");
    }

    @Override
    public int getItemCount() {
        // Adds one ad row per full seven items. With 14 items there are 16 rows and positions 7
        // and 15 are ads; with 7 items the last of 8 rows is an ad; with 6 items there is no ad.
        return items == null ? 0 : items.size() + items.size() / 7;
    }

    @Override
    public int getItemViewType(int position) {
        // every eighth row is an ad slot
        if ((position + 1) % 8 == 0)
            return -2;

        // Counts the ad rows before this position. For position 9, (9 + 1) / 8 = 1, so the row
        // shows list item 8.
        int index = (position + 1) / 8;
        position -= index;
        MsgItem item = items.get(position);
        if (item == null)
            return 0;

        // A missing image URL selects the text-only type before apiSource is read. Rows that do
        // have an image need a non-null apiSource.
        if (Utils.isEmpty(item.getImageUrl()))
            return 2;

        // yelp and priceline-hotel sources match by prefix and give the rating-bar type 1. giphy
        // also matches by prefix and gives 3, while twitter must match exactly to give 4.
        if (item.getApiSource().startsWith("yelp") || item.getApiSource().startsWith("priceline-hotel"))
            return 1;
        else if (item.getApiSource().startsWith("giphy"))
            return 3;
        else if (item.getApiSource().equals("twitter"))
            return 4;
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so the same position always reports the same id, whatever row
        // it holds.
        return position;
    }

    @Override
    public MCViewAttrs getViewAttrs() {
        return mMCAttrs;
    }

    @Override
    public MessageView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    @Override
    public MessageView.GifClickListener getGifClickListener() {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Applies the same position-to-index shift as getItemViewType, so the holder binds the
        // item that its view type was chosen from.
        if (holder instanceof PreviewHolder) {
            int index = (position + 1) / 8;
            position -= index;
            PreviewHolder holderWrapper = (PreviewHolder) holder;
            holderWrapper.bindData(items, position, mName);
            holderWrapper.refreshUI();
        } else if (holder instanceof PreviewHolderAd) {
            PreviewHolderAd holderAd = (PreviewHolderAd) holder;
            // Only the first ad slot bound gets true; later ad slots and rebinds of the first one
            // get false.
            holderAd.loadAd(refreshAd);
            holderAd.refreshUI();
            if (refreshAd) {
                refreshAd = false;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == -2) {
            // The ad holder gets its host here; data holders get theirs after the switch.
            holder = new PreviewHolderAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_ad_gomo, parent, false));
            ((PreviewHolderAd) holder).setHost(this);
        } else {
            switch (viewType) {
                // Type 0, and any type not listed, falls to the shopping layout.
                default:
                    holder = new PreviewHolderShoppingCoo(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_item_shopping, parent, false), viewType);
                    break;
                case 1:
                    holder = new PreviewHolderRatingBar(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_item_with_ratingbar, parent, false), viewType);
                    break;
                case 2:
                    holder = new PreviewHolderTextCoo(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_item_no_img, parent, false), viewType);
                    break;
                case 3:
                    holder = new PreviewHolderGif(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_gif_item, parent, false), viewType);
                    break;
                case 4:
                    holder = new PreviewHolderTwitterCoo(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_more_item_twitter, parent, false), viewType);
                    break;
            }

        }
        if (holder instanceof PreviewHolder)
            ((PreviewHolder) holder).setHost(this);
        return holder;
    }

    /**
     * The new name takes effect only when rows are next bound, because no change is signalled to
     * the list.
     */
    public void setName(String name) {
        mName = name;
    }
}
