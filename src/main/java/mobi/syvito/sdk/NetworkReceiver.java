/*
 * Reports whether an active network is connected, using the context stored by SyviTo.init, which
 * must have run first; a missing connectivity service counts as offline.
 */
package mobi.syvito.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver {

    public static boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) SyviTo.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
