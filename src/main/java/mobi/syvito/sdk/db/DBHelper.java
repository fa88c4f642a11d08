/*
 * Opens the syvito.db SQLite database and creates every table from Sqls.CREATE_SQLS on first use.
 * On an upgrade to a newer DB_VERSION it drops all tables listed in Sqls.TABLES and recreates
 * them, so stored rows are lost.
 */
package mobi.syvito.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper
 */
public class DBHelper extends SQLiteOpenHelper {

	/** DB NAME */
	private static final String DB_NAME = "syvito.db";

	/** DB VERSION */
	private static final int DB_VERSION = 6;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : Sqls.CREATE_SQLS) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : Sqls.TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
