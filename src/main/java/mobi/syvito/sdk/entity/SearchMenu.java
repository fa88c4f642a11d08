/*
 * Describes one search menu entry: its key, a group type, title and icon resources, enabled and
 * active flags, and optional sub menus. getDisplaySpan and getPrefix render the key plus a colon
 * as an icon span. requiredLoc decides from the key alone whether a search needs location. Menus
 * can be passed through a Parcel, but sub menus are not written, so a parceled copy has none.
 */
package mobi.syvito.sdk.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.IconSpan;
import mobi.syvito.sdk.util.Utils;

public class SearchMenu implements Parcelable {
    public static final Parcelable.Creator<SearchMenu> CREATOR = new Parcelable.Creator<SearchMenu>() {
        @Override
        public SearchMenu createFromParcel(Parcel source) {
            return new SearchMenu(source);
        }

        @Override
        public SearchMenu[] newArray(int size) {
            return new SearchMenu[size];
        }
    };
    /**
     * Values for the type field, naming the group a menu belongs to.
     */
    public static final int GROUP_RESERVED = -1;
    public static final int GROUP_GENERAL = 0;
    public static final int GROUP_SHOPPING = 1;
    public static final int GROUP_NEWS = 2;
    public static final int GROUP_OTHER = 3;
    public static final int GROUP_COMPONENT = 4;
    /**
     * Anchored at the start, so any key beginning with yelp, event or hotel matches, including
     * longer keys such as "hotels".
     */
    private static final String REGEX_LOC = "^(yelp|event|hotel)";
    private static final Pattern PATTERN_LOC = Pattern.compile(REGEX_LOC);

    private String title;
    private String imgUrl;
    private boolean enable;
    private boolean active;
    private String menuKey;
    private int titleResId;
    private int iconResId;
    private int type;
    private ArrayList<SearchMenu> subMenus;

    /**
     * New menus start enabled and active; title and image URL stay null until set directly or
     * copied from a single sub menu.
     */
    public SearchMenu(String menuKey, int type, int titleResId, int iconResId){
        this.menuKey = menuKey;
        this.type = type;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.active = true;
        this.enable = true;
    }

    /**
     * Whether searches with this menu key need the user's location.
     */
    public static boolean requiredLoc(String menuKey) {
        // Null or empty keys never require location.
        if (Utils.isEmpty(menuKey)) {
            return false;
        }
        // Example: " Hotel " becomes "hotel:a" and matches; "news" becomes "news:a" and does not.
        Matcher matcher = PATTERN_LOC.matcher(menuKey.toLowerCase().trim() + ":a");
        return matcher.find();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The icon replaces the whole "key:" text, so the span is prefix.length() characters long,
     * e.g. 5 for "yelp:".
     */
    public CharSequence getDisplaySpan(int icon_size) {

        Drawable d = SyviTo.getContext().getResources().getDrawable(iconResId);
        d.setBounds(0, 0, icon_size, icon_size);

        String prefix = menuKey + ":";
        SpannableString ss = new SpannableString(prefix);
        ss.setSpan(new IconSpan(d), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMenuKey() {
        return menuKey;
    }

    public CharSequence getPrefix(){
        // Uses the shared mc_span_icon_size dimension as the icon size in pixels.
        int icon_size = SyviTo.getContext().getResources().getDimensionPixelSize(R.dimen.mc_span_icon_size);
        return getDisplaySpan(icon_size);
    }

    public ArrayList<SearchMenu> getSubMenu() {
        return subMenus;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean requireLocation() {
        return requiredLoc(this.menuKey);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMenuKey(String menuKey) {
        this.menuKey = menuKey;
    }

    /**
     * Sets the sub menus; a single sub menu also supplies this menu's title, image and state.
     */
    public void setSubMenus(ArrayList<SearchMenu> menus) {
        this.subMenus = menus;
        // Only a list of exactly one entry copies its title, image URL and both flags onto this
        // menu; null, empty or longer lists are stored without copying.
        if (menus != null && menus.size() == 1){
            SearchMenu subMenu = menus.get(0);
            this.title = subMenu.title;
            this.imgUrl = subMenu.imgUrl;
            this.enable = subMenu.enable;
            this.active = subMenu.active;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.imgUrl);
        // Booleans are written as bytes 1 or 0 and read back with any nonzero byte meaning true.
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.menuKey);
        dest.writeInt(this.titleResId);
        dest.writeInt(this.iconResId);
        dest.writeInt(this.type);
    }

    /**
     * Field order must match writeToParcel; subMenus remains null on a copy.
     */
    protected SearchMenu(Parcel in) {
        this.title = in.readString();
        this.imgUrl = in.readString();
        this.enable = in.readByte() != 0;
        this.active = in.readByte() != 0;
        this.menuKey = in.readString();
        this.titleResId = in.readInt();
        this.iconResId = in.readInt();
        this.type = in.readInt();
    }
}
