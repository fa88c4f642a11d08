/*
 * Adapter for an airport dropdown that loads its rows once from the local DB through
 * PriceLineHelper.searchAirportFromDB. mSource keeps the loaded set and list holds the rows shown.
 * Each filter pass checks mSource for prefix matches on city, code or name, then swaps list. A
 * pass with no matches sets list to null, so getCount() returns 0.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.util.Utils;

public class AirportAdapter extends BaseAdapter implements Filterable {
    private PriceLineHelper helper;
    private ArrayList<PriceLineAirport> list;
    /**
     * Never reassigned after construction, so each query starts over from the full set; narrowing
     * and then widening the text brings earlier matches back.
     */
    private ArrayList<PriceLineAirport> mSource;

    public AirportAdapter(String s) {
        helper = new PriceLineHelper();
        list = helper.searchAirportFromDB(s);
        mSource = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Only called for i below getCount(), so a null list (count 0) is never read here.
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mc_priceline_city_item, viewGroup, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        PriceLineAirport city = list.get(i);
        view.setTag(city);

        tvInfo.setText(city.name);
        tvTitle.setText(city.toString());
        return view;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // An empty query yields no rows rather than the full list.
                if (charSequence == null || charSequence.length() < 1) {
                    results.values = null;
                    results.count = 0;
                    return results;
                }
                // Lowercased and trimmed, so "  " becomes "" and falls to the empty result below.
                String s = charSequence.toString().toLowerCase().trim();
                if (s.length() > 0 && mSource != null) {
                    ArrayList<PriceLineAirport> tmp = new ArrayList<>();
                    for (PriceLineAirport city : mSource) {
                        if (hit(s, city)) {
                            tmp.add(city);
                        }
                    }
                    results.values = tmp;
                    results.count = tmp.size();
                } else {
                    results.values = null;
                    results.count = 0;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Zero matches clear list instead of keeping stale rows; mSource is left
                // untouched.
                if (filterResults.count > 0) {
                    list = (ArrayList<PriceLineAirport>) filterResults.values;
                } else {
                    list = null;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Prefix matches only. City is compared case-insensitively, code and name in lowercase.
     */
    private boolean hit(String key, PriceLineAirport airport) {
        if (Utils.isEmpty(key) || airport == null)
            return false;

        // Example: key "san" matches city "San Diego"; a null city skips this check.
        if (airport.city != null && airport.city.toLowerCase().startsWith(key.toLowerCase()))
            return true;

        // Code and name are not null-checked, unlike city. Key "lax" matches code "LAX".
        if (airport.code.toLowerCase().startsWith(key)) {
            return true;
        }

        if (airport.name.toLowerCase().startsWith(key)) {
            return true;
        }

        return false;
    }
}
