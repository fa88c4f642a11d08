/*
 * Represents one search result item: name, links, snippet, content, image, forward text, search
 * type, an optional string-to-string map and an address. bind creates items from a database
 * cursor. Cursor column 10 holds the optional map as a JSON object string, which setOptionalString
 * parses and getOptionalString rebuilds. The class is Parcelable, so writeToParcel and the Parcel
 * constructor must list fields in the same order and with matching types, or values land in the
 * wrong fields.
 */
package mobi.syvito.sdk.entity;

import android.database.Cursor;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgItem implements Parcelable {

    /**
     * Rebuilds items through the Parcel constructor, as the Parcelable contract requires.
     */
    public static final Parcelable.Creator<MsgItem> CREATOR = new Parcelable.Creator<MsgItem>() {
        @Override
        public MsgItem createFromParcel(Parcel source) {
            return new MsgItem(source);
        }

        @Override
        public MsgItem[] newArray(int size) {
            return new MsgItem[size];
        }
    };

    private int index;
    private String apiSource;
    private String msgId;
    private String name;
    private String url;
    private String displayUrl;
    private String snippet;
    private String content;
    private String imageUrl;
    private String forwardMessage;
    private HashMap<String, String> optional;
    private Address address;
    private String searchType;
    /**
     * Set only through setWebShow; neither bind nor the Parcel constructor assigns it, so it
     * starts as false.
     */
    private boolean isWebShow;

    public MsgItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int index, nine strings, the optional map,
     * the address, then search type.
     */
    protected MsgItem(Parcel in) {
        index = in.readInt();
        apiSource = in.readString();
        msgId = in.readString();
        name = in.readString();
        url = in.readString();
        displayUrl = in.readString();
        snippet = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        forwardMessage = in.readString();
        // writeToParcel goes through getOptional, so the map written is never null and reads back
        // as an empty or filled map.
        optional = in.readHashMap(HashMap.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        searchType = in.readString();
    }

    /**
     * Reads items from the cursor and closes it; with {@code fast} only the first row is read.
     */
    public static ArrayList<MsgItem> bind(Cursor c, boolean fast) {
        // A null cursor gives null, while a cursor with no rows gives an empty list.
        if (c == null) {
            return null;
        }

        ArrayList<MsgItem> items = new ArrayList<>();

        // Column order differs from field order: display URL is column 9 and the optional JSON is
        // column 10, both after the forward message.
        while (c.moveToNext()) {
            MsgItem item = new MsgItem();
            item.setIndex(c.getInt(0));
            item.setApiSource(c.getString(1));
            item.setMsgId(c.getString(2));
            item.setName(c.getString(3));
            item.setUrl(c.getString(4));
            item.setSnippet(c.getString(5));
            item.setContent(c.getString(6));
            item.setImageUrl(c.getString(7));
            item.setForwardMessage(c.getString(8));
            item.setDisplayUrl(c.getString(9));
            item.setOptionalString(c.getString(10));
            item.setSearchType(c.getString(11));
            items.add(item);
            // With fast set, at most one row is read, giving a list of zero or one item.
            if (fast){
                break;
            }
        }
        // The cursor is closed here whenever it was non-null, including when fast stopped the loop
        // early.
        Utils.close(c);
        return items;
    }

    public Address getAddress() {
        return address;
    }

    public String getApiSource() {
        return apiSource;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getForwardMessage() {
        return forwardMessage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getOptional() {
        // Created lazily so callers can read and put keys without a null check; the new map is
        // kept in the field.
        if (optional == null) {
            optional = new HashMap<>();
        }
        return optional;
    }

    public String getOptionalString() {
        // Returns null rather than "{}" when there are no entries, matching how setOptionalString
        // ignores empty input.
        if (optional == null || optional.isEmpty()) {
            return null;
        }
        JSONObject obj = new JSONObject();

        for (String key : optional.keySet()) {
            try {
                // Each value is stored as a JSON string, e.g. a map entry price=9.99 becomes
                // {"price":"9.99"}; a failing put is printed and that key is skipped.
                obj.put(key, optional.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }

    public String getSearchType() {
        return searchType;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the forward message text.
        return MCHelper.getHashcode(forwardMessage);
    }

    public boolean isWebShow() {
        return isWebShow;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setApiSource(String apiSource) {
        this.apiSource = apiSource;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setForwardMessage(String forwardMessage) {
        this.forwardMessage = forwardMessage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptional(HashMap<String, String> optional) {
        this.optional = optional;
    }

    public void setOptionalString(String optionalString) {

        // Null or empty input returns early and leaves any existing map unchanged.
        if (Utils.isEmpty(optionalString)) {
            return;
        }
        try {
            // The map is replaced before parsing, so malformed JSON leaves an empty map, and a
            // failure partway keeps the keys read so far.
            optional = new HashMap<>();
            JSONObject obj = new JSONObject(optionalString);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String temp = keys.next();
                // getString coerces non-string values, so {"rating":4} stores "4".
                optional.put(temp, obj.getString(temp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebShow(boolean webShow) {
        isWebShow = webShow;
    }

    @Override
    public String toString() {
        // Includes the optional map as its JSON string, or null when the map is empty.
        return "MsgItem{" +
                "index=" + index +
                ", apiSource='" + apiSource + '\'' +
                ", msgId='" + msgId + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", displayUrl='" + displayUrl + '\'' +
                ", snippet='" + snippet + '\'' +
                ", content='" + content + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", forwardMessage='" + forwardMessage + '\'' +
                ", optionalString='" + getOptionalString() + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.apiSource);
        dest.writeString(this.msgId);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.displayUrl);
        dest.writeString(this.snippet);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.forwardMessage);
        // Going through getOptional writes a non-null map, creating and keeping an empty one on
        // this item if none existed.
        dest.writeMap(this.getOptional());
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.searchType);
    }
}
