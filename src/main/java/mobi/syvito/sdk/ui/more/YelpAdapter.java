/*
 * Adapter for the horizontal preview strip on the map screen. bindData swaps in a list and
 * refreshes the strip. Each bound card shows a title, an image, a rating and the first category,
 * and a tap opens MCHelper.showDetails with the whole list and the card's position. The strip's
 * scroll listener calls changeMarker with the newly current position, which broadcasts that item
 * locally so the map can highlight its pin.
 */
package mobi.syvito.sdk.ui.more;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.MsgItemWrapper;
import mobi.syvito.sdk.util.ImageUtils;

import org.json.JSONArray;

public class YelpAdapter extends RecyclerView.Adapter<YelpAdapter.YelpViewHolder> {
    private List<MsgItem> items;

    /**
     * Keeps a reference to the caller's list rather than a copy. A null list makes the strip
     * empty.
     */
    public void bindData(List<MsgItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Sends nothing for a null context, an index outside 0 to count minus 1, a null item, or an
     * API source other than "yelp" in any letter case. UPDATE_INDEX carries the item's index minus
     * one, so index 3 sends 2. The map screen's receiver reads only "Results".
     */
    void changeMarker(Context context, int index) {
        if (context == null) return;

        if (index < 0 || index >= getItemCount() ) return;

        if (items == null) {
            return;
        }

        MsgItem item = items.get(index);
        if (item == null) return;
        if (!"yelp".equals(item.getApiSource().toLowerCase())) return;

        Intent intent = new Intent("com.syvito.updatemarker");

        intent.putExtra("UPDATE_INDEX",  item.getIndex()-1);
        intent.putExtra("ADDRESS", item.getName());
        intent.putExtra("Results", item);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * The whole card is clickable. Each click forwards to whichever listener the latest bind
     * installed.
     */
    public class YelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView titleTv;
        private TextView secondaryTv;
        private ImageView img;
        private  RatingBar ratingbar;
        private View mItemView;
        private YelpViewItemClickListner mYelpViewItemClickListner;
        public YelpViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
            mItemView =itemView;
            titleTv = (TextView)itemView.findViewById(R.id.titleTv);
            secondaryTv = (TextView)itemView.findViewById(R.id.secondaryTv);
            img = (ImageView)itemView.findViewById(R.id.previewImg);
            ratingbar = (RatingBar)itemView.findViewById(R.id.ratingBar);
        }

        @Override
        public void onClick(View v) {
            if (mYelpViewItemClickListner != null) {
                mYelpViewItemClickListner.itemClick();
            }
        }

        public void setYelpViewItemClickListner(YelpViewItemClickListner yelpViewItemClickListner) {
            mYelpViewItemClickListner = yelpViewItemClickListner;
        }
    }

    public interface YelpViewItemClickListner {
        void itemClick();
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final YelpViewHolder holder, final int position) {
        // A new listener is installed on every bind, so a recycled card always opens the details
        // of the position it currently shows.
        holder.setYelpViewItemClickListner(new YelpViewItemClickListner() {
            @Override
            public void itemClick() {
                MCHelper.showDetails(holder.mItemView.getContext(), items, position);
            }
        });
        final MsgItemWrapper wrapper = new MsgItemWrapper(items.get(position));
        holder.titleTv.setText(wrapper.getShowTitle());

        ImageUtils.display(holder.img, wrapper.getShowImg());

        float rating = wrapper.getShowRating();
        // The rating is applied whenever the bar exists, and its visibility is left as the layout
        // sets it.
        if(holder.ratingbar!= null) {
            holder.ratingbar.setRating(rating);
        }
        // categories holds a JSON array string, and its first entry is shown, e.g.
        // ["Pizza","Bars"] shows "Pizza". An empty array clears the text. A missing or unparseable
        // value is logged and clears it too, so a reused card drops the last place's category.
        String categories = wrapper.getMsgItem().getOptional().get("categories");
        try {
            JSONArray array = new JSONArray(categories);
            if (array.length() > 0) {
                holder.secondaryTv.setText(array.getString(0));
            } else {
                holder.secondaryTv.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.secondaryTv.setText("");
        }
    }

    @Override
    public YelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates against the parent for correct layout params but does not attach, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mc_preview_item_with_yelp,parent,false);
        return new YelpViewHolder(view);
    }
}
