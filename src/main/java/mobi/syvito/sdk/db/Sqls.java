/*
 * Holds the SQLite schema for the SDK's local database as string constants. The nested Tables
 * class builds one CREATE TABLE statement per table from the column names declared in the *Columns
 * classes. The two top-level arrays gather those statements and table names so they can be run or
 * walked through in bulk. Each *Columns class also defines a PROJECTION array, and most define
 * INDEX_ constants giving each column's position inside that PROJECTION, so a cursor queried with
 * it can be read by number. The CREATE statements, projections and name arrays are all built from
 * the same constants, so a renamed column changes everywhere at once.
 */
package mobi.syvito.sdk.db;

import android.provider.BaseColumns;

public class Sqls {

	/**
	 * Table names plus the DDL for each table. The table names are literals. The message and
	 * message-item statements read non-final column fields, so they are built when this class is
	 * first initialised rather than at compile time.
	 */
	public static class Tables {
		public static final String T_ADDRESS = "address";
		public static final String T_EVENT = "track_event";
		public static final String T_MENU = "menus";
		public static final String T_EXPIRED_RECORD = "ghost_expired";
		public static final String T_MESSAGE = "message_group";
		public static final String T_MSG_ITEM = "message_item";
		public static final String T_FAV = "favorite";

		/**
		 * INT gives hashcode INTEGER affinity in SQLite. AUTOINCREMENT on the key keeps row ids
		 * from being reused after rows are deleted.
		 */
		private static final String SQL_CREATE_T_MESSAGE = "CREATE TABLE "
				+ Tables.T_MESSAGE + " ("
				+ MessageColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageColumns.HASHCODE + " INT, "
				+ MessageColumns.KEYWORD + " TEXT, "
				+ MessageColumns.DISPLAY_KEYWORD + " TEXT, "
				+ MessageColumns.LOCATION + " TEXT, "
				+ MessageColumns.POSTAL_CODE + " TEXT, "
				+ MessageColumns.TEXT_BODY + " TEXT, "
				+ MessageColumns.SEARCH_TYPE + " TEXT);";

		/**
		 * ExpiredTime and KeyCode are plain INT columns with no default, so a row inserted without
		 * them holds NULL there.
		 */
		public static final String SQL_CREATE_T_EXPIRED_RECORD = "CREATE TABLE "
				+ Tables.T_EXPIRED_RECORD + " ("
				+ ExpiredRecordColumns.Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ExpiredRecordColumns.Msg + " TEXT, "
				+ ExpiredRecordColumns.KeyCode + " INT, "
				+ ExpiredRecordColumns.ExpiredTime + " INT, "
				+ ExpiredRecordColumns.Reserve + " TEXT);";

		/**
		 * _index is filled with 0 when an insert leaves it out. The mixed-case Text type names
		 * behave the same as TEXT, because SQLite type names are not case-sensitive.
		 */
		private static final String SQL_CREATE_T_MSG_ITEM = "CREATE TABLE "
				+ Tables.T_MSG_ITEM + " ("
				+ MessageItemColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageItemColumns.INDEX + " INT DEFAULT(0), "
				+ MessageItemColumns.HASHCODE + " INT, "
				+ MessageItemColumns.GROUP_CODE + " INT, "
				+ MessageItemColumns.API_SOURCE + " TEXT, "
				+ MessageItemColumns.MSG_ID + " TEXT, "
				+ MessageItemColumns.NAME + " TEXT, "
				+ MessageItemColumns.URL + " TEXT, "
				+ MessageItemColumns.SNIPPET + " TEXT, "
				+ MessageItemColumns.CONTENT + " Text, "
				+ MessageItemColumns.IMAGE_URL + " Text, "
				+ MessageItemColumns.FORWARD_MSG + " Text, "
				+ MessageItemColumns.DISPLAY_URL + " Text, "
				+ MessageItemColumns.SEARCH_TYPE + " Text, "
				+ MessageItemColumns.OPTIONAL + " TEXT);";

