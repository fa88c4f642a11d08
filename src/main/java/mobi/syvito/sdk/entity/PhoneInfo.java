/*
 * Keeps device and carrier facts in static fields. Brand, model and manufacturer are copied from
 * Build when the class loads, while the carrier name and operator code are read from the
 * TelephonyManager only when init runs.
 */
package mobi.syvito.sdk.entity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device and carrier facts sent with each request.
 */
public class PhoneInfo {
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String manufacturer = Build.MANUFACTURER;

    private static String carrier;
    private static String mccmnc;

    /**
     * Must run before getCarrier or getMccmnc return anything; until then, or when no
     * TelephonyManager is available, both stay null. Calling it again overwrites both.
     */
    public static void init(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            carrier = tm.getNetworkOperatorName();
            mccmnc = tm.getNetworkOperator();
        }
    }

    public static String getCarrier() {
        return carrier;
    }

    public static String getMccmnc() {
        return mccmnc;
    }
}
