/*
 * Shows flight search results in a RecyclerView and pages more results in when the list is
 * scrolled to its end. bind replaces the list and reopens paging. Once the list holds 20 or more
 * items a footer row follows them. loadMore asks LoadMoreTask for the next 20 items, using the
 * last item's forward message and the current size, and appends what comes back. One loadStatus
 * field, read by the footer holder, blocks repeated loads and picks the footer text. Each flight
 * row fills its views from the item's optional string map and opens the item's details when
 * tapped.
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
import java.util.HashMap;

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

public class FlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the very list given to bind, so pages that loadMore appends land in the caller's list
     * as well.
     */
    private ArrayList<MsgItem> mList;
    /**
     * The latest page request; bind cancels it so a late page can't join a newer list.
     */
    private LoadMoreTask task;

    private int loadStatus = 0; //0 可加载，1 加载中，2 已结束

    /**
     * Only state 0 allows a request, so a load in flight (1) or an ended list (2) makes loadMore
     * return at once.
     */
    private boolean canLoadMore() {
        return loadStatus == 0;
    }

    public void bind(ArrayList<MsgItem> list) {
        mList = list;
        loadStatus = 0; // a new list starts with paging open
        if (task != null) task.cancel(); // an earlier list's page stays out of it
        if (mList == null || mList.size() < 1) {
            Toast.makeText(SyviTo.getContext(), R.string.mc_no_search_result, Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = mList == null ? 0 : mList.size();
        // Fewer than 20 items means the first page was short, so no footer row is shown. At 20 or
        // more one extra row is counted for the footer: 20 items give 21 rows, with the footer at
        // position 20.
        if (count < 20) return count;
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the last item and exists only when there are 20 or more items.
        // With 25 items, position 25 is type 1 and positions 0 to 24 are type 0.
        if (position > 19 && position == mList.size()) return 1;
        return 0;
    }

    public boolean isLoading() {
        return loadStatus == 1;
    }

    public void loadMore(final Context context) {
        // getItemCount() below 20 means a short first page with nothing more to fetch.
        if (!canLoadMore() || getItemCount() < 20) return;

        task = new LoadMoreTask();
        // The last item's forward message and the current size act as cursor and offset. With 20
        // items the request asks for 20 more starting at offset 20.
        MsgItem item = mList.get(mList.size() - 1);
        // Set before the request goes out, so the fragment's isLoading check and canLoadMore keep
        // a second scroll from starting another load.
        loadStatus = 1; //加载中
        task.load(item.getForwardMessage(), mList.size(), 20, new Callback() {
            @Override
            public void onResult(MCResponse response) {
                if (response.isOK()) {
                    // A null context only skips the tracking event; the page is still appended.
                    if (context != null) {
                        TrackEvent event = TrackEvent.createLoadMoreEvent("flights");
                        BackgroundService.track(context, event);
                    }
                    ArrayList<MsgItem> list = response.getMsg().getItems();
                    // An empty page or a failed response ends paging (state 2), and the footer
                    // then reads "No more data!". Only a new bind reopens it.
                    if (list == null || list.isEmpty()) {
                        loadStatus = 2;
                    } else {
                        loadStatus = 0;
                        mList.addAll(list);
                    }
                } else {
                    loadStatus = 2;
                }
                // A full refresh shows both the appended rows and the footer's new text.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FlightViewHolder) {
            MsgItem item = mList.get(position);
            FlightViewHolder holder = (FlightViewHolder) viewHolder;
            holder.bind(item, position);
        } else if (viewHolder instanceof MoreHolder) {
            MoreHolder moreHolder = (MoreHolder) viewHolder;
            moreHolder.bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 comes only from getItemViewType's footer position.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.swiperecyclerview_footerview, viewGroup, false);
            return new MoreHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mc_priceline_flight_item, viewGroup, false);
        return new FlightViewHolder(view);
    }

    class MoreHolder extends RecyclerView.ViewHolder {

        private TextView tipsTv;

        public MoreHolder(View itemView) {
            super(itemView);
            tipsTv = (TextView) itemView.findViewById(R.id.loading_text);
        }

        public void bind() {
            // The footer text follows loadStatus at bind time, so states 0 and 1 both show
            // "Loading...".
            if (loadStatus == 2) {
                tipsTv.setText("No more data!");
            } else {
                tipsTv.setText("Loading...");
            }
        }
    }


    class FlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView departureTimeTv;
        private TextView departureCodeTv;
        private TextView arrivalTimeTv;
        private TextView arrivalCodeTv;
        private TextView dateTv;
        private TextView stopTv;
        private TextView durationTv;
        private TextView priceTv;
        private ImageView logoImg;

        private MsgItem mData;

        public FlightViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            departureTimeTv = (TextView) itemView.findViewById(R.id.departureTimeTv);
            departureCodeTv = (TextView) itemView.findViewById(R.id.departureCodeTv);
            arrivalTimeTv = (TextView) itemView.findViewById(R.id.arrivalTimeTv);
            arrivalCodeTv = (TextView) itemView.findViewById(R.id.arrivalCodeTv);
            dateTv = (TextView) itemView.findViewById(R.id.stopTv1);
            stopTv = (TextView) itemView.findViewById(R.id.stopTv2);
            priceTv = (TextView) itemView.findViewById(R.id.priceTv);
            durationTv = (TextView) itemView.findViewById(R.id.durationTv);
            logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
        }

        void bind(MsgItem item, int position) {
            mData = item;
            HashMap<String, String> map = item.getOptional();
            departureTimeTv.setText(map.get("startTime"));
            departureCodeTv.setText(map.get("startAirportCode"));
            arrivalTimeTv.setText(map.get("stopTime"));
            arrivalCodeTv.setText(map.get("stopAirportCode"));
            dateTv.setText(map.get("startDate"));

            // connection_count must hold an integer string, or parseInt throws. A value of 0 shows
            // "Nonstop", 1 shows "1 stop" and 3 shows "3 stops".
            int connectionCount = Integer.parseInt(map.get("connection_count"));
            String conn_text = "Nonstop";
            if (connectionCount > 0) {
                if (connectionCount > 1) {
                    conn_text = connectionCount + " stops";
                } else {
                    conn_text = "1 stop";
                }
            }

            stopTv.setText(conn_text);

            // Symbol and amount are joined with a space, so "$" and "120" show as "$ 120".
            String price = map.get("price_symbol") + " " + map.get("totalPrice");
            priceTv.setText(price);

            durationTv.setText(PriceLineHelper.parserDuration(map.get("duration")));
            ImageUtils.display(logoImg, map.get("airlineLogo"));
        }

        @Override
        public void onClick(View v) {
            // mData is replaced on every bind, so a tap on a recycled row opens the item the row
            // shows now.
            MCHelper.showDetails(v.getContext(), mData);
        }
    }
}
