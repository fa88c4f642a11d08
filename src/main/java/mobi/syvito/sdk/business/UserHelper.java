/*
 * Keeps the signed-in user's token and wraps the account and favorite calls made through Apis.
 * init loads the token from shared preferences, and login or register store a new one through
 * setToken. handleFavorite and hasLogin depend on that token being set. A static LRU cache holds
 * favorite flags keyed by token plus keyword; callers fill it with cache and read it with
 * getCache. Every call returns a UserResponse whose success, code and data depend on the HTTP
 * status and the JSON retCode.
 */
package mobi.syvito.sdk.business;

import android.util.LruCache;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {

    private static final String USER_TOKEN_KEY = "USER_TOKEN";
    /**
     * In-memory copy of the token, shared by all the static methods; it stays null until init or
     * setToken runs.
     */
    private static String UserToken;

    /**
     * Holds at most 500 entries, and the least recently used one is evicted when the cache is
     * full.
     */
    private static LruCache<String, Boolean> favoriteCache = new LruCache<String, Boolean>(500);


    public static void cache(String keyword, Boolean isFav) {
        if (Utils.isEmpty(keyword)) {
            return ;

        }
        // Keys are per token, and keywords that differ only in case or surrounding spaces share
        // one entry, so " Cats" and "cats" map to the same flag.
        String key = UserToken + keyword.trim().toLowerCase().hashCode();
        favoriteCache.put(key, isFav);
    }

    public static void clearCache(){
        favoriteCache.evictAll();
    }

    /**
     * Returns the lowercase hex digest of the password's bytes, or null if the digest fails or pwd
     * is null.
     */
    private static String encodePwd(String pwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(pwd.getBytes());
            BigInteger result = new BigInteger(1, digest.digest());
            return result.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Boolean getCache(String keyword){
        if (Utils.isEmpty(keyword)) {
            return null;
        }
        String key = UserToken + keyword.trim().toLowerCase().hashCode();
        return favoriteCache.get(key);
    }

    /**
     * action: 2 removes, 1 adds, anything else checks the favorite state.
     */
    public static UserResponse handleFavorite(String keyword, int action) {
        // Without a token no request is sent and the code is -1.
        if (Utils.isEmpty(UserToken)) {
            return new UserResponse(false, "No Sign in", -1, false);
        }
        Response response = null;
        try {
            if (action == 2) {
                response = Apis.getInstance().removeFavorite(UserToken, keyword);
            } else if (action == 1) {
                response = Apis.getInstance().addFavorite(UserToken, keyword);
            } else {
                response = Apis.getInstance().checkFavorite(UserToken, keyword);
            }
            int responseCode = response.getResponseCode();
            // A non-200 status returns null data, while an IO or parse failure below returns
            // false.
            if (responseCode != 200) {
                return new UserResponse(false, response.getMessage(), responseCode, null);
            }else {
                JSONObject json = new JSONObject(response.body());
                // retCode and message are required, and a missing one throws JSONException, which
                // is handled below; a missing data field counts as not a favorite.
                int retCode = json.getInt("retCode");
                String error = json.getString("message");
                Boolean isFav = false;
                if (json.has("data")) {
                    isFav = json.getBoolean("data");
                }
                return new UserResponse(retCode == 0,error ,retCode,isFav );
            }

        } catch (IOException |JSONException e) {
            e.printStackTrace();
            return new UserResponse(false, e.getMessage(), -1, false);
        }finally {
            // The response is closed on every path, including the early returns.
            if (response != null) {
                response.close();
            }
        }
    }

    public static void init(){
        // Must run before hasLogin or handleFavorite, or they see no token.
        UserToken = SyviTo.getSharedPreferences().getString(USER_TOKEN_KEY, null);
    }

    public static UserResponse login(String account, String passwd, String email) {
        return signOrRegister(account, passwd, false, email);
    }

    public static UserResponse queryFavorites(int start) {
        // Reads saved favorites from the local database, passing start through; there is no
        // network call and the result always reports success.
        ArrayList<MsgItem> favs = DBO.getInstance().queryFavs(start);
        return new UserResponse(true, "", 0, favs);
    }

    public static UserResponse register(String account, String passwd, String email) {
        return signOrRegister(account, passwd, true, email);
    }

    public static void setToken(String token) {
        UserToken = token;
        // apply writes the preference asynchronously, but the in-memory field is already updated,
        // so later calls see the new token at once.
        SyviTo.getSharedPreferences().edit().putString(USER_TOKEN_KEY, token).apply();
    }
    private static UserResponse signOrRegister(String account, String passwd, boolean isRegister, String email){

        // The server receives only the encoded password, which is null if encoding failed.
        passwd = encodePwd(passwd);
        Response response = null;
        try {
            if (isRegister) {
                response = Apis.getInstance().register(account, passwd, email);
            }else {
                response = Apis.getInstance().login(account, passwd, email);
            }

            int responseCode = response.getResponseCode();
            if (responseCode != 200) {
                // Unlike handleFavorite, a non-200 status reports the fixed text failed rather
                // than the response message.
                return new UserResponse(false, "failed", responseCode, null);
            }else {
                JSONObject json = new JSONObject(response.body());
                int retCode = json.getInt("retCode");
                String error = json.getString("message");
                String token = null;
                if (json.has("data")) {
                    token = json.getString("data");
                }
                // a signed-in account keeps its token for the favorite calls
                if (retCode == 0 && token != null) {
                    setToken(token);
                }
                return new UserResponse(retCode==0, error, retCode, token);
            }
        } catch (IOException |JSONException e) {
            e.printStackTrace();
            return new UserResponse(false, e.getMessage(), -1, null);
        }finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public static boolean hasLogin() {
        return !Utils.isEmpty(UserToken);
    }

    public static class UserResponse {
        public boolean success;
        public String error;
        public int code;
        public Object data;

        public UserResponse(boolean success, String error, int code, Object data) {
            this.success = success;
            this.error = error;
            this.code = code;
            this.data = data;
        }

        /**
         * The cast is unchecked, so a wrong T fails with ClassCastException where the caller
         * assigns the result.
         */
        public <T>T getData(){
            return data==null ? null : (T)data;
        }
    }
}
