/*
 * Drives a city-search text field and runs hotel queries. An AutoCompleteTextView is watched as
 * the user types. Once the text is longer than two characters and no adapter is set, a background
 * task prefix-queries a local SQLite file, which is downloaded once into the app files directory.
 * The task then installs an adapter whose filter narrows those rows as typing goes on. Picking a
 * row stores it and enables the submit button, and any later text that differs from that row's
 * string form disables the button again. A failed lookup deletes the file so the next open
 * downloads it again.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceLineHelper implements TextWatcher {

    /**
     * Set while a SuggestTask is in flight so only one query runs at a time. It is cleared in
     * onPostExecute or when the field is emptied.
     */
    private boolean busying = false;
    /**
     * Hint of the last task that returned rows. A new query is skipped while the text still
     * contains it.
     */
    private String mKeywords = null;

    /**
     * Opened lazily by openDB and reused across searches. deleteDb closes it and sets it back to
     * null.
     */
    private SQLiteDatabase mDB = null;
    /**
     * Bound with a trailing "%", so it matches city names that start with the typed text.
     */
    private String sql = "select * from city_hotel where city like ?";
    /**
     * The same prefix value is bound three times, so a row matches on its city, IATA code or
     * airport name.
     */
    private String sql_airport = "select * from airport where airport.city like ? or airport.iata like ? or airport.airport like ?";

    /**
     * Rows the adapter shows now. A filter pass replaces it, and it becomes null when the filter
     * finds nothing. The click handler reads the selection from it.
     */
    private ArrayList<PriceLineCity> list;
    /**
     * Full result of the last query. The filter always starts from this list, so deleting
     * characters widens the matches again.
     */
    private ArrayList<PriceLineCity> mSource;

    private PriceLineCity mSelect;

    private Button mSubmit;
    private AutoCompleteTextView mEditView;

    /**
     * Must be called before the field changes, because afterTextChanged uses both stored views
     * without a null check.
     */
    public void attach(AutoCompleteTextView editText, Button btnSubmit) {
        mEditView = editText;
        mSubmit = btnSubmit;

        // 加入事件
        editText.addTextChangedListener(this);
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The guard checks position but the read uses id. CityAdapter.getItemId returns
                // the position, so both point at the same row of the filtered list.
                if (list != null && list.size() > position) {
                    mSelect = list.get((int) id);
                    mSubmit.setEnabled(true);
                }
            }
        });

    }

    /**
     * Returns the cached file if it exists. Otherwise it downloads the file on the calling thread
     * into a temp file in the same directory and then renames it to the final name. It returns
     * null on a non-200 reply or on any exception.
     */
    public File getCityDB() {
        Context context = SyviTo.getContext();
        File toFile = new File(context.getFilesDir(), "priceline.db");
        if (toFile.exists())
            return toFile;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        Response resp = null;
        File temp = null;
        try {
            resp = Apis.getInstance().downloadPriceLineDB();
            if (resp != null && resp.getResponseCode() == 200) {
                temp = File.createTempFile("download", ".temp", context.getFilesDir());
                inputStream = resp.byteStream();
                fos = new FileOutputStream(temp);

                // Copies in 1 KB chunks until read reports no more bytes.
                byte[] data = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(data)) > 0) {
                    fos.write(data, 0, len);
                }
                fos.flush();
                temp.renameTo(toFile);
                return toFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure both the final file and the temp file are removed, so the next call
            // starts from scratch. Execution then falls through to return null.
            if (toFile.exists()) {
                toFile.delete();
            }
            if (temp != null) {
                temp.delete();
            }
        } finally {
            // The finally block closes the stream, file and response on every path, including the
            // successful return.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (resp != null) {
                resp.close();
            }
        }
        return null;
    }

    /**
     * Returns null when the database can't be obtained, the name is empty, or the query throws. In
     * that last case the file is also deleted. An empty list means no matches. Example: "par" is
     * bound as "par%".
     */
    public ArrayList<PriceLineCity> searchCityFromDB(String cityName) {
        SQLiteDatabase db = openDB();
        if (db == null || Utils.isEmpty(cityName)) {
            return null;
        }
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{cityName + "%",});
            ArrayList<PriceLineCity> list = new ArrayList<>();
            while (cursor.moveToNext())
                list.add(bindCursor(cursor));
            cursor.close();
            return list;
        } catch (Exception e) {
            // 出现问题
            deleteDb();

        }
        return null;
    }

    /**
     * Works like searchCityFromDB but runs the airport query, e.g. "jf" binds "jf%" to all three
     * columns.
     */
    public ArrayList<PriceLineAirport> searchAirportFromDB(String codeName) {
        SQLiteDatabase db = openDB();
        if (db == null || Utils.isEmpty(codeName)) {
            return null;
        }
        try {
            codeName = codeName + "%";
            Cursor cursor = db.rawQuery(sql_airport, new String[]{codeName, codeName, codeName});
            ArrayList<PriceLineAirport> list = new ArrayList<>();
            while (cursor.moveToNext())
                list.add(bindCursorAirport(cursor));
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // 出现问题
            deleteDb();

        }
        return null;
    }

    /**
     * Every field is read by column name as a string, including latitude and longitude, so the
     * select * result must contain these columns.
     */
    private PriceLineCity bindCursor(Cursor cursor) {
        PriceLineCity data = new PriceLineCity();
        data.city = cursor.getString(cursor.getColumnIndex("city"));
        data.country = cursor.getString(cursor.getColumnIndex("country"));
        data.cityid_ppn = cursor.getString(cursor.getColumnIndex("cityid_ppn"));
        data.country_code = cursor.getString(cursor.getColumnIndex("country_code"));
        data.state = cursor.getString(cursor.getColumnIndex("state"));
        data.state_code = cursor.getString(cursor.getColumnIndex("state_code"));
        data.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        data.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        return data;
    }
    // airport and iata

    private PriceLineAirport bindCursorAirport(Cursor cursor) {
        // Maps iata to code, airport to name and cityid_ppn to city_id. The other columns keep
        // their names.
        PriceLineAirport data = new PriceLineAirport();
        data.code = cursor.getString(cursor.getColumnIndex("iata"));
        data.name = cursor.getString(cursor.getColumnIndex("airport"));
        data.city_id = cursor.getString(cursor.getColumnIndex("cityid_ppn"));
        data.country_code = cursor.getString(cursor.getColumnIndex("country_code"));
        data.state_code = cursor.getString(cursor.getColumnIndex("state_code"));
        data.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        data.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        data.city = cursor.getString(cursor.getColumnIndex("city"));
        return data;
    }

    private void deleteDb() {
        // Closed and forgotten too, so the next search downloads the database again.
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        // This path must match the one getCityDB checks.
        File file = new File(SyviTo.getContext().getFilesDir(), "priceline.db");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The first call may download the file over the network. City suggestions reach it only from
     * SuggestTask's background method.
     */
    private SQLiteDatabase openDB() {
        if (mDB == null) {
            File file = getCityDB();
            if (file == null) {
                return null;
            }
            mDB = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return mDB;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimmed, so surrounding spaces neither count toward the length threshold nor break the
        // match with the selection.
        String value = editable.toString().trim();
        boolean result = false;

        // 已经选择的判断
        if (mSelect != null) {
            // The button stays enabled only while the text equals the chosen row's string form
            // exactly. Any edit after picking disables it.
            if (mSelect.toString().equals(value)) {
                result = true;
            }
        }

        mSubmit.setEnabled(result);

        // A query starts only at three or more characters and only while no adapter is installed.
        // For example, "p" and "pa" do nothing and "par" starts a task. Once an adapter exists,
        // its filter handles further typing.
        if (value.length() > 2 && mEditView.getAdapter() == null) {
            if (!busying && (mKeywords == null || !value.contains(mKeywords))) {
                Log.e("Helper", "hint=" + value);
                busying = true;
                new SuggestTask(value).execute();
                // Returning skips the reset below, which only matters for empty text anyway.
                return;
            }
        }
        // Emptying the field clears the busy flag and removes the adapter, so the next
        // three-character input queries again.
        if (value.length() < 1) {
            busying = false;
            mEditView.setAdapter(null);
        }
    }

    /**
     * Null until a dropdown row has been clicked.
     */
    public PriceLineCity getCity() {
        return mSelect;
    }

    /**
     * On HTTP 200 the body is parsed. Any other code closes the response and returns code -2 with
     * the HTTP message. Network and JSON exceptions propagate to the caller.
     */
    public MCResponse searchHotels(String cityId, int rooms, String hotelName, String checkInDate,
                                   String checkOutDate, int lowStar) throws IOException, JSONException {
        Response resp = Apis.getInstance().queryHotels(cityId, hotelName, checkInDate, checkOutDate,
                rooms, lowStar);

        if (resp.getResponseCode() == 200) {
            return parserHttpResponse(resp.body());
        } else {
            resp.close();
            return new MCResponse("hotels", -2, resp.getMessage());
        }
    }

    /**
     * Same handling as the other overload, but the search is by coordinates.
     */
    public MCResponse searchHotels(double longitude, double latitude) throws IOException, JSONException {
        Response resp = Apis.getInstance().queryHotels(longitude, latitude);
        if (resp.getResponseCode() == 200) {
            return parserHttpResponse(resp.body());
        } else {
            resp.close();
            return new MCResponse("hotels", -2, resp.getMessage());
        }
    }

    /**
     * Expects at least three colon-separated integers. Parts equal to zero are left out and a
     * trailing space remains. Example: "1:05:30" gives "1d 5h 30m ", and "0:00:00" gives "".
     */
    public static String parserDuration(String duration) {
        String[] strings = duration.split(":");
        int day = Integer.parseInt(strings[0]);
        int hour = Integer.parseInt(strings[1]);
        int min = Integer.parseInt(strings[2]);

        StringBuilder builder = new StringBuilder();
        if (day > 0) {
            builder.append(day).append("d ");
        }
        if (hour > 0) {
            builder.append(hour).append("h ");
        }
        if (min > 0) {
            builder.append(min).append("m ");
        }
        return builder.toString();
    }

    @SuppressLint("StaticFieldLeak")
    private class SuggestTask extends AsyncTask<String, Void, ArrayList<PriceLineCity>> {
        private String mHint;

        SuggestTask(String hint) {
            this.mHint = hint;
        }

        void execute() {
            // Passes the stored hint as the single parameter doInBackground reads.
            execute(mHint);
        }

        @Override
        protected ArrayList<PriceLineCity> doInBackground(String... strings) {
            String key = strings[0];
            try {
                return searchCityFromDB(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PriceLineCity> result) {
            // The busy flag is cleared even when nothing was found. Only a non-empty result
            // records the hint and installs an adapter, so an empty result lets the next keystroke
            // query again.
            busying = false;
            if (result != null && result.size() > 0) {
                mKeywords = mHint;
                mEditView.setAdapter(new CityAdapter(result));
                mEditView.showDropDown();
            }
        }
    }

    private class CityAdapter extends BaseAdapter implements Filterable {
        public CityAdapter(ArrayList<PriceLineCity> list) {
            // Both outer fields start as the same list. Filtering later replaces only list,
            // leaving mSource intact.
            PriceLineHelper.this.list = list;
            PriceLineHelper.this.mSource = list;
        }

        /**
         * The key arrives lowercased and trimmed. A key containing a comma is matched against the
         * row's full string form, and any other key against the city name alone.
         */
        private boolean hit(String key, PriceLineCity city) {
            if (Utils.isEmpty(key) || city == null)
                return false;
            if (key.contains(",")) {
                return city.toString().toLowerCase().contains(key);
            }
            return city.city.toLowerCase().contains(key);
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
            // Returns the position, which the click handler uses as the index into list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only a missing one is inflated.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mc_priceline_city_item, viewGroup, false);
            }

            TextView tvName = view.findViewById(R.id.tvTitle);
            TextView tvSubTitle = view.findViewById(R.id.tvInfo);
            PriceLineCity data = list.get(i);
            tvName.setText(data.city);
            tvSubTitle.setText(data.getStateInfo());
            return view;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults result = new FilterResults();
                    if (charSequence == null || charSequence.length() < 1) {
                        result.values = null;
                        result.count = 0;
                        return result;
                    }

                    String hint = charSequence.toString();
                    hint = hint.toLowerCase().trim();
                    int length = hint.length();

                    // Catches input that was only whitespace, and a source that was never set.
                    if (length <= 0 || mSource == null) {
                        result.values = null;
                        result.count = 0;
                        return result;
                    }
                    ArrayList<PriceLineCity> list = new ArrayList<>();
                    for (PriceLineCity city : mSource) {
                        if (hit(hint, city)) {
                            list.add(city);
                        }
                    }
                    result.values = list;
                    result.count = list.size();
                    return result;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the UI thread. A null list makes getCount return 0, which empties
                    // the dropdown.
                    if (filterResults.count > 0) {
                        list = (ArrayList<PriceLineCity>) filterResults.values;
                    } else {
                        list = null;
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * retCode 0 parses "data" into a message, saves it when it is non-null and wraps it. Any other
     * retCode returns code -1 with the server's "message". A missing key throws JSONException to
     * the caller.
     */
    private MCResponse parserHttpResponse(String json) throws JSONException {
        Log.e("HOTEL", json);
        JSONObject object = new JSONObject(json);
        // 解析
        Message msg;
        MCResponse response = null;
        int retCode = object.getInt("retCode");
        if (retCode == 0) {
            msg = JsonParser.parserMessage(object.getJSONObject("data"));
            if (msg != null) {
                DBO.getInstance().saveMessage(msg);
            }
            response = new MCResponse("hotels", msg);
        } else {
            response = new MCResponse("hotels", -1, object.getString("message"));
        }
        return response;
    }
}
