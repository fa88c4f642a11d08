/*
 * Static helpers for the SDK. They check text and collections for emptiness while accepting null,
 * and close cursors and streams without throwing. They read telephony values, returning null when
 * the permission is missing or the read fails. They also build a map intent, test whether a list
 * is scrolled to its end, capitalise the first character and copy a file within its folder. The
 * helpers are independent, except that the telephony reads go through checkPermission and
 * copyAndRename releases its streams through close.
 */
package mobi.syvito.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.ui.more.util.OsUtil;

public class Utils {

    public static boolean isEmpty(CharSequence text) {
        // Null and "" both count as empty; a string of spaces such as "  " does not.
        return text == null || text.length() < 1;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void close(Cursor cursor) {
        // The isClosed check makes a second close of the same cursor do nothing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // The IOException is swallowed so that finally blocks can call this without a try
                // of their own; runtime exceptions still propagate.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return OsUtil.hasPermission(context, permission);
    }

    public static void closeSoftInput(Activity activity) {
        ImeUtil.closeSoftInput(activity);
    }

    /**
     * Null when the phone state may not be read or the device has no id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Returning before the service is touched is what keeps the suppressed permission lint
        // true: without READ_PHONE_STATE the device is never asked.
        if (context == null || !checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        // Any exception from the service, not only IOException, becomes a null result, so callers
        // handle one outcome for every failure.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        if (context == null || !checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a map app at the position, with the label as the pin's name.
     */
    public static void openMap(Context context, double lat, double lng, String label) {
        // For example, lat 40.7308 and lng -73.9973 give "40.7308,-73.9973", which is used both as
        // the geo point and in the query.
        String position = lat + "," + lng;
        // A label "Pizza Co" becomes "(Pizza%20Co)" after Uri.encode; a null label gives empty
        // parentheses rather than the text "null".
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(label == null ? "" : label) + ")");
        MCHelper.startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // Extent plus offset reaching the range means the visible window ends at or past the
        // content's end: extent 800 plus offset 1200 against range 2000 gives true. A list shorter
        // than its view gives true at offset 0, and a null view gives false.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * "yelp" gives "Yelp".
     */
    public static String firstWordToUp(String text) {
        // Null and "" come back unchanged, so substring is never called on them.
        if (isEmpty(text)) {
            return text;
        }
        // Only the first character changes: "new york" gives "New york".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Copies the file into its own folder under the new name, or returns null when it cannot.
     */
    public static File copyAndRename(File file, String newName) {
        // When the source is missing, null is returned before any destination file is created.
        if (file == null || !file.exists()) {
            return null;
        }
        // The new name is resolved against the source's parent folder, so a name with separators
        // points below that folder.
        File dest = new File(file.getParentFile(), newName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            // FileOutputStream creates the destination or truncates an existing file of that name.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the file. Only len bytes are written because the last
            // read usually fills the 4096-byte buffer only in part.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block runs before the caller receives dest, so both streams are already
            // closed when the file is used.
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both closes accept null, which covers an input stream that failed to open before the
            // output stream existed.
            close(in);
            close(out);
        }
    }
}
