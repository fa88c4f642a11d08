/*
 * Maps each MsgItem one-to-one onto a list row, with no ad rows between them. getItemViewType
 * sorts items by image and apiSource into four types, and onCreateViewHolder asks
 * GDSwipeRecyclerViewHolderFactory for the matching holder class with its inflated layout. Each
 * bind gives the holder the current name before it binds data.
 */
package mobi.syvito.sdk.ui.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.util.Utils;

public class SwipeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MsgItem> mMsgItems;
    private Context mContext;
    private GDSwipeRecyclerViewHolderFactory mFactory;
    private String mName;

    public SwipeRecyclerViewAdapter(Context context, List<MsgItem> items, String name) {
        mMsgItems = items;
        mContext = context;
        mFactory = new GDSwipeRecyclerViewHolderFactory();
        mName = name;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item gets the default type 0.
        MsgItem data = mMsgItems.get(position);
        if (null != data) {
            // An empty image URL short-circuits before apiSource is read. An item with an image is
            // type 2 only when its apiSource is exactly "bing", so apiSource must not be null for
            // such items.
            if (Utils.isEmpty(data.getImageUrl()) || data.getApiSource().equals("bing")) {
                return 2;
            } else {
                // Prefix matches pick the rating-bar type 1 or the gif type 3, and everything else
                // is 0; unlike MoreAdapter, there is no separate twitter type.
                if (data.getApiSource().startsWith("yelp") || data.getApiSource().startsWith("priceline-hotel")) {
                    return 1;
                } else if (data.getApiSource().startsWith("giphy")) {
                    return 3;
                }
                return 0;
            }
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return mMsgItems == null ? 0 : mMsgItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The name is set before bindData, so the holder has it when its click handler later opens
        // details.
        if (holder instanceof SwipeRecyclerViewHolder) {
            ((SwipeRecyclerViewHolder) holder).setName(mName);
            ((SwipeRecyclerViewHolder) holder).bindData(mMsgItems, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Type 0, and any type not listed, gets the default holder and layout.
            default:
                // Layouts are inflated with the adapter's stored context, not the parent's.
                holder = mFactory.createSwipeRecyclerViewHolder(SwipeRecyclerViewHolderDefault.class, LayoutInflater.from(mContext).inflate(R.layout.item_swipe_recycleview_default, parent, false));
                break;
            case 1:
                holder = mFactory.createSwipeRecyclerViewHolder(SwipeRecyclerViewHolderRatingBar.class, LayoutInflater.from(mContext).inflate(R.layout.item_swipe_recycleview_rating_bar, parent, false));
                break;
            case 2:
                holder = mFactory.createSwipeRecyclerViewHolder(SwipeRecyclerViewHolderBing.class, LayoutInflater.from(mContext).inflate(R.layout.item_swipe_recycleview_bing, parent, false));
                break;
            case 3:
                holder = mFactory.createSwipeRecyclerViewHolder(SwipeRecyclerViewHolderGif.class, LayoutInflater.from(mContext).inflate(R.layout.item_swipe_recycleview_gif, parent, false));
                break;
        }
        return holder;
    }



    /**
     * Takes effect on the next bind only; no change is signalled to the list.
     */
    public void setName(String name) {
        mName = name;
    }
}
