/*
 * Static helpers that classify a typed or received text and turn it into keys and intents.
 * isMCSearch and isGhostMessage decide which kind of text it is, and getApiType and
 * formatMsgReturnKey split off the key before ':'. getQueryInfo and getHashcode give the codes the
 * local database stores. The showDetails overloads all funnel into one intent builder that
 * startActivity launches.
 */
package mobi.syvito.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.syvito.sdk.business.ApiFactory;
import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.util.Utils;

public class MCHelper {

    private static final String DETAILS_ACTIVITY = "mobi.syvito.sdk.ui.details.MCDetailsActivity";

    /**
     * "key: words", where the words are not empty.
     */
    private static final Pattern PATTERN_SEARCH = Pattern.compile("^\\s*([a-zA-Z0-9_]+)\\s*:\\s*\\S");

    /**
     * A ghost text or uploaded file link: "https://www.api-host.example/g/{type letter}/{uuid}".
     */
    private static final Pattern PATTERN_GHOST = Pattern.compile("^https://www\\.api-host\\.example/g/[a-z]/([^/\\s]+)$");

    /**
     * The forward message of one item: its search text, '#' and its index.
     */
    private static final Pattern PATTERN_FORWARD = Pattern.compile("^(.+)#\\d+$");

    /**
     * Database keys for one lookup: groupCode names the search, subCode one item within it, and
     * hasSubItem is false only for ghost links.
     */
    public static class QueryInfo {
        public int groupCode;
        public boolean hasSubItem;
        public int subCode;
    }

    /**
     * The key the database stores for a text: the hash of the trimmed, lower-cased text, 0 for null.
     */
    public static int getHashcode(String text) {
        if (text == null) {
            return 0;
        }
        // Trimming and lower-casing first makes " News: Rain" and "news: rain" share a key.
        return text.trim().toLowerCase().hashCode();
    }

    /**
     * A search text selects a group with all its items; an item's forward message selects its
     * group and the one item; a ghost link selects the group alone.
     */
    public static QueryInfo getQueryInfo(String text) {
        // Null or empty text yields null rather than an empty QueryInfo.
        if (Utils.isEmpty(text)) {
            return null;
        }
        QueryInfo qi = new QueryInfo();
        if (isGhostMessage(text)) {
            qi.groupCode = getHashcode(text);
            return qi;
        }
        qi.hasSubItem = true;
        // Example: "news: rain#2" gives groupCode from "news: rain" and subCode from the whole
        // text, while "news: rain" alone gets only a groupCode and subCode stays 0. The ghost
        // check comes first, so a ghost link is never read as an item.
        Matcher matcher = PATTERN_FORWARD.matcher(text.trim());
        if (matcher.matches()) {
            qi.groupCode = getHashcode(matcher.group(1));
            qi.subCode = getHashcode(text);
        } else {
            qi.groupCode = getHashcode(text);
        }
        return qi;
    }

    public static boolean isMCSearch(String input) {
        // find with the pattern's leading ^ checks only the start, so "news : rain today" matches
        // while "news:" and "news:   " fail because a non-space must follow the colon.
        return !Utils.isEmpty(input) && PATTERN_SEARCH.matcher(input).find();
    }

    public static boolean isGhostMessage(String input) {
        return !Utils.isEmpty(input) && PATTERN_GHOST.matcher(input.trim()).matches();
    }

    /**
     * The uuid at the end of a ghost link, or null for any other text.
     */
    public static String getGhostUuid(String input) {
        if (!isGhostMessage(input)) {
            return null;
        }
        Matcher matcher = PATTERN_GHOST.matcher(input.trim());
        // The ghost check has already matched, so matching again here only extracts the uuid
        // group.
        return matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * The API for the key before ':', or for the whole text when it has none.
     */
    public static ApiType getApiType(String input) {
        // Null becomes "", and "a:b:c" yields key "a"; ApiFactory decides what an unknown key maps
        // to.
        String key = input == null ? "" : input;
        int index = key.indexOf(':');
        if (index >= 0) {
            key = key.substring(0, index);
        }
        return ApiFactory.getApiType(key);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // The Android ID is the fallback when no IMEI comes back.
        String deviceId = Utils.getImei(context);
        if (Utils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Starts the intent, in a new task when the context is not an Activity. False when it fails.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // Launching from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the flag is
            // added to the caller's intent itself.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves the words after ':' in the field and returns the key before it.
     */
    public static String formatMsgReturnKey(EditText editText, String msg) {
        int index = msg.indexOf(':');
        // Example: "news:  rain " leaves "rain" in the field and returns "news"; with no ':' the
        // field is cleared and the whole trimmed text is the key.
        String key = index < 0 ? msg.trim() : msg.substring(0, index).trim();
        String words = index < 0 ? "" : msg.substring(index + 1).trim();
        editText.setText(words);
        return key;
    }

    public static boolean showDetails(Context context, MsgItem item) {
        ArrayList<MsgItem> items = new ArrayList<>();
        items.add(item);
        return showDetails(context, null, items, 0, null);
    }

    public static boolean showDetails(Context context, List<MsgItem> items, int index) {
        return showDetails(context, null, items, index, null);
    }

    /**
     * Opens the details screen at the item. A forward intent given by the caller (a giphy item's)
     * becomes the screen's intent, which the screen sends on when the item is shared.
     */
    public static boolean showDetails(Context context, Intent forward, List<MsgItem> items, int index, String input) {
        // Copying the forward intent carries over its action and extras without changing the
        // caller's object; the class name then points it at the details screen, and the list is
        // copied into an ArrayList because the extra needs one.
        Intent intent = forward == null ? new Intent() : new Intent(forward);
        intent.setClassName(context, DETAILS_ACTIVITY);
        intent.putParcelableArrayListExtra("dataArray", new ArrayList<>(items));
        intent.putExtra("index", index);
        if (input != null) {
            intent.putExtra("input", input);
        }
        return startActivity(context, intent);
    }
}
