/*
 * Reports, through a one-row cursor, whether the news widgets currently have items to show. The
 * answer is read from NewsWidgets.items at query time, and NewsComponent and UpdateService fill
 * that list.
 */
package mobi.syvito.sdk.ui.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import mobi.syvito.sdk.entity.MsgItem;

public class NewsStatusProvider extends ContentProvider {
    static private final String AUTHORITY = "float.syvito.mobi";
    static private final Uri STATUS_URI =  Uri.parse("content://" + AUTHORITY + "/status");


    public NewsStatusProvider() {
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String columns[] = new String[] { "_id", "_value" };
        MatrixCursor cursor = new MatrixCursor(columns);
        List<MsgItem> items = NewsWidgets.items;
        // Column _value is 1 when the shared list is non-null and nonempty, and 0 otherwise, for
        // example before the first successful fetch. The list is read once into a local so the
        // check and the answer use the same reference.
        cursor.addRow(new Integer[] { 0 , (items != null && !items.isEmpty()) ? 1 : 0 });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