		/**
		 * Built from MessageItemColumns, so the favorite table has exactly the same columns and
		 * types as message_item and one projection works on both. A column added to one of these
		 * two statements has to be added to the other to keep that true.
		 */
		private static final String SQL_CREATE_T_FAV = "CREATE TABLE "
				+ Tables.T_FAV + " ("
				+ MessageItemColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageItemColumns.INDEX + " INT DEFAULT(0), "
				+ MessageItemColumns.HASHCODE + " INT, "
				+ MessageItemColumns.GROUP_CODE + " INT, "
				+ MessageItemColumns.API_SOURCE + " TEXT, "
				+ MessageItemColumns.MSG_ID + " TEXT, "
				+ MessageItemColumns.NAME + " TEXT, "
				+ MessageItemColumns.URL + " TEXT, "
				+ MessageItemColumns.SNIPPET + " TEXT, "
				+ MessageItemColumns.CONTENT + " Text, "
				+ MessageItemColumns.IMAGE_URL + " Text, "
				+ MessageItemColumns.FORWARD_MSG + " Text, "
				+ MessageItemColumns.DISPLAY_URL + " Text, "
				+ MessageItemColumns.SEARCH_TYPE + " Text, "
				+ MessageItemColumns.OPTIONAL + " TEXT);";

		/**
		 * Column order here differs from AddressColumns.PROJECTION, so the INDEX_ constants only
		 * line up with a cursor queried with that projection, not with SELECT *. Latitude and
		 * longitude are DOUBLE, which SQLite stores with REAL affinity.
		 */
		private static final String SQL_CREATE_T_ADDRESS = "CREATE TABLE "
				+ Tables.T_ADDRESS + " (" + AddressColumns.Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AddressColumns.Latitude + " DOUBLE, "
				+ AddressColumns.Longitude + " DOUBLE, "
				+ AddressColumns.CountryCode + " TEXT, "
				+ AddressColumns.CountryName + " TEXT, "
				+ AddressColumns.PostalCode + " TEXT, "
				+ AddressColumns.Premises + " TEXT, "
				+ AddressColumns.AdminArea + " TEXT, "
				+ AddressColumns.SubAdminArea + " TEXT, "
				+ AddressColumns.Locality + " TEXT, "
				+ AddressColumns.SubLocality + " TEXT, "
				+ AddressColumns.Thoroughfare + " TEXT, "
				+ AddressColumns.SubThoroughfare + " TEXT, "
				+ AddressColumns.Phone + " TEXT, " + AddressColumns.Url
				+ " TEXT, " + AddressColumns.Name + " TEXT, "
				+ AddressColumns.AddressId + " INTEGER, " + AddressColumns.Address
				+ " TEXT);";

		/**
		 * Enable and Active default to 0 when an insert omits them, while Type has no default and
		 * stays NULL.
		 */
		private static final String SQL_CREATE_T_MENU = "CREATE TABLE " + Tables.T_MENU
				+ " (" + MenuColumns.Id 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ MenuColumns.Title + " TEXT, " 
				+ MenuColumns.ImgUrl + " TEXT, " 
				+ MenuColumns.MenuKey + " TEXT, " 
				+ MenuColumns.Enable + " INT DEFAULT(0), "
				+ MenuColumns.Active + " INT DEFAULT(0),  "
				+ MenuColumns.Type + " INT);";

		/**
		 * DateTime, Status and Type default to 0 if left out of an insert. Here Status comes after
		 * EventName, whereas EventColumns.PROJECTION puts Status first.
		 */
		private static final String SQL_CREATE_T_EVENT = "CREATE TABLE " + Tables.T_EVENT
				+ " (" + EventColumns.Id 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ EventColumns.DateTime + " INT DEFAULT(0), "
				+ EventColumns.EventName + " TEXT, " + EventColumns.Status + " INT DEFAULT(0), "
				+ EventColumns.Detail + " TEXT, " + EventColumns.Type + " INT DEFAULT(0), "
				+ EventColumns.Reserve + " TEXT);";
	}

	/**
	 * Seven CREATE statements, one per table. None references another table, so their order here
	 * does not matter. That order also differs from TABLES, so the two arrays do not line up by
	 * index.
	 */
	public static String[] CREATE_SQLS = new String[] {
			Tables.SQL_CREATE_T_MESSAGE,
			Tables.SQL_CREATE_T_MSG_ITEM, Tables.SQL_CREATE_T_ADDRESS,
			Tables.SQL_CREATE_T_MENU, Tables.SQL_CREATE_T_EVENT,
			Tables.SQL_CREATE_T_EXPIRED_RECORD, Tables.SQL_CREATE_T_FAV};

