/*
 * Exists only to start the news loop: when Android creates this provider, its onCreate gets the
 * NewsComponent singleton and calls startTask. Queries return a fixed one-row cursor, and the
 * write and type methods throw.
 */
package mobi.syvito.sdk.ui.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class NewsScheduler extends ContentProvider {

    private NewsComponent mComponent;

    public NewsScheduler() {
    }

    @Override
    public boolean onCreate() {
        mComponent = NewsComponent.getInstance(getContext());

        mComponent.startTask();

        return true;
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
        String columns[] = new String[] { "id", "msg" };
        MatrixCursor cursor = new MatrixCursor(columns);
        // The row is the same for every URI and every argument; nothing here reads the widget
        // state.
        cursor.addRow(new Object[] { 1, "This is a functional content provider."});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
