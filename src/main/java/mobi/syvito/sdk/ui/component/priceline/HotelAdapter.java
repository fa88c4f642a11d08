/*
 * Shows hotel search results in a RecyclerView, one row per hotel, and appends a footer row once
 * the list holds at least 20 items. Binding the footer is left to the caller, and loadMore fetches
 * the next 20 items from LoadMoreTask and appends them. loadStatus is shared by loadMore, bind and
 * the footer text, and records whether paging is open, running or finished. Tapping a row opens
 * details for the whole list at that position, and tapping the location button opens a map.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.syvito.sdk.Callback;
import mobi.syvito.sdk.LoadMoreTask;
import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.util.ImageUtils;
import mobi.syvito.sdk.util.Utils;

public class HotelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MsgItem> hotels;
    /**
     * Kept so that bind can cancel a page request that is still running.
     */
    private LoadMoreTask loadMoreTask;

    public HotelAdapter(ArrayList<MsgItem> hotels) {
        this.hotels = hotels;
    }

    private boolean canLoadMore() {
        return loadStatus == 0;
    }

    public void bind(ArrayList<MsgItem> hotels) {
        this.hotels = hotels;
        loadStatus = 0; // a new list starts with paging open
        if (loadMoreTask != null) loadMoreTask.cancel(); // an earlier list's page stays out of it
        if (hotels == null || hotels.size() < 1) {
            Toast.makeText(SyviTo.getContext(), R.string.mc_no_search_result, Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer takes one extra slot only from 20 items up. With 20 hotels the count is 21,
        // and with 19 hotels it is 19 with no footer.
        int n = hotels == null ? 0 : hotels.size();
        if (n < 20) return n;
        return n + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last hotel, at index 20 or more, is the footer (type 1). For
        // example, with 25 hotels position 25 is the footer and positions 0 to 24 are hotel rows.
        if (position <= 19 || position != hotels.size()) {
            return 0;
        }
        return 1;
    }

    private int loadStatus = 0;  //1.loading 0.enable load 2.no more data

    public boolean isLoading() {
        return loadStatus == 1;
    }

    public void loadMore(final Context context) {
        // Returns at once while a page is loading or after paging has ended. It also returns when
        // fewer than 20 items show that the first page was not full.
        if (!canLoadMore() || getItemCount() < 20) {
            return;
        }
        loadMoreTask = new LoadMoreTask();
        // The last item's forward message and the current size act as the cursor. With 20 hotels,
        // the request asks for 20 items starting at offset 20.
        MsgItem item = hotels.get(hotels.size() - 1);
        // Set before the request so that a second call made while waiting is turned away by
        // canLoadMore.
        loadStatus = 1;
        loadMoreTask.load(item.getForwardMessage(), hotels.size(), 20, new Callback() {
            @Override
            public void onResult(MCResponse response) {
                if (response.isOK()) {
                    // Tracking is skipped when no context was passed, but the page is still
                    // appended.
                    if (context != null) {
                        TrackEvent trackEvent = TrackEvent.createLoadMoreEvent("hotels");
                        BackgroundService.track(context, trackEvent);
                    }
                    ArrayList<MsgItem> newList = response.getMsg().getItems();
                    // An empty page ends paging so the footer shows its end text. A failed
                    // response below does the same.
                    if (newList == null || newList.isEmpty()) {
                        loadStatus = 2;
                    } else {
                        loadStatus = 0;
                        hotels.addAll(newList);
                    }
                } else {
                    loadStatus = 2;
                }
                // Redraws every row so the appended items and the footer's new text both appear.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotelHolder) {
            ((HotelHolder) holder).bind(hotels.get(position), position);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from the footer slot chosen in getItemViewType.
        if (viewType == 1) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View mView = mInflater.inflate(R.layout.swiperecyclerview_footerview, parent, false);
            return new MoreHolder(mView);
        }
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mView = mInflater.inflate(R.layout.mc_priceline_hotel_item, parent, false);
        return new HotelHolder(mView);
    }

    class HotelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MsgItem hotel;
        private ImageView imageView;
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvAddress;
        private TextView tvPrice;
        /**
         * Index into the adapter's shared list, which is handed to the details screen on tap.
         */
        private int mPosition;

        public HotelHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            tvTitle = (TextView) view.findViewById(R.id.titleTv);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvDesc = (TextView) view.findViewById(R.id.tvDescription);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            view.findViewById(R.id.btnLocation).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        void bind(MsgItem item, int position) {
            this.hotel = item;
            this.mPosition = position;
            ImageUtils.display(imageView, item.getImageUrl());
            tvTitle.setText(item.getName());

            // Falls back to the optional star_rating entry when the hotel has no snippet.
            String desc = item.getSnippet();
            if (Utils.isEmpty(desc)) {
                desc = item.getOptional().get("star_rating");
            }
            tvDesc.setText(desc);
            tvAddress.setText(item.getContent());

            // The price comes from the optional map as text, so a missing entry leaves the view
            // showing null text.
            tvPrice.setText(item.getOptional().get("price"));
        }

        @Override
        public void onClick(View view) {
            if (hotel == null) {
                return;
            }
            if (view.getId() == R.id.btnLocation) {
                // A hotel without coordinates has no map to open. Double.parseDouble throws if a
                // coordinate is not numeric.
                if (Utils.isEmpty(hotel.getOptional().get("latitude"))
                        || Utils.isEmpty(hotel.getOptional().get("longitude"))) return;
                double lat = Double.parseDouble(hotel.getOptional().get("latitude"));
                double lon = Double.parseDouble(hotel.getOptional().get("longitude"));
                Utils.openMap(view.getContext(), lat, lon, hotel.getContent());
            } else {
                // Passes the whole list with the position so that the details screen opens at this
                // hotel.
                MCHelper.showDetails(view.getContext(), hotels, mPosition);
            }
        }
    }

    class MoreHolder extends RecyclerView.ViewHolder {
        private TextView tipsTv;

        public MoreHolder(View view) {
            super(view);
            tipsTv = (TextView) view.findViewById(R.id.loading_text);
        }

        public void bind() {
            if (loadStatus == 2) {
                // Status 2 means the last page came back empty or the request failed.
                tipsTv.setText("No more data!");
            } else {
                tipsTv.setText("Loading...");
            }
        }
    }
}