	/**
	 * The same seven table names that CREATE_SQLS creates, in a different order; a table added to
	 * one array must also be added to the other.
	 */
	public static String[] TABLES = new String[] { Tables.T_ADDRESS,
			Tables.T_MENU, Tables.T_MESSAGE, Tables.T_MSG_ITEM, Tables.T_EVENT,
			Tables.T_EXPIRED_RECORD, Tables.T_FAV};

	/**
	 * All information for a item
	 * 
	 */
	static class MessageColumns {
		/**
		 * BaseColumns._ID is Android's standard _id key column name.
		 */
		static String ID = BaseColumns._ID;
		static String HASHCODE = "hashcode";
		static String KEYWORD = "keyword";
		static String DISPLAY_KEYWORD = "display_keyword";
		static String LOCATION = "location";
		static String POSTAL_CODE = "postal_code";
		static String TEXT_BODY = "text_body";
		static String SEARCH_TYPE = "search_type";

		/**
		 * Puts ID last, at position 6, and has no INDEX_ constants, so readers must look columns
		 * up by name or count positions here. HASHCODE is not included.
		 */
		public static final String[] PROJECTION = { KEYWORD, DISPLAY_KEYWORD,
				LOCATION, POSTAL_CODE, TEXT_BODY, SEARCH_TYPE, ID };
	}

	static class MessageItemColumns {
		/**
		 * INDEX is an SQL keyword, so the stored name _index can be used unquoted in statements.
		 */
		static String INDEX = "_index";
		static String HASHCODE = "hashcode";
		static String ID = BaseColumns._ID;
		static String GROUP_CODE = "group_code";
		static String API_SOURCE = "api_source";

		static String MSG_ID = "msg_id";
		static String NAME = "name";
		static String URL = "url";
		static String SNIPPET = "snippet";
		static String CONTENT = "content";
		static String IMAGE_URL = "image_url";
		static String FORWARD_MSG = "forward_message";
		static String DISPLAY_URL = "display_url";
		static String OPTIONAL = "optional";
		static String SEARCH_TYPE = "search_type";

		/**
		 * Leaves out ID, HASHCODE and GROUP_CODE, so a cursor built with it carries no row key.
		 * Positions run from INDEX at 0 to SEARCH_TYPE at 11.
		 */
		public static final String[] PROJECTION = { INDEX, API_SOURCE, MSG_ID,
				NAME, URL, SNIPPET, CONTENT, IMAGE_URL, FORWARD_MSG,
				DISPLAY_URL, OPTIONAL, SEARCH_TYPE };
	}

	/**
	 * Unlike the two classes above, these names are final compile-time constants, so the
	 * statements built from them are constant strings too.
	 */
	static class AddressColumns {
		public static final String Id = "_id";

		public static final String Name = "name";
		public static final String Address = "address";
		/**
		 * AddressId is a table column but is not in PROJECTION, so it has no INDEX_ constant and
		 * is not read back through the projection.
		 */
		public static final String AddressId = "AddressId";
		public static final String Latitude = "latitude";
		public static final String Longitude = "longitude";

		public static final String AdminArea = "AdminArea";
		public static final String SubAdminArea = "SubAdminArea";
		public static final String Locality = "Locality";
		public static final String SubLocality = "SubLocality";
		public static final String Premises = "Premises";
		public static final String Thoroughfare = "Thoroughfare";
		public static final String SubThoroughfare = "SubThoroughfare";// 门牌

		public static final String CountryCode = "CountryCode";
		public static final String CountryName = "CountryName";
		public static final String PostalCode = "PostalCode";
		public static final String Phone = "Phone";
		public static final String Url = "url";

		/**
		 * Each INDEX_ value is INDEX_ID plus that column's position in PROJECTION below. For
		 * example, INDEX_POSTALCODE is 12 because PostalCode is the thirteenth entry, not its
		 * place in the table. If PROJECTION is reordered, these values must change with it.
		 */
		public static final int INDEX_ID = 0;
		public static final int INDEX_NAME = INDEX_ID + 1;
		public static final int INDEX_ADDRESS = INDEX_ID + 2;
		public static final int INDEX_LATITUDE = INDEX_ID + 3;
		public static final int INDEX_LONGITUDE = INDEX_ID + 4;
		public static final int INDEX_ADMINAREA = INDEX_ID + 5;
		public static final int INDEX_SUBADMINAREA = INDEX_ID + 6;
		public static final int INDEX_LOCALITY = INDEX_ID + 7;
		public static final int INDEX_SUBLOCALITY = INDEX_ID + 8;
		public static final int INDEX_PREMISES = INDEX_ID + 9;
		public static final int INDEX_THOROUGHFARE = INDEX_ID + 10;
		public static final int INDEX_SUBTHOROUGHFARE = INDEX_ID + 11;

