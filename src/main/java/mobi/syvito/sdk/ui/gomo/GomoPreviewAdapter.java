/*
 * Turns a Message's items into rows of a horizontal preview list, adding an ad slot at position 2
 * and a footer at the end when there is more than one item. bindData must run first, because
 * getItemCount reports zero rows until items is set. getItemViewType picks a layout code from each
 * item's image URL and API source, and onCreateViewHolder turns that code into a holder. When the
 * list's parent is a PreviewHolder.Host, that parent and the click listener are attached to each
 * new holder. onBindViewHolder maps the row position back to an item index, skipping the ad slot.
 */
package mobi.syvito.sdk.ui.gomo;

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
import mobi.syvito.sdk.ui.preview.PreviewHolderNormal;
import mobi.syvito.sdk.ui.preview.PreviewHolderRatingBar;
import mobi.syvito.sdk.ui.preview.PreviewHolderText;
import mobi.syvito.sdk.util.Utils;

public class GomoPreviewAdapter extends RecyclerView.Adapter {

    /**
     * The two special view types are negative so they cannot collide with the content codes 0 to 3
     * that getItemViewType returns.
     */
    private static final int FOOTER_TYPE = -1;
    private static final int AD_TYPE = -2;
    /**
     * The footer's click listener reads msg and items when it is clicked, so it always uses the
     * data from the latest bindData call.
     */
    private Message msg;
    private ArrayList<MsgItem> items;
    /**
     * Passed to every PreviewHolder created while the list's parent is a PreviewHolder.Host, and
     * never to the ad or footer holders.
     */
    private PreviewHolder.PreviewItemClickListener mPreviewItemClickListener;

    public GomoPreviewAdapter(PreviewHolder.PreviewItemClickListener listener) {
        mPreviewItemClickListener = listener;
    }

    /**
     * Replaces the message and its item list, then rebinds every row; a null item list gives zero
     * rows.
     */
    public void bindData(Message msg){
        this.msg = msg;
        this.items = msg.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 items give 5 rows: items 0 and 1, the ad at 2, item 2 at 3, and the footer at
        // 4. A single item gives one row with no ad and no footer.
        int count = items == null ? 0 : items.size();
        // with more than one item, an ad slot and a footer are added
        return  count > 1 ? count + 2 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last row, because items.size() + 1 equals getItemCount() - 1 whenever
        // the ad and footer are present.
        if (position == items.size() + 1) return FOOTER_TYPE;
        if (position == 2) return AD_TYPE;
        // Rows after the ad slot shift back by one, so row 3 reads item 2.
        MsgItem item = position < 2 ? items.get(position) : items.get(position - 1);
        // Codes returned here select layouts in onCreateViewHolder: 0 is the normal shopping
        // layout, 1 the rating bar, 2 text without an image, and 3 a GIF.
        if(item == null){
            return 0;
        }
        else if(Utils.isEmpty(item.getImageUrl())){
            return 2;
        }
        else if (item.getApiSource().startsWith("yelp") || item.getApiSource().startsWith("priceline-hotel")){
            return 1;
        }
        else if(item.getApiSource().equals("bing")) {
            return 2;
        }
        else if(item.getApiSource().startsWith("giphy")){
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PreviewHolder){
            // Uses the same shift as getItemViewType: row 3 becomes index 2. The holder gets the
            // whole list along with that index.
            int pos = position > 2 ? position - 1 : position;
            PreviewHolder pHolder = (PreviewHolder) holder;
            pHolder.bindData(items, pos, msg.getDisplayKeywordValue());
            pHolder.refreshUI();
        }
        else if (holder instanceof PreviewHolderAd){
            PreviewHolderAd adHolder = (PreviewHolderAd) holder;
            // loadAd(false) is called again every time the ad row is rebound, including after
            // notifyDataSetChanged.
            adHolder.loadAd(false);
            adHolder.refreshUI();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 3:
                holder = new PreviewHolderGif(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_preview_gif_item_gomo, parent, false), viewType);
                break;
            case 1:
                holder = new PreviewHolderRatingBar(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_preview_item_with_ratingbar_gomo, parent, false), viewType);
                break;
            case 2:
                holder = new PreviewHolderText(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_preview_item_no_img_gomo, parent, false), viewType);
                break;
            case AD_TYPE:
                holder = new PreviewHolderAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_preview_ad_gomo, parent, false));
                // The host is looked up as the RecyclerView's parent view, the same way as for
                // content holders below.
                if (parent.getParent() instanceof PreviewHolder.Host) {
                    ((PreviewHolderAd)holder).setHost((PreviewHolder.Host) parent.getParent());
                }
                break;
            case FOOTER_TYPE:
                FooterViewHolder footerViewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view_gomo, parent, false));
                holder = footerViewHolder;
                // Tapping the footer opens MoreActivity with a "searchType:keyword" title and the
                // full item list, then records an open-more tracking event.
                footerViewHolder.setOnMoreLoadListener(new FooterViewHolder.OnMoreLoadListener() {
                    @Override
                    public void loadMore() {
                        Intent intent = new Intent(parent.getContext(), MoreActivity.class);
                        // A null or empty keyword becomes "", so a search type of "food" gives the
                        // title "food:".
                        String keyword = Util.isEmpty(msg.getKeywordValue()) ? "" : msg.getKeywordValue();
                        intent.putExtra("title", msg.getSearchType() + ":" + keyword);

                        Bundle bundle = new Bundle();
                        // The whole current list is put into the intent as parcelables, not just
                        // the rows shown here.
                        bundle.putParcelableArrayList("items", items);
                        intent.putExtras(bundle);
                        MCHelper.startActivity(parent.getContext(), intent);
                        BackgroundService.track(parent.getContext(), TrackEvent.createOpenMoreEvent(msg.getSearchType()));
                    }
                });
                break;
            default:
                holder = new PreviewHolderNormal(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_preview_item_shopping_gomo,parent,false), viewType);
            break;
        }

        // Holders created while the parent is not a Host get neither the click listener nor a
        // host.
        if (holder instanceof  PreviewHolder) {
            if(parent.getParent() instanceof PreviewHolder.Host) {
                ((PreviewHolder) holder).setPreviewItemClickListener(mPreviewItemClickListener);
                ((PreviewHolder) holder).setHost((PreviewHolder.Host) parent.getParent());
            }
        }
        return holder;
    }
}
