/*
 * Holds one stored search message: its keyword, display text, location, postal code, body, search
 * type and row id, plus a list of result items attached through setItems. bind builds an instance
 * from the next row of a cursor, reading columns by position, and then closes the cursor. filter
 * narrows the item list to one chosen result. The two getDisplaySpan methods render the display
 * keyword so that its leading search-type prefix is drawn as an icon. When no icon can be applied,
 * they fall back to the plain display text.
 */
package mobi.syvito.sdk.entity;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.ui.IconSpan;
import mobi.syvito.sdk.util.Utils;

public class Message {

    /**
     * Row id, read from the seventh cursor column (index 6); it is public and bind sets it
     * directly.
     */
    public int _id;

    private String keywordValue;
    private int count;
    private String textBody;
    private String searchType;
    private ArrayList<MsgItem> items;
    private String displayKeywordValue;
    private String location;
    private String postalCode;

    public Message() {
    }

    /**
     * Returns null for a null cursor, and also null when the cursor has no further row. Only the
     * next row is read, and the cursor is closed in both the row and no-row cases, so callers must
     * not reuse it. Column order is fixed: keyword, display keyword, location, postal code, body,
     * search type, id.
     */
    public static Message bind(Cursor c) {
        if (c == null) {
            return null;
        }
        Message m = null;
        if (c.moveToNext()) {
            m = new Message();
            m.setKeywordValue(c.getString(0));
            m.setDisplayKeywordValue(c.getString(1));
            m.setLocation(c.getString(2));
            m.setPostalCode(c.getString(3));
            m.setTextBody(c.getString(4));
            m.setSearchType(c.getString(5));
            m._id = c.getInt(6);
        }
        Utils.close(c);
        return m;
    }

    /**
     * Keeps only the item at the given 1-based index; out-of-range indexes leave the list untouched.
     */
    public void filter(int index) {
        // Example: with three items, index 2 keeps items.get(1); index 0 or 4 returns here and all
        // three items stay.
        if(index <1 || index > items.size()){
            return;
        }
        ArrayList<MsgItem> newItems = new ArrayList<>();
        newItems.add(items.get(index - 1));
        this.items = newItems;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayKeywordValue() {
        return displayKeywordValue;
    }

    /**
     * Works like getDisplaySpan(int), but takes the icon size from the mc_span_icon_size dimension
     * resource.
     */
    public CharSequence getDisplaySpan(){
        final int icon_size = SyviTo.getContext().getResources().getDimensionPixelSize(R.dimen.mc_span_icon_size);
        // An empty keyword, or the literal text "null", yields an empty string instead of the
        // display text.
        if (Utils.isEmpty(keywordValue) ||  "null".equals(keywordValue)){
            return "";
        }
        SpannableString ss = null;
        try{
            String displayKeyword = displayKeywordValue;
            // Example: "Forward yelp: pizza" becomes "yelp: pizza"; only the first "Forward" is
            // removed and the rest is trimmed.
            if (displayKeywordValue.startsWith("Forward")){
                displayKeyword = displayKeywordValue.replaceFirst("Forward","").trim();
            }
            if (MCHelper.isMCSearch(displayKeyword)) {

                // The menu key is the lower-cased text before the first colon, e.g. "yelp" for
                // "Yelp: pizza".
                SearchMenu menu = MenuFactory.create(displayKeyword.toLowerCase().substring(0, displayKeyword.indexOf(":")));


                Drawable d = SyviTo.getContext().getResources().getDrawable(menu.getIconResId());
                d.setBounds(0, 0, icon_size, icon_size);

                ss = new SpannableString(displayKeyword);
                // The icon covers the first searchType.length()+1 characters, so for search type
                // "yelp" it replaces "yelp:". This relies on the display keyword starting with the
                // search type followed by a colon.
                ss.setSpan(new IconSpan(d), 0, searchType.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e){
            // Any exception here, such as from a null display keyword or search type or a missing
            // colon, is printed and leaves ss null, so the plain display text is returned.
            e.printStackTrace();
        }
        return ss==null?displayKeywordValue:ss;
    }



    /**
     * The caller supplies the icon size in pixels; otherwise this matches the no-argument overload
     * step for step.
     */
    public CharSequence getDisplaySpan(int icon_size){
        if (Utils.isEmpty(keywordValue) ||  "null".equals(keywordValue)){
            return "";
        }
        SpannableString ss = null;
        try{
            String displayKeyword = displayKeywordValue;
            if (displayKeywordValue.startsWith("Forward")){
                displayKeyword = displayKeywordValue.replaceFirst("Forward","").trim();
            }
            if (MCHelper.isMCSearch(displayKeyword)) {

                SearchMenu menu = MenuFactory.create(displayKeyword.toLowerCase().substring(0, displayKeyword.indexOf(":")));


                Drawable d = SyviTo.getContext().getResources().getDrawable(menu.getIconResId());
                d.setBounds(0, 0, icon_size, icon_size);

                ss = new SpannableString(displayKeyword);
                ss.setSpan(new IconSpan(d), 0, searchType.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ss==null?displayKeywordValue:ss;
    }

    public ArrayList<MsgItem> getItems() {
        return items;
    }

    public String getKeywordValue() {
        return keywordValue;
    }

    public String getLocation() {
        return location;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getTextBody() {
        return textBody;
    }

    @Override
    public int hashCode() {
        // The hash depends on the text body alone, so messages with equal bodies hash the same.
        return MCHelper.getHashcode(textBody);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayKeywordValue(String displayKeywordValue) {
        this.displayKeywordValue = displayKeywordValue;
    }

    public void setItems(ArrayList<MsgItem> items) {
        this.items = items;
    }

    public void setKeywordValue(String keywordValue) {
        this.keywordValue = keywordValue;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }
}