		public static final int INDEX_POSTALCODE = INDEX_ID + 12;
		public static final int INDEX_COUNTRYCODE = INDEX_ID + 13;
		public static final int INDEX_COUNTRYNAME = INDEX_ID + 14;
		public static final int INDEX_PHONE = INDEX_ID + 15;
		public static final int INDEX_URL = INDEX_ID + 16;

		/**
		 * Seventeen names at positions 0 to 16, matching INDEX_ID through INDEX_URL.
		 */
		public static final String[] PROJECTION = { Id, Name, Address,
				Latitude, Longitude, AdminArea, SubAdminArea, Locality,
				SubLocality, Premises, Thoroughfare, SubThoroughfare,
				PostalCode, CountryCode, CountryName, Phone, Url };
	}

	static class MenuColumns {
		public static final String Id = "_id";
		public static final String Title = "title";
		public static final String ImgUrl = "imgurl";
		public static final String MenuKey = "menukey";
		public static final String Active = "active";
		public static final String Type = "type";
        public static final String Enable = "enable";

		/**
		 * Positions in PROJECTION, which here follows the table's own column order, e.g. Enable at
		 * 4 and Active at 5.
		 */
		public static final int INDEX_ID = 0;
		public static final int INDEX_TITLE = INDEX_ID + 1;
		public static final int INDEX_IMGURL = INDEX_ID + 2;
		public static final int INDEX_KEY = INDEX_ID + 3;
        public static final int INDEX_ENABLE = INDEX_ID + 4;
		public static final int INDEX_ACTIVE = INDEX_ID + 5;
		public static final int INDEX_TYPE = INDEX_ID + 6;

		public static final String[] PROJECTION = { Id, Title, ImgUrl,
				MenuKey, Enable, Active, Type };
	}

	static class EventColumns {
		public static final String Id = "_id";
		public static final String DateTime = "dateTime";
		public static final String EventName = "eventName";
		public static final String Type = "type";
		public static final String Status = "status";
		public static final String Detail = "detail";
		public static final String Reserve = "reserve";

		/**
		 * Positions follow PROJECTION, not the table. INDEX_STATUS is 2 and INDEX_EVENT_NAME is 3
		 * because PROJECTION lists Status first, and INDEX_TYPE is 6 because Type is moved to the
		 * end.
		 */
		public static final int INDEX_ID = 0;
		public static final int INDEX_DATE = INDEX_ID + 1;
		public static final int INDEX_STATUS = INDEX_ID + 2;
		public static final int INDEX_EVENT_NAME = INDEX_ID + 3;
		public static final int INDEX_DETAIL = INDEX_ID + 4;
		public static final int INDEX_RESERVE = INDEX_ID + 5;
		public static final int INDEX_TYPE = INDEX_ID + 6;

		public static final String[] PROJECTION = {Id, DateTime,Status, EventName,
				Detail, Reserve, Type
		};
	}
	
	static class ExpiredRecordColumns{
		public final static String Id = "_id";
		public final static String Msg = "msg";
		public final static String KeyCode = "keycode";
		public final static String ExpiredTime = "expired_time";
		public final static String Reserve = "reserve";
		
		/**
		 * Here PROJECTION and the table share one column order, Id through Reserve at 0 to 4, so
		 * the indexes fit both.
		 */
		public static final int INDEX_ID = 0;
		public static final int INDEX_MSG = INDEX_ID + 1;
		public static final int INDEX_KEYCODE = INDEX_ID + 2;
		public static final int INDEX_EXPIRED_TIME = INDEX_ID + 3;
		public static final int INDEX_RESERVE = INDEX_ID + 4;
		
		public static final String[] PROJECTION = new String[]{Id, Msg, KeyCode, ExpiredTime, Reserve};
	}
}
