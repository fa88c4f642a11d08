/*
 * Feeds a RecyclerView with search result items, picking a holder layout for each item from its
 * image URL and API source, and adds a footer that opens MoreActivity with the whole list.
 * bindData replaces the list and the input and redraws everything; each holder receives the list,
 * its position and the input. changeMarker sends a local broadcast for a selected yelp item.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.ui.more.MoreActivity;
import mobi.syvito.sdk.util.Utils;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MsgItem> items;

    /**
     * The item last sent through changeMarker; bindData clears it.
     */
    private MsgItem mSelect;
    private String mInput;
    private boolean longClickable = false;

    /**
     * Replaces the list and the input, forgets the selection and redraws every row.
     */
    public void bindData(List<MsgItem> items, String input) {
        this.items = items;

        mSelect = null;

        mInput = input;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // The footer type -1 comes from getItemViewType for the position just past the last
            // item.
            case -1:
                FooterViewHolder footerViewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_view, parent, false));
                footerViewHolder.setOnMoreLoadListener(new FooterViewHolder.OnMoreLoadListener() {
                    @Override
                    public void loadMore() {
                        Intent intent = new Intent(parent.getContext(), MoreActivity.class);
                        intent.putExtra("title", mInput);
                        // The list is copied into an ArrayList so that it can go into the intent
                        // as a parcelable list.
                        intent.putParcelableArrayListExtra("items", new ArrayList<>(items));
                        MCHelper.startActivity(parent.getContext(), intent);

                        BackgroundService.track(parent.getContext(), TrackEvent.createOpenMoreEvent(mInput));
                    }
                });

                viewHolder = footerViewHolder;
                break;

            case 0:
                viewHolder = new PreviewHolderNormal(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_shopping, parent, false), viewType);
                break;

            case 1:
                viewHolder = new PreviewHolderRatingBar(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_with_ratingbar, parent, false), viewType );
                break;

            case 2:
                viewHolder = new PreviewHolderText(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_no_img, parent, false), viewType);
                break;

            case 3:
                viewHolder = new PreviewHolderGif(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_gif_preview_item, parent, false), viewType);
                break;

            default:
                viewHolder = new PreviewHolderNormal(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mc_preview_item_shopping, parent, false), viewType);
                break;
        }


        // The host is the RecyclerView's own parent, and only when that parent implements
        // PreviewHolder.Host; otherwise holders get no host.
        if (viewHolder instanceof PreviewHolder) {
            if (parent.getParent() instanceof PreviewHolder.Host) {
                ((PreviewHolder) viewHolder).setHost((PreviewHolder.Host) parent.getParent());
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PreviewHolder) {
            ((PreviewHolder) holder).bindData(items, position, mInput);
        }
    }

    void changeMarker(Context context, int position) {

        if (context == null) {
            return;
        }

        // The check against items.size() below also rejects the footer position, for example
        // position 3 when there are 3 items.
        if (position < 0 || position > getItemCount()) {
            return;
        }

        if (items == null || position >= items.size()) {
            return;
        }

        MsgItem msgItem = items.get(position);

        if (msgItem == null) {
            return;
        }

        // Only items whose API source is yelp, in any case, are broadcast.
        if (!"yelp".equals(msgItem.getApiSource().toLowerCase())) {
            return;
        }

        Intent intent = new Intent("com.syvito.updatemarker");
        // The item's index is sent shifted down by one, so an item with index 1 is sent as 0.
        intent.putExtra("UPDATE_INDEX", msgItem.getIndex() - 1);
        intent.putExtra("ADDRESS", msgItem.getName());
        intent.putExtra("Results", msgItem);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        mSelect = msgItem;
    }

    @Override
    public int getItemCount() {

        // With 3 items the count is 4 and position 3 is the footer; a single item gets no footer.
        int size = this.items == null ? 0 : this.items.size();

        // one extra position for the footer
        if (size > 1) {
            return size + 1;
        }

        return size;
    }


    @Override
    public int getItemViewType(int position) {

        // Position items.size() can only be reached when getItemCount added the footer.
        if (position == items.size()) {
            return -1;
        }

        MsgItem msgItem = items.get(position);
        if (msgItem == null) {
            return 0;
        }

        // The checks run in order, so an item with no image URL, or from bing, gets the text
        // layout even if it is from yelp or giphy.
        if (Utils.isEmpty(msgItem.getImageUrl()) || msgItem.getApiSource().equals("bing")) {
            return 2;
        }


        if (msgItem.getApiSource().startsWith("yelp") || msgItem.getApiSource().startsWith("priceline-hotel")) {
            return 1;
        }


        if (msgItem.getApiSource().startsWith("giphy")) {
            return 3;
        }

        return 0;
    }


}
