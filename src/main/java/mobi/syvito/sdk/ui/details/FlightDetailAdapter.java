/*
 * Lists one flight itinerary. Row 0 is a header built from the item's optional fields (airline
 * logo, name, date, price and stop count), and each later row is one leg parsed from the optional
 * "flights" JSON. initData parses on construction and again on bindData, which then refreshes the
 * list. onBindViewHolder decides for each leg whether to show its departure block by comparing it
 * with the leg before. Tapping the header or any leg opens the item's URL with an ACTION_VIEW
 * intent through this adapter's onClick.
 */
package mobi.syvito.sdk.ui.details;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.entity.FlightItem;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.util.ImageUtils;

import org.json.JSONObject;

public class FlightDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Legs as JsonParser returns them; row n shows entry n-1.
	 */
	private ArrayList<FlightItem> flights;
	private MsgItem mData;

	public FlightDetailAdapter(MsgItem msgItem) {
		this.mData = msgItem;
		initData();
	}

	/**
	 * On a parse failure, flights is null, which leaves just the header, also after an earlier
	 * item's legs.
	 */
	private void initData() {
		Log.e("TAG", "optional>>>>" + mData.getOptionalString());
		// The value must be a JSON object string, which JsonParser turns into the legs.
		String flightStr = mData.getOptional().get("flights");
		try {
			JSONObject jsonObject = new JSONObject(flightStr);
			flights = JsonParser.parserFlightItem(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			flights = null;
		}
	}

	public void bindData(MsgItem msgItem) {
		this.mData = msgItem;
		initData();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// One header plus one row per leg, so three legs give four rows; with no parsed legs only
		// the header shows.
		return flights != null ? flights.size() + 1 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderViewHolder) {
			((HeaderViewHolder) holder).bindData();
		} else if (holder instanceof FlightViewHolder) {
			FlightItem flightItem = flights.get(position - 1);
			// 第一段航班或与上一段不衔接时显示起点
			boolean showStart = position <= 1;
			if (position > 1) {
				FlightItem pre = flights.get(position - 2);
				if (!pre.getEndAirportCode().equals(flightItem.getBeginAirportCode())) {
					showStart = true;
				}
			}
			((FlightViewHolder) holder).bindData(flightItem, showStart);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the item URL rather than a leg's, so every row opens the same page.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.getUrl()));
		v.getContext().startActivity(intent);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// View type 0 is the header, which getItemViewType returns for position 0 only.
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_flight_header, parent, false);
			return new HeaderViewHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_flight_detail_item, parent, false);
			return new FlightViewHolder(view);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 1) {
			return 0;
		} else {
			return 1;
		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		private ImageView logoImg;
		private TextView priceTv;
		private TextView titleTv;
		private TextView dateTv;
		private TextView stopTv;

		public HeaderViewHolder(View view) {
			super(view);
			logoImg = (ImageView) view.findViewById(R.id.logoImg);
			priceTv = (TextView) view.findViewById(R.id.priceTv);
			titleTv = (TextView) view.findViewById(R.id.titleTv);
			dateTv = (TextView) view.findViewById(R.id.dateTv);
			stopTv = (TextView) view.findViewById(R.id.stopTv);
			view.setOnClickListener(FlightDetailAdapter.this);
		}

		public void bindData() {
			HashMap<String, String> optional = mData.getOptional();
			ImageUtils.display(logoImg, optional.get("airlineLogo"));
			titleTv.setText(mData.getName());
			dateTv.setText(optional.get("startDate"));
			String symbol = optional.get("price_symbol");
			// Symbol and total are joined with a space, as in "$ 320"; a missing key shows as
			// "null" through string concatenation.
			String price = symbol + " " + optional.get("totalPrice");
			priceTv.setText(price);

			String stop = "Nonstop";
			// connection_count must be a whole number, or parseInt throws on a missing or
			// non-numeric value. A count of 0 gives "Nonstop", 1 gives "1 stop" and 3 gives "3
			// stops".
			int count = Integer.parseInt(optional.get("connection_count"));
			if (count > 0) {
				if (count > 1) {
					stop = count + " stops";
				} else {
					stop = "1 stop";
				}
			}
			stopTv.setText(stop);
		}
	}

	class FlightViewHolder extends RecyclerView.ViewHolder {
		private TextView startCodeTv;
		private TextView startNameTv;
		private TextView timeTv;
		private TextView airlineTv;
		private TextView aircraftTv;
		private TextView cabinTv;
		private TextView stopNameTv;
		private TextView stopCodeTv;
		private TextView noteTv;
		private View startContainer;

		public FlightViewHolder(View itemView) {
			super(itemView);
			// Leg rows and the header share the adapter as their click listener.
			itemView.setOnClickListener(FlightDetailAdapter.this);
			startCodeTv = (TextView) itemView.findViewById(R.id.startCodeTv);
			startNameTv = (TextView) itemView.findViewById(R.id.startNameTv);
			timeTv = (TextView) itemView.findViewById(R.id.timeTv);
			airlineTv = (TextView) itemView.findViewById(R.id.airlineTv);
			aircraftTv = (TextView) itemView.findViewById(R.id.aircraftTv);
			cabinTv = (TextView) itemView.findViewById(R.id.cabinTv);
			stopNameTv = (TextView) itemView.findViewById(R.id.stopNameTv);
			stopCodeTv = (TextView) itemView.findViewById(R.id.stopCodeTv);
			noteTv = (TextView) itemView.findViewById(R.id.noteTv);
			startContainer = itemView.findViewById(R.id.startContainer);
		}

		public void bindData(FlightItem flightItem, boolean showStart) {
			startCodeTv.setText(flightItem.getBeginAirportCode());
			startNameTv.setText(flightItem.getBeginAirportName());
			timeTv.setText(flightItem.getBeginTime() + " - " + flightItem.getEndTime());
			aircraftTv.setText(flightItem.getAircraft() + " " + flightItem.getAircraftType());
			airlineTv.setText(flightItem.getMarketingAirlineCode() + " " + flightItem.getFlightNumber());
			cabinTv.setText(flightItem.getCabinName() + " (" + flightItem.getCabinClass() + ")");
			stopNameTv.setText(flightItem.getEndAirportName());
			stopCodeTv.setText(flightItem.getEndAirportCode());
			noteTv.setText(flightItem.getNotes());

			// Hides the departure block for a leg that continues from the previous leg's arrival
			// airport, so that airport is not shown twice.
			startContainer.setVisibility(showStart ? View.VISIBLE : View.GONE);
		}
	}


}
