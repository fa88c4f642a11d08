/*
 * Caches Android API-level checks once at class load and answers runtime-permission questions. The
 * static block sets the version flags from Build.VERSION.SDK_INT, and the isAtLeast getters only
 * return them. hasPermission is the one place that asks the system, and every has* and getMissing*
 * method goes through it. They therefore share its cache and its rule that below API 23 every
 * permission counts as granted. The class also joins string sets and decides from a stored
 * preference flag whether location may still be requested.
 */
package mobi.syvito.sdk.ui.more.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.os.BuildCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import mobi.syvito.sdk.SyviTo;

public class OsUtil {
  /**
   * The static block fills these once, and the getters never re-read the build version.
   */
  private static boolean sIsAtLeastICS_MR1 = false;
  private static boolean sIsAtLeastJB = false;
  private static boolean sIsAtLeastJB_MR1 = false; // Android 4.2, API 17
  private static boolean sIsAtLeastJB_MR2 = false; // Android 4.3, API 18
  private static boolean sIsAtLeastKLP = false; // Android 4.4, API 19
  private static boolean sIsAtLeastL = false;
  private static boolean sIsAtLeastM = false;
  private static boolean sIsAtLeastN = false;
  private static boolean sIsAtLeastL_MR1 = false; // Android 5.1, API 22

  private static Boolean sIsSecondaryUser = null;

  static {
    final int apiVersion = getApiVersion();
    sIsAtLeastICS_MR1 = apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    sIsAtLeastJB = apiVersion >= Build.VERSION_CODES.JELLY_BEAN;
    sIsAtLeastJB_MR1 = apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    sIsAtLeastJB_MR2 = apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    sIsAtLeastKLP = apiVersion >= Build.VERSION_CODES.KITKAT;
    sIsAtLeastL = apiVersion >= Build.VERSION_CODES.LOLLIPOP;
    sIsAtLeastL_MR1 = apiVersion >= Build.VERSION_CODES.LOLLIPOP_MR1;
    sIsAtLeastM = apiVersion >= Build.VERSION_CODES.M;
    // N is judged by BuildCompat instead of the SDK_INT comparison used for the other flags.
    sIsAtLeastN = BuildCompat.isAtLeastN();
  }
  /**
   * Maps each permission name to its last checkSelfPermission result and is shared by all callers.
   */
  private static Hashtable<String, Integer> sPermissions = new Hashtable<>();
  private static String[] sRequiredPermissions = new String[]{
      Manifest.permission.READ_SMS,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.READ_CONTACTS
  };

  public static boolean canRequestLocPermission(Activity context) {
    // True while the stored isFirstLocRequest flag is true or absent, since it defaults to true.
    // Once the flag is false, the answer depends on whether the system says a rationale should be
    // shown for fine location.
    return (SyviTo.getSharedPreferences().getBoolean("isFirstLocRequest", true))
        || (ActivityCompat.shouldShowRequestPermissionRationale(context,Manifest.permission.ACCESS_FINE_LOCATION));
  }
  public static int getApiVersion() {
    return Build.VERSION.SDK_INT;
  }

  public static String joinFromSetWithDelimiter(Set<String> set, String delimiter) {
    // A null set gives null and an empty set gives an empty string. {a, b} with "," gives "a,b",
    // in the set's iteration order.
    if (set != null) {
      StringBuilder stringBuilder = new StringBuilder();
      boolean first = true;
      for (String s : set) {
        if (first) {
          first = false;
        } else {
          stringBuilder.append(delimiter);
        }
        stringBuilder.append(s);
      }
      return stringBuilder.toString();
    }
    return null;
  }
  public static String[] getMissingPermissions(Context context, String[] permissions) {
    // Keeps the still-missing permissions in input order; below API 23 the result is always empty.
    ArrayList<String> missing = new ArrayList<>();
    for (String permission : permissions) {
      if (hasPermission(context, permission) == false) {
        missing.add(permission);
      }
    }
    String[] out = new String[missing.size()];
    missing.toArray(out);
    return out;
  }

  public static String[] getMissingRequiredPermissions(Context context) {
    return getMissingPermissions(context, sRequiredPermissions);
  }

  public static boolean hasLocationPermission(final Context context) {
    return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  public static boolean hasPermission(Context context, String permission) {
    boolean hasPermission = true;
    // Below API 23 this returns true without any check.
    if (OsUtil.isAtLeastM()) {
      // Only a cached grant is reused. An unknown or denied permission is queried again, so a
      // later grant is seen, while a granted result stays cached.
      if (!sPermissions.containsKey(permission) || sPermissions.get(permission) == PackageManager.PERMISSION_DENIED) {
        int result = context.checkSelfPermission(permission);
        sPermissions.put(permission, result);
      }
      hasPermission = sPermissions.get(permission) == PackageManager.PERMISSION_GRANTED;
    }
    return hasPermission;
  }

  public static boolean hasPermissions(Context context, String[] permissions) {
    // Stops at the first missing permission; an empty array yields true.
    for (String permission : permissions) {
      if (hasPermission(context, permission) == false) {
        return false;
      }
    }
    return true;
  }

  public static boolean hasPhonePermission(final Context context) {
    return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
  }

  public static boolean hasRecordAudioPermission(final Context context) {
    return hasPermission(context, Manifest.permission.RECORD_AUDIO);
  }

  public static boolean hasRequiredPermissions(Context context) {
    return hasPermissions(context, sRequiredPermissions);
  }

  public static boolean hasSmsPermission(final Context context) {
    return hasPermission(context, Manifest.permission.READ_SMS);
  }

  public static boolean hasStoragePermission(final Context context) {
      return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  public static boolean isAtLeastICS_MR1() {
    return sIsAtLeastICS_MR1;
  }
  public static boolean isAtLeastJB() {
    return sIsAtLeastJB;
  }
  public static boolean isAtLeastJB_MR1() {
    return sIsAtLeastJB_MR1;
  }
  public static boolean isAtLeastJB_MR2() {
      return sIsAtLeastJB_MR2;
  }
  public static boolean isAtLeastKLP() {
    return sIsAtLeastKLP;
  }
  public static boolean isAtLeastL() {
    return sIsAtLeastL;
  }
  public static boolean isAtLeastL_MR1() {
    return sIsAtLeastL_MR1;
  }
  public static boolean isAtLeastM() {
    return sIsAtLeastM;
  }
  public static boolean isAtLeastN() {
    return sIsAtLeastN;
  }
}
