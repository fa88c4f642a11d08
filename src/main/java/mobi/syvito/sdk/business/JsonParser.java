/*
 * Turns JSON from the SDK's service responses into its entity objects: ghost and chat messages
 * with their items, GIF lists, a postal code from an address lookup, search menus and flight
 * segments. Small private readers wrap the org.json lookups so that a missing, null or mistyped
 * field becomes 0 or null instead of an exception. The public parsers use those readers for
 * optional fields and call the throwing org.json getters where a field is required. parserMessage
 * hands each item to parserItem, and parserSearchMenu passes every key to MenuFactory.create. All
 * methods are static and keep no state, except that parserPostalCode writes the city it finds into
 * MCLocation.City.
 */
package mobi.syvito.sdk.business;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.entity.FlightItem;
import mobi.syvito.sdk.entity.GhostMessage;
import mobi.syvito.sdk.entity.GifItem;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.ui.component.priceline.PriceLineHelper;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Returns 0 when the key is absent, holds JSON null, or cannot be read as a number, so a
     * caller cannot tell a real 0 from a missing value.
     */
    private static double getDouble(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                return jsonObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Follows the getDouble rules for int: absent, null or unconvertible values all read as 0, so
     * parserItem gets index 0 when the field is missing.
     */
    private static int getInt(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Returns null rather than throwing when the index is out of range or the element is not an
     * object; parserMessage passes this result straight to parserItem.
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lenient lookup for optional sub-objects: absent, JSON null or non-object values give null,
     * and callers test for that before reading.
     */
    private static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null for a missing, null or non-array field; parserMessage uses that null to leave
     * the items list unset.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                return jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null, never an empty string, for an absent, JSON null or unreadable field, so entity
     * setters receive null for missing text.
     */
    private static String getString(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Copies four text fields into a new GhostMessage; no field is required, and each missing one
     * is left as null.
     */
    public static GhostMessage parserGhostJson(JSONObject jsonObject) {
        GhostMessage message = new GhostMessage();

        message.setContent(getString(jsonObject, "content"));
        message.setContentType(getString(jsonObject, "contentType"));
        message.setUrl(getString(jsonObject, "url"));
        message.setUuid(getString(jsonObject, "uuid"));

        return message;
    }

    /**
     * Returns null for empty input or an empty data array, never an empty list. The id, type,
     * title, rating and images fields of every element are required, so one missing field throws
     * JSONException out of the method and no partial list is returned.
     */
    public static ArrayList<GifItem> parserGif(String json) throws JSONException {
        if (Utils.isEmpty(json)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        JSONArray data = jsonObject.getJSONArray("data");
        if (data == null || data.length() < 1) {
            return null;
        }

        ArrayList<GifItem> result = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            GifItem item = new GifItem();

            JSONObject gifObj = data.getJSONObject(i);
            item.id = gifObj.getString("id");
            item.type = gifObj.getString("type");
            item.title = gifObj.getString("title");
            item.rating = gifObj.getString("rating");

            JSONObject images = gifObj.getJSONObject("images");

            // Each image rendition is optional and read leniently, but a rendition that is present
            // must carry a url, or getString throws and aborts the whole parse.
            JSONObject preview = getJSONObject(images, "preview_gif");
            if (preview != null) {
                item.previewGif = preview.getString("url");
            }

            JSONObject downSized = getJSONObject(images, "downsized");
            if (downSized != null) {
                item.downSizedGif = downSized.getString("url");
            }

            JSONObject downSizedMedium = getJSONObject(images, "downsized_medium");
            if (downSizedMedium != null) {
                item.downSizedMediumGif = downSizedMedium.getString("url");
            }

            JSONObject fixedWidthDownsampled = getJSONObject(images, "fixed_width_downsampled");
            if (fixedWidthDownsampled != null) {
                item.fixWidthGif = fixedWidthDownsampled.getString("url");
            }

            JSONObject fixedHeightDownsampled = getJSONObject(images, "fixed_height_downsampled");
            if (fixedHeightDownsampled != null) {
                item.fixHeightGif = fixedHeightDownsampled.getString("url");
            }

            result.add(item);
        }
        return result;
    }

    /**
     * Builds a MsgItem from one result object; every scalar field is optional, with missing text
     * left null and a missing index read as 0.
     */
    public static MsgItem parserItem(JSONObject jsonObject) {
        MsgItem mc = new MsgItem();

        mc.setApiSource(getString(jsonObject, "apiSource"));
        mc.setContent(getString(jsonObject, "content"));
        mc.setDisplayUrl(getString(jsonObject, "displayUrl"));
        mc.setForwardMessage(getString(jsonObject, "forwardMessage"));
        mc.setImageUrl(getString(jsonObject, "imageUrl"));
        mc.setIndex(getInt(jsonObject, "index"));
        mc.setMsgId(getString(jsonObject, "msgId"));
        mc.setName(getString(jsonObject, "name"));
        mc.setSnippet(getString(jsonObject, "snippet"));
        mc.setUrl(getString(jsonObject, "url"));
        mc.setSearchType(getString(jsonObject, "searchType"));

        // The optional field is read as text and parsed again as a JSON object, and each of its
        // values is stored in string form. For example {"price":12,"tag":"x"} becomes the map
        // price→"12", tag→"x". Invalid JSON here is caught, so the fields already set on the item
        // survive.
        try {
            String optional = getString(jsonObject, "optional");
            if (!Utils.isEmpty(optional)) {
                HashMap<String, String> map = new HashMap<>(5);

                JSONObject optionalObj = new JSONObject(optional);
                Iterator<?> iterator = optionalObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    map.put(key, optionalObj.get(key).toString());
                }

                // An optional object with no keys leaves the item's optional map unset rather than
                // setting an empty map.
                if (!map.isEmpty()) {
                    mc.setOptional(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mc;
    }

    public static Message parserMessage(JSONObject jsonObject) {
        Message message = new Message();
        message.setCount(getInt(jsonObject, "count"));
        message.setDisplayKeywordValue(getString(jsonObject, "displayKeywordValue"));
        message.setLocation(getString(jsonObject, "location"));
        message.setPostalCode(getString(jsonObject, "postalCode"));
        message.setTextBody(getString(jsonObject, "textBody"));
        message.setSearchType(getString(jsonObject, "searchType"));
        message.setKeywordValue(getString(jsonObject, "keywordValue"));

        // Without an items array setItems is never called. With one, the items keep their array
        // order and parserItem builds each of them.
        JSONArray itemArr = getJsonArray(jsonObject, "items");
        if (itemArr != null) {
            ArrayList<MsgItem> itemList = new ArrayList<>();
            for (int i = 0; i < itemArr.length(); i++) {
                itemList.add(parserItem(getJSONObject(itemArr, i)));
            }

            message.setItems(itemList);
        }

        return message;
    }

    /**
     * Reads the first result of an address lookup response and returns its postal code. It returns
     * null when the body is empty, the status is not OK, there are no results or components, or a
     * required field is missing. As a side effect it stores the long name of the first-level
     * administrative area in MCLocation.City.
     */
    public static String parserPostalCode(String body) {
        if (Utils.isEmpty(body)) {
            Log.e("TAG","parserPostalCode empty json");
            return null;
        }

        try {
            JSONObject json = new JSONObject(body);
            // Any status other than the exact text OK yields null, including a missing status,
            // which throws and is caught below.
            if (!"OK".equals(json.getString("status"))) {
                return null;
            }

            JSONArray results = json.getJSONArray("results");
            if (results == null || results.length() < 1) {
                return null;
            }

            // Only the first result is examined; later results are ignored even when the first one
            // lacks a postal code.
            JSONObject result = results.getJSONObject(0);
            JSONArray components = result.getJSONArray("address_components");
            if (components == null || components.length() < 1) {
                return null;
            }

            String zipCode = null;
            boolean needAdministrative = true;
            // The loop stops as soon as both the postal code and the administrative area have been
            // seen, in either order. Trace: the components [postal_code 12345,
            // administrative_area_level_1 A] set zipCode to 12345, then set City to A and return
            // 12345. In the reverse order City is set first and needAdministrative becomes false,
            // so the postal component returns at once.
            for (int i = 0; i < components.length(); i++) {
                JSONObject item = components.getJSONObject(i);
                // The types value is read as text and matched with contains, so a type name counts
                // when it appears anywhere in that text.
                String type = item.getString("types");

                if (type == null) {
                    continue;
                }

                if (type.contains("postal_code")) {
                    zipCode = item.getString("short_name");

                    if (!needAdministrative) {
                        return zipCode;
                    }

                } else if (type.contains("administrative_area_level_1")) {
                    // City is assigned before any return, so it is updated even when no postal
                    // code is found and the method returns null.
                    MCLocation.City = item.getString("long_name");
                    if (zipCode != null) {
                        return zipCode;
                    }

                    needAdministrative = false;
                }
            }
            // Reached when the components run out; returns the postal code if one was seen,
            // otherwise null.
            return zipCode;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on empty input, a non-zero or missing retCode, or any exception. That includes
     * IllegalArgumentException from MenuFactory.create for an entry without a searchKey, so one
     * bad entry discards the whole list. An empty data array gives an empty list.
     */
    public static ArrayList<SearchMenu> parserSearchMenu(String jsonBody) {
        if (Utils.isEmpty(jsonBody)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonBody);
            int retCode = json.getInt("retCode");
            if (retCode != 0) {
                return null;
            }

            JSONArray searchMenus = json.getJSONArray("data");
            ArrayList<SearchMenu> result = new ArrayList<>();
            for (int i = 0; i < searchMenus.length(); i++) {
                JSONObject jsonObject = searchMenus.getJSONObject(i);

                // MenuFactory.create supplies the group and the default resources for the key, and
                // the server's title and icon url are then set on top of them.
                SearchMenu menu = MenuFactory.create(getString(jsonObject, "searchKey"));

                menu.setTitle(getString(jsonObject, "title"));
                menu.setImgUrl(getString(jsonObject, "iconUrl"));

                // Every menu built from the server starts enabled and active, whatever the factory
                // set.
                menu.setEnable(true);
                menu.setActive(true);

                result.add(menu);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks the object's keys from last to first, so the result holds the segments in reverse of
     * names() order. Each segment is parsed in its own try block: a segment missing any required
     * field is logged and skipped, and the rest are still returned.
     */
    public static ArrayList<FlightItem> parserFlightItem(JSONObject json) {
        JSONArray items = json.names();

        ArrayList<FlightItem> result = new ArrayList<>();
        for (int i = items.length()-1; i > -1; i--) {
            try {
                FlightItem flightItem = new FlightItem();

                // Info, departure and arrival, with the airport and datetime fields inside them,
                // are all required; only notes is optional.
                JSONObject jItem = json.getJSONObject(items.getString(i));
                JSONObject info = jItem.getJSONObject("info");

                String cabinClass = info.getString("cabin_class");
                String cabinName = info.getString("cabin_name");
                String marketingAirlineCode = info.getString("marketing_airline_code");
                String flightNum = info.getString("flight_number");
                String aircraft = info.getString("aircraft");
                String aircraftType = info.getString("aircraft_type");
                String duration = info.getString("duration");

                flightItem.setCabinClass(cabinClass);
                flightItem.setCabinName(cabinName);
                flightItem.setAircraft(aircraft);
                flightItem.setAircraftType(aircraftType);
                flightItem.setMarketingAirlineCode(marketingAirlineCode);
                flightItem.setFlightNumber(flightNum);
                flightItem.setDurationFlight(duration);

                // Notes become one text block with one line per note. A note lacking value or
                // duration throws and drops the whole segment, not just that note.
                JSONObject notes = getJSONObject(info, "notes");
                if (notes != null) {
                    JSONArray noteNames = notes.names();

                    StringBuilder noteStr = new StringBuilder();
                    for (int j = 0; j < noteNames.length(); j++) {
                        JSONObject nObj = notes.getJSONObject(noteNames.getString(j));
                        // a note without a type is rejected
                        nObj.getString("type");
                        String value = nObj.getString("value");
                        String durationTime = nObj.getString("duration");

                        noteStr.append(value);
                        // A non-empty duration is appended after a space, formatted by the
                        // duration helper's parserDuration. A note with value V and duration D
                        // gives "V <formatted D>\n", while an empty duration leaves just "V\n".
                        if (!Utils.isEmpty(durationTime)) {
                            noteStr.append(" ");
                            noteStr.append(PriceLineHelper.parserDuration(durationTime));
                        }

                        noteStr.append("\n");
                    }
                    flightItem.setNotes(noteStr.toString());
                }

                JSONObject departure = jItem.getJSONObject("departure");

                JSONObject dAirport = departure.getJSONObject("airport");
                String beginAirportCode = dAirport.getString("code");
                String beginAirportName = dAirport.getString("name");
                String beginAirportCity = dAirport.getString("city");
                String beginAirportState = dAirport.getString("state");
                String beginAirportCountry = dAirport.getString("country");

                JSONObject dTime = departure.getJSONObject("datetime");
                String beginDate = dTime.getString("date");
                String beginTime = dTime.getString("time_24h");

                JSONObject arrival = jItem.getJSONObject("arrival");
                JSONObject aAirport = arrival.getJSONObject("airport");
                String endAirportCode = aAirport.getString("code");
                String endAirportName = aAirport.getString("name");
                String endAirportCity = aAirport.getString("city");
                String endAirportState = aAirport.getString("state");
                String endAirportCountry = aAirport.getString("country");

                JSONObject aTime = arrival.getJSONObject("datetime");
                String endDate = aTime.getString("date");
                String endTime = aTime.getString("time_24h");

                flightItem.setBeginAirportCity(beginAirportCity);
                flightItem.setBeginAirportCode(beginAirportCode);
                flightItem.setBeginAirportName(beginAirportName);
                flightItem.setBeginAirportState(beginAirportState);
                flightItem.setBeginAirportCountry(beginAirportCountry);
                flightItem.setBeginDate(beginDate);
                flightItem.setBeginTime(beginTime);

                flightItem.setEndAirportCity(endAirportCity);
                flightItem.setEndAirportCode(endAirportCode);
                flightItem.setEndAirportName(endAirportName);
                flightItem.setEndAirportState(endAirportState);
                flightItem.setEndAirportCountry(endAirportCountry);
                flightItem.setEndDate(endDate);
                flightItem.setEndTime(endTime);

                result.add(flightItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }
}
