/*
 * Holds one share target's name, icon resource, package, activity and image flag, fixed when built
 * and read through getters; GridViewShareAdapter shows the name and icon.
 */
package mobi.syvito.sdk.ui.more.bean;

/**
 * One share target: the app's name and icon, and the package and activity the share is sent to.
 * shareImage marks a target that is also sent the item's image.
 */
public class ShareInfo {
    private String name;
    /**
     * A drawable resource id; GridViewShareAdapter passes it to setImageResource.
     */
    private int icon;
    private String packageName;
    /**
     * Stored from the constructor's activity argument.
     */
    private String shareName;
    private boolean shareImage;

    /**
     * The activity argument is kept as shareName.
     */
    public ShareInfo(String name, int icon, String packageName, String activity, boolean shareImage) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.shareName = activity;
        this.shareImage = shareImage;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The activity of the target app the share intent names.
     */
    public String getShareName() {
        return shareName;
    }

    public boolean isShareImage() {
        return shareImage;
    }
}
