/*
 * Base search handler. search() asks the backend for results, parses the JSON reply into an
 * MCResponse and, on success, stores it in SearchCache and the message database. getCache() reads
 * that cache with msg plus getExtraKey() as the key, which by default is the same key search()
 * writes through getKey(). Subclasses change where results come from and how they are keyed by
 * overriding httpSearch, parserHttpResponse, getExtraKey, getKey or requestCacheable.
 * getExtraJson() builds a location extra only when requireLocation() is true.
 */
package mobi.syvito.sdk.business;

import android.util.Log;

import java.io.IOException;

import mobi.syvito.sdk.MCLocation;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiType {
    private String mType;

    public ApiType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns null both when caching is off for this type and on a cache miss, so a caller must
     * send a request in either case.
     */
    public MCResponse getCache(String msg, String extra) {
        // 获取缓存
        if (!requestCacheable()) {
            return null;
        }
        MCResponse resp = SearchCache.getCache(msg + getExtraKey(msg, extra));
        if (resp != null) {
            return resp;
        }
        return null;
    }

    /**
     * The default suffix is empty, so the cache key is the bare message. An override that depends
     * on extra keeps results for different extras under separate keys.
     */
    public String getExtraKey(String msg, String extra) {
        return "";
    }

    public boolean requestCacheable() {
        return true;
    }


    protected Response httpSearch(String msg, String extra) throws IOException {
        return Apis.getInstance().search(msg, extra);
    }


    public final MCResponse search(String msg, String extra) throws IOException, JSONException {
        Response httpResponse = httpSearch(msg, extra);

        // A non-200 status closes the response and returns an MCResponse with code -2 and the HTTP
        // status message. Parsing, caching and saving are all skipped.
        if (httpResponse.getResponseCode() != 200) {
            httpResponse.close();
            // 请求失败
            return new MCResponse(msg, -2, httpResponse.getMessage());
        }
        String httpBody = httpResponse.body();
        Log.d("HTTP Response", httpBody);
        MCResponse resp = parserHttpResponse(msg, httpBody);
        // Replies with a nonzero retCode are still returned, but are neither cached nor saved, so
        // a later getCache() misses and a fresh request is made.
        if (resp != null && resp.isOK()) {
            if (requestCacheable()) {
                SearchCache.cache(getKey(msg, extra, resp), resp);
            }

            // 写入数据库
            DBO.getInstance().saveMessage(resp.getMsg());
        }

        return resp;
    }

    protected String getKey(String msg, String extra, MCResponse resp) {
        return msg + getExtraKey(msg, extra);
    }

    /**
     * Expects a JSON object with an integer retCode. 0 means success and "data" holds the message;
     * any other value is returned with the "error" string. A missing key throws JSONException to
     * the caller.
     */
    protected MCResponse parserHttpResponse(String msg, String httpBody) throws JSONException {
        JSONObject json = new JSONObject(httpBody);
        int retCode = json.getInt("retCode");
        if (retCode != 0) {
            String error = json.getString("error");
            return new MCResponse(msg, retCode, error);
        }
        JSONObject data = json.getJSONObject("data");
        Message message = JsonParser.parserMessage(data);
        return new MCResponse(msg, message);
    }

    public boolean requireLocation() {
        return false;
    }

    /**
     * Returns an empty string when location is not required. Otherwise it returns a JSON object
     * holding whichever of zipcode, latlng and city are non-empty, e.g. {"zipcode":"10001"} when
     * only the postal code is known, or {} when none is. Each put has its own catch, so a failure
     * on one field still leaves the later fields in place.
     */
    public String getExtraJson() {
        String extra = "";
        if (requireLocation()) {
            JSONObject extraJson = new JSONObject();
            String zipcode = MCLocation.getPostalCode();
            if (!Utils.isEmpty(zipcode)) {
                try {
                    extraJson.put("zipcode", zipcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!Utils.isEmpty(MCLocation.latlng)) {
                try {
                    extraJson.put("latlng", MCLocation.latlng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 附加城市信息
            if (!Utils.isEmpty(MCLocation.City)) {
                try {
                    extraJson.put("city", MCLocation.City);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            extra = extraJson.toString();
        }

        return extra;
    }

}
