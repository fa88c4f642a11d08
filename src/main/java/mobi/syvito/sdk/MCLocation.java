/*
 * Caches the device position in static fields that searches read. location picks a position, and
 * deliver stores it as "lat,lng" and starts a background postal-code lookup. getLat and getLon
 * parse the stored string back. The callback fires as soon as the position is known, without
 * waiting for the postal code, so getPostalCode may still hold an older value or null right after.
 */
package mobi.syvito.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.ui.more.util.OsUtil;
import mobi.syvito.sdk.util.Utils;

/**
 * The device's last position, as "lat,lng", with the postal code and city found for it.
 */
public class MCLocation {

    /**
     * Written only by deliver, as latitude and longitude joined by a comma; getLat and getLon
     * split on that comma.
     */
    public static String latlng;
    public static String City;
    /**
     * Set by the lookup thread and only to a non-empty code, so a failed lookup keeps the previous
     * one.
     */
    private static String postalCode;

    public interface LocationResult {
        void gotLocation(Location location);
    }

    public static String getPostalCode() {
        return postalCode;
    }

    public static double getLat() {
        return Double.parseDouble(latlng.split(",")[0]);
    }

    public static double getLon() {
        return Double.parseDouble(latlng.split(",")[1]);
    }

    public static void location(Context context) {
        location(context, null);
    }

    /**
     * Uses the newest last-known position of the enabled providers, or waits for one update. The
     * result gets the position, or null when location is not permitted or no provider is on.
     */
    @SuppressLint("MissingPermission")
    public static void location(final Context context, final LocationResult result) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !OsUtil.hasLocationPermission(context)) {
            deliver(context, null, result);
            return;
        }
        Location best = null;
        // Among the enabled providers the fix with the largest time wins, whichever provider gave
        // it.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            deliver(context, best, result);
            return;
        }
        // With no cached fix, the network provider is preferred and GPS is the fallback; if GPS is
        // off too, the result gets null.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!lm.isProviderEnabled(provider)) {
            deliver(context, null, result);
            return;
        }
        // Passing the main looper makes the listener, and so the field update and result callback,
        // run on the main thread.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(context, location, result);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * Keeps the position and looks up its postal code off the main thread.
     */
    private static void deliver(final Context context, Location location, LocationResult result) {
        if (location != null) {
            latlng = location.getLatitude() + "," + location.getLongitude();
            // The thread looks up the position it was started for, even if a later fix replaces
            // latlng meanwhile.
            final String current = latlng;
            new Thread() {
                @Override
                public void run() {
                    String code = Apis.getInstance().getZipCodeFromLocation(context, current);
                    if (!Utils.isEmpty(code)) {
                        postalCode = code;
                    }
                }
            }.start();
        }
        // Called for a null location as well, so the caller hears about a failed lookup too.
        if (result != null) {
            result.gotLocation(location);
        }
    }
}
