/*
 * Feeds a RecyclerView with preview rows for one Message: item rows chosen by image and API
 * source, plus an ad row and a footer row once there are at least two items. getItemCount and
 * getItemViewType define the row layout, onBindViewHolder maps rows back to item indexes by
 * skipping the ad row, and onCreateViewHolder builds a holder for each view type and gives it the
 * host and click listener. The footer opens a full list screen with every item. Until bindData is
 * called the list has no rows.
 */
package mobi.syvito.sdk.ui.cootek;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.http.Util;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.more.MoreActivity;
import mobi.syvito.sdk.ui.preview.FooterViewHolder;
import mobi.syvito.sdk.ui.preview.PreviewHolder;
import mobi.syvito.sdk.ui.preview.PreviewHolderAd;
import mobi.syvito.sdk.ui.preview.PreviewHolderGif;
import mobi.syvito.sdk.ui.preview.PreviewHolderRatingBar;
import mobi.syvito.sdk.util.Utils;

public class CooPreviewAdapter extends RecyclerView.Adapter {

    /**
     * Gives the keyword and search type to the footer and item holders; set only by bindData.
     */
    private Message msg;
    private ArrayList<MsgItem> items;

    /**
     * True until the ad row is first bound, so only that first bind asks for a fresh ad.
     */
    private boolean refreshAd = true;

    private PreviewHolder.PreviewItemClickListener itemClickListener;

    /**
     * msg must be non-null; its item list replaces the old one and every row is redrawn.
     */
    public void bindData(Message msg) {
        this.msg = msg;
        this.items = msg.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // with more than one item, an ad row and a footer row are added
        int count = null == items ? 0 : items.size();
        // Four items give six rows: items 0 and 1, the ad at 2, items 2 and 3 at rows 3 and 4, and
        // the footer at 5. One item gives a single row with no ad or footer.
        return count > 1 ? (count + 2) : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last row, items.size() + 1, which is getItemCount() - 1 whenever the
        // extra rows exist.
        if (position == (items.size() + 1)) {
            return -1;
        } else if (position == 2) {
            return -2;
        } else {
            // Rows before the ad map straight to items and rows after it shift back by one, so row
            // 3 shows item 2.
            MsgItem item = (position < 2) ? items.get(position) : items.get(position - 1);
            if (item == null) {
                return 0;
            }

            // A missing image outranks the source: such items always get the text-only layout.
            if (Utils.isEmpty(item.getImageUrl())) {
                return 2;
            } else if (item.getApiSource().startsWith("yelp") || item.getApiSource().startsWith("priceline-hotel")) {
                return 1;
            } else if (item.getApiSource().startsWith("giphy")) {
                return 3;
            } else if (item.getApiSource().equals("twitter")) {
                return 4;
            }
        }
        // Null items and unmatched sources fall through to 0, the shopping layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PreviewHolder) {
            int pos = position;
            // Undoes the ad-row offset so pos indexes items; the holder gets the whole list plus
            // that index.
            if (position > 2) pos--;
            PreviewHolder previewHolder = (PreviewHolder) holder;
            previewHolder.bindData(items, pos, msg.getDisplayKeywordValue());
            previewHolder.refreshUI();
        } else if (holder instanceof PreviewHolderAd) {
            PreviewHolderAd previewHolder = (PreviewHolderAd) holder;
            // Passes true only on the first bind; later rebinds, such as scrolling back, pass
            // false.
            previewHolder.loadAd(refreshAd);
            previewHolder.refreshUI();
            if (refreshAd)
                refreshAd = false;
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).refreshUI();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case -2: {
                holder = new PreviewHolderAd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_ad_gomo, parent, false));
                // The RecyclerView's parent acts as host only when it implements
                // PreviewHolder.Host.
                if (parent.getParent() instanceof PreviewHolder.Host)
                    ((PreviewHolderAd) holder).setHost((PreviewHolder.Host) parent.getParent());
            }
            break;
            case 1: {
                holder = new PreviewHolderRatingBar(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_with_ratingbar_cootek, parent, false), viewType);
            }
            break;
            case 2: {
                holder = new PreviewHolderTextCoo(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_no_img_cootek, parent, false), viewType);
            }
            break;
            case 3: {
                holder = new PreviewHolderGif(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_gif_item_gomo, parent, false), viewType);
            }
            break;
            case -1: {
                FooterViewHolder previewHolderFoot = new FooterViewHolder(LayoutInflater.from(parent
                        .getContext())
                        .inflate(R.layout.footer_view_gomo, parent, false));
                previewHolderFoot.setOnMoreLoadListener(new FooterViewHolder.OnMoreLoadListener() {

                    @Override
                    public void loadMore() {
                        // Opens MoreActivity titled "searchType:keyword", with an empty keyword
                        // when none is set, passes all items as a parcelable list, then logs an
                        // open-more tracking event.
                        Intent intent = new Intent(parent.getContext(),
                                MoreActivity.class);
                        String query = Util.isEmpty(msg
                                .getKeywordValue()) ? "" : msg
                                .getKeywordValue();
                        intent.putExtra("title",
                                msg.getSearchType() + ":" + query);
                        Bundle data = new Bundle();
                        data.putParcelableArrayList("items", items);
                        intent.putExtras(data);
                        MCHelper.startActivity(parent.getContext(),
                                intent);
                        BackgroundService.track(parent.getContext(),
                                TrackEvent.createOpenMoreEvent(msg
                                        .getSearchType()));
                    }
                });
                holder = previewHolderFoot;
                if (parent.getParent() instanceof PreviewHolder.Host)
                    previewHolderFoot.setHost((PreviewHolder.Host) parent.getParent());
            }
            break;
            case 4: {
                holder = new PreviewHolderTwitterCoo(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_twitter_cootek, parent, false), viewType);
            }
            break;
            // Type 0 and any unknown type use the shopping layout.
            case 0:
            default: {
                holder = new PreviewHolderShoppingCoo(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_shopping_cootek, parent, false), viewType);

            }
            break;
        }

        // Item holders get the host and the shared click listener here, after the switch, so each
        // item type is handled in one place.
        if (holder instanceof PreviewHolder && parent.getParent() instanceof PreviewHolder.Host)
            ((PreviewHolder) holder).setHost((PreviewHolder.Host) parent.getParent());

        if (itemClickListener != null && holder instanceof PreviewHolder) {
            ((PreviewHolder) holder).setPreviewItemClickListener(itemClickListener);
        }

        return holder;
    }

    public CooPreviewAdapter(PreviewHolder.PreviewItemClickListener previewItemClickListener) {
        this.itemClickListener = previewItemClickListener;
    }

    /**
     * With no listener, holders are created without a click listener.
     */
    public CooPreviewAdapter() {
    }
}
