/*
 * Holds the SDK's process-wide state in static fields. init stores the context, keys, app id and
 * configuration, sets up the helpers, then starts the background activation and menu fetch. Other
 * classes read this state through the getters. The user id and score live in the SDK's own shared
 * preferences file. Every getter that touches preferences or the context depends on init having
 * run first.
 */
package mobi.syvito.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import mobi.syvito.sdk.business.UserHelper;
import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.PhoneInfo;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.util.ImageUtils;

/**
 * The SDK's entry. A host app calls {@link #init} once, then places the SDK's views.
 */
public class SyviTo {

    private static final String PREFS_NAME = "syvito_sdk";
    private static final String USER_ID_KEY = "MC_USER_ID";
    private static final String USER_SCORE_KEY = "MC_USER_SCORE";

    public static String FBAdId;
    public static String AdMobIdCard;
    public static String AdmobIdMore;
    public static String AdmobIdPreView;

    private static Context mContext;
    private static String mKey1;
    private static String mKey2;
    private static String mAppId;
    private static Configuration mConfiguration;

    /**
     * Keeps the keys and the configuration, then activates the device and asks for the menus.
     */
    public static void init(Context context, String key1, String key2, String appId, Configuration configuration) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an Activity such as the one the example host passes.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mKey1 = key1;
        mKey2 = key2;
        mAppId = appId;
        mConfiguration = configuration;

        // The helpers are set up before the background service calls start.
        PhoneInfo.init(mContext);
        UserHelper.init();
        ImageUtils.init(mContext);

        BackgroundService.active(mContext);
        BackgroundService.getSearchMenu(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getKey1() {
        return mKey1;
    }

    public static String getKey2() {
        return mKey2;
    }

    public static String getAppId() {
        return mAppId;
    }

    public static Configuration getConfiguration() {
        // Without init, or when init was given null, a default configuration is built on first use
        // and kept.
        if (mConfiguration == null) {
            mConfiguration = new Configuration.Builder().build();
        }
        return mConfiguration;
    }

    public static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until an id has been stored.
     */
    public static String getUserId() {
        return getSharedPreferences().getString(USER_ID_KEY, null);
    }

    /**
     * apply writes to disk asynchronously, but the new value is visible to getUserId at once.
     */
    public static void setUserId(String userId) {
        getSharedPreferences().edit().putString(USER_ID_KEY, userId).apply();
    }

    public static int getScore() {
        return getSharedPreferences().getInt(USER_SCORE_KEY, 0);
    }

    public static void setScore(int score) {
        getSharedPreferences().edit().putInt(USER_SCORE_KEY, score).apply();
    }

    /**
     * The receiver hears only broadcasts sent through LocalBroadcastManager for ACTION_FORWARD;
     * the same instance must be passed to unRegisterForwardReceiver.
     */
    public static void registerForwardReceiver(Context context, ForwardReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter(ForwardReceiver.ACTION_FORWARD));
    }

    public static void unRegisterForwardReceiver(Context context, ForwardReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }
}
