/*
 * Adapter for a city dropdown, built from a given list or from a DB search through
 * PriceLineHelper. As with airports, mSource keeps the full set and list the shown rows. Here
 * matching is by substring rather than prefix, and a query containing a comma is checked against
 * the city's whole toString() text.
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

public class CityAdapter extends BaseAdapter implements Filterable {
    /**
     * Only the String constructor sets this.
     */
    private PriceLineHelper helper;
    private ArrayList<PriceLineCity> list;
    private ArrayList<PriceLineCity> mSource;

    /**
     * list and mSource start as the same object; filtering never changes it, it only replaces
     * list.
     */
    public CityAdapter(ArrayList<PriceLineCity> list) {
        this.list = list;
        mSource = list;
    }

    public CityAdapter(String s) {
        helper = new PriceLineHelper();
        list = helper.searchCityFromDB(s);
        mSource = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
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
        PriceLineCity city = list.get(i);
        view.setTag(city);

        tvTitle.setText(city.city);
        tvInfo.setText(city.getStateInfo());
        return view;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // An empty query shows no rows, not the full source.
                if (charSequence == null || charSequence.length() < 1) {
                    results.values = null;
                    results.count = 0;
                    return results;
                }
                String s = charSequence.toString().toLowerCase().trim();
                if (s.length() > 0 && mSource != null) {
                    ArrayList<PriceLineCity> tmp = new ArrayList<>();
                    for (PriceLineCity city : mSource) {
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
                if (filterResults.count > 0) {
                    // Results replace the shown rows; zero matches leave list null, so getCount()
                    // is 0.
                    list = (ArrayList<PriceLineCity>) filterResults.values;
                } else {
                    list = null;
                }
                notifyDataSetChanged();
            }
        };
    }

    private boolean hit(String key, PriceLineCity city) {
        if (Utils.isEmpty(key) || city == null)
            return false;

        // With a comma, the query can match text past the city name in the full toString() form.
        if (key.contains(",")) {
            return city.toString().toLowerCase().contains(key);
        }

        // Substring match, so "port" hits both "Portland" and "Newport"; city is assumed non-null.
        return city.city.toLowerCase().contains(key);
    }
}
