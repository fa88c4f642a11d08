/*
 * Stores search results, favorites, tracking events, menus and expiry times in one writable SQLite
 * database, reached through a lazily created singleton. Message groups are keyed by their
 * hashCode. Their items point back to a group through a group code, and favorites reuse the item
 * layout with group code -1. Expiry times pass through a process-wide LRU cache before the
 * ghost_expired table is read. A successful menu save increments the MC_MENU_LOCAL preference,
 * which queryMenus reads to decide whether to fall back to the default menus.
 */
package mobi.syvito.sdk.db;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.util.Utils;

public class DBO {
	/**
	 * Double-checked locking: volatile ensures another thread never sees a half-built instance
	 * between the unlocked check and the assignment.
	 */
	private static volatile DBO mInstance;
	/**
	 * Holds up to 100 expiry times keyed by the raw key string. Lookups here are not trimmed or
	 * lowercased, although the database lookup is.
	 */
	private static LruCache<String, Long> expiredCache = new LruCache<String, Long>(100);

	private SQLiteDatabase db;

	private DBO() {
		DBHelper helper = new DBHelper(SyviTo.getContext());
		// Every method shares this single writable handle, which is opened once when the singleton
		// is first built.
		db = helper.getWritableDatabase();
	}

	public static DBO getInstance() {
		if (mInstance == null) {
			synchronized (DBO.class) {
				if (mInstance == null) {
					mInstance = new DBO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Null values are skipped, so an insert leaves that column at its default and an update leaves
	 * it unchanged.
	 */
	private void putValues(ContentValues values, String key, String value) {
		if(value != null) {
			values.put(key, value);
		}
	}

	/**
	 * The message's hashCode is stored as the group key. saveMessage, updateMessage and
	 * queryMessage look groups up by that key.
	 */
	private void saveGroup(Message message) {

		ContentValues values = new ContentValues();
		values.put(Sqls.MessageColumns.HASHCODE, message.hashCode());
		putValues(values, Sqls.MessageColumns.DISPLAY_KEYWORD, message.getDisplayKeywordValue());
		putValues(values, Sqls.MessageColumns.KEYWORD, message.getKeywordValue());
		putValues(values, Sqls.MessageColumns.LOCATION, message.getLocation());
		putValues(values, Sqls.MessageColumns.POSTAL_CODE, message.getPostalCode());
		putValues(values, Sqls.MessageColumns.SEARCH_TYPE, message.getSearchType());
		putValues(values, Sqls.MessageColumns.TEXT_BODY, message.getTextBody());

		db.insert("message_group", null, values);
	}

	private void saveMsgItem(MsgItem item, int groupCode) {

		// An item counts as a duplicate when both its hashCode and its group code match a stored
		// row. The same item under another group is stored again.
		String selection = Sqls.MessageColumns.HASHCODE + "=? and " + Sqls.MessageItemColumns.GROUP_CODE + "=? ";

		Cursor c = db.query("message_item", Sqls.MessageItemColumns.PROJECTION, selection,
				new String[] { String.valueOf(item.hashCode()), String.valueOf(groupCode) }, null, null, null);
		if (c != null && c.getCount() > 0) {
			// 消息重复
			Utils.close(c);
			return;
		}
		Utils.close(c);

		ContentValues values = new ContentValues();
		values.put(Sqls.MessageItemColumns.INDEX, item.getIndex());
		values.put(Sqls.MessageItemColumns.HASHCODE, item.hashCode());
		values.put(Sqls.MessageItemColumns.GROUP_CODE, groupCode);
		putValues(values, Sqls.MessageItemColumns.API_SOURCE, item.getApiSource());
		putValues(values, Sqls.MessageItemColumns.CONTENT, item.getContent());
		putValues(values, Sqls.MessageItemColumns.DISPLAY_URL, item.getDisplayUrl());
		putValues(values, Sqls.MessageItemColumns.FORWARD_MSG, item.getForwardMessage());
		putValues(values, Sqls.MessageItemColumns.MSG_ID, item.getMsgId());
		putValues(values, Sqls.MessageItemColumns.IMAGE_URL, item.getImageUrl());
		putValues(values, Sqls.MessageItemColumns.NAME, item.getName());
		putValues(values, Sqls.MessageItemColumns.SNIPPET, item.getSnippet());
		putValues(values, Sqls.MessageItemColumns.URL, item.getUrl());
		putValues(values, Sqls.MessageItemColumns.OPTIONAL, item.getOptionalString());
		db.insert("message_item", null, values);

	}

	public void clearEvent() {
		// Removes events whose status lies outside 0 to 4, which is the same range that queryEvent
		// reads.
		db.delete("track_event", " status<0 or status>4", null);
	}

	public void clearMenus() {
		// Matches every row with a positive _id. saveMenus calls this inside its transaction
		// before re-inserting.
		db.delete("menus", " _id > 0 ", null);
	}

	public void deleteFav(MsgItem item) {
		// The group code -1 restricts the delete to rows written by saveFav.
		String selection = Sqls.MessageColumns.HASHCODE + "=? and " + Sqls.MessageItemColumns.GROUP_CODE + "=-1 ";
		db.delete("favorite", selection, new String[] { String.valueOf(item.hashCode()) });
	}

	public void deleteAllFav() {
		db.delete("favorite", null, null);
	}

	/**
	 * Returns -1 for an empty key. Otherwise it returns the cached value, then the stored row, and
	 * failing both it creates a record expiring ten seconds from now. For example, with now =
	 * 1,000,000 ms the new record expires at 1,010,000.
	 */
	public long getExpiredTime(String key) {
		if (Utils.isEmpty(key)) {
			return -1;
		}
		
		Long expired = expiredCache.get(key);
		if (expired != null) {
			return expired;
		}
		
		// Same normalisation as saveExpiredRecord, so " Foo " and "foo" share one database row,
		// though they use separate cache entries.
		int code = key.trim().toLowerCase().hashCode();

		Cursor cursor = null;
		try {
			cursor = db.query("ghost_expired", Sqls.ExpiredRecordColumns.PROJECTION, "keycode=? ",
					new String[] { String.valueOf(code) }, null, null, null);
			long now = System.currentTimeMillis();
			if (cursor != null && cursor.moveToNext()) {
				expired = cursor.getLong(Sqls.ExpiredRecordColumns.INDEX_EXPIRED_TIME);
				expiredCache.put(key, expired);
				return expired;
			}
			expired = now + 10 * 1000L;
			// Persisting the new record means a later call finds the stored time instead of
			// pushing the expiry forward again.
			saveExpiredRecord(key, expired);
			expiredCache.put(key, expired);
			return expired;
		} finally {
			Utils.close(cursor);
		}
	}

	public int getFavCount() {
		// count(_id) yields one row. The checks guard against a null or empty cursor, and either
		// case reports 0.
		Cursor c = db.query("favorite", new String[] { " count(_id) " }, null, null, null, null, null);
		if (c != null && c.getCount() >= 1) {
			int result = 0;
			if (c.moveToNext()) {
				result = c.getInt(0);
			}
			Utils.close(c);
			return result;
		} else {
			Utils.close(c);
			return 0;
		}
	}

	public boolean isFav(MsgItem item) {

		String selection = Sqls.MessageColumns.HASHCODE + "=? and " + Sqls.MessageItemColumns.GROUP_CODE + "=? ";
		// Matches the hashCode together with group code -1, which is the form saveFav writes.
		Cursor c = db.query("favorite", Sqls.MessageItemColumns.PROJECTION, selection, new String[] {
				String.valueOf(item.hashCode()), "-1" }, null, null, null);

		if (c != null && c.getCount() > 0) {
			// 消息重复
			Utils.close(c);
			return true;
		}

		Utils.close(c);
		return false;
	}

	public ArrayList<TrackEvent> queryEvent() {
		Cursor c = null;
		try {
			// Reads at most the 30 newest events whose status is 0 to 4, newest first.
			c = db.query("track_event", Sqls.EventColumns.PROJECTION, "status>-1 and status<5 ", null, null, null,
					"_id desc ", "30");
			if (c == null) {
				return null;
			}
			ArrayList<TrackEvent> result = new ArrayList<TrackEvent>();
			while (c.moveToNext()) {
				TrackEvent event = new TrackEvent();
				// column indexes follow Sqls.EventColumns.PROJECTION
				event.setId(c.getInt(Sqls.EventColumns.INDEX_ID));
				event.setDateTime(c.getLong(Sqls.EventColumns.INDEX_DATE));
				event.setStatus(c.getInt(Sqls.EventColumns.INDEX_STATUS));
				event.setEventName(c.getString(Sqls.EventColumns.INDEX_EVENT_NAME));
				event.setDetail(c.getString(Sqls.EventColumns.INDEX_DETAIL));
				event.setReserve(c.getString(Sqls.EventColumns.INDEX_RESERVE));
				event.setType(c.getInt(Sqls.EventColumns.INDEX_TYPE));

				result.add(event);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null)
				c.close();
		}

	}

	public ArrayList<MsgItem> queryFavs(int start) {
		Cursor c = db.query("favorite", Sqls.MessageItemColumns.PROJECTION, null, null, null, null,
				" _id desc limit 20 offset " + start);
		return MsgItem.bind(c, false);
	}
	
	public ArrayList<SearchMenu> queryMenus(boolean enabledOnly) {
		Cursor c = null;
		ArrayList<SearchMenu> menus = new ArrayList<SearchMenu>();
		try {
			String selection;
			if (enabledOnly) {
				// saveMenus stores active and enable as 0 for true and -1 for false, so "=0"
				// selects the true rows.
				selection = "active=0 and enable=0";
			} else {
				selection = "active=0";
			}
			
			c = db.query("menus", Sqls.MenuColumns.PROJECTION, 
					selection, null, null, null, "_id asc");

			if (c == null) {
				return null;
			}
			SearchMenu menu = null;
			while (c.moveToNext()) {
				// Column indexes follow Sqls.MenuColumns.PROJECTION. The menu subclass is chosen
				// from the key column before the other fields are set.
				menu = MenuFactory.create(c.getString(Sqls.MenuColumns.INDEX_KEY));
				menu.setTitle(c.getString(Sqls.MenuColumns.INDEX_TITLE));
				menu.setImgUrl(c.getString(Sqls.MenuColumns.INDEX_IMGURL));
				menu.setEnable(c.getInt(Sqls.MenuColumns.INDEX_ENABLE)==0);
				menu.setActive(c.getInt(Sqls.MenuColumns.INDEX_ACTIVE) == 0);
				menu.setType(c.getInt(Sqls.MenuColumns.INDEX_TYPE));
				menus.add(menu);
			}
			// saveMenus increments this count on each successful save. Defaults are used only when
			// no rows were read and menus were never saved locally.
			final int localMenuCount = SyviTo.getSharedPreferences().getInt("MC_MENU_LOCAL", 0);
			// 本地没有菜单或者默认
			if(menus.isEmpty() && localMenuCount < 1) {
				menus = MenuFactory.getDefaultMenus();
			}
			return menus;
		} catch (Exception e) {
			// on failure keep what was read, or fall back to the defaults
			if (menus.isEmpty()) {
				menus = MenuFactory.getDefaultMenus();
			}
			return menus;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * @return null if there is no message
	 */
	public Message queryMessage(String text) {
		// Starts at offset 0 of the matching group rows.
		return queryMessage(text, 0);

	}

	public void saveFav(MsgItem item) {
		// Skipping an existing favorite keeps at most one row per item hashCode with group code
		// -1.
		if (isFav(item)) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Sqls.MessageItemColumns.INDEX, item.getIndex());
		values.put(Sqls.MessageItemColumns.HASHCODE, item.hashCode());
		// Group code -1 marks a favorite row. isFav and deleteFav match on it.
		values.put(Sqls.MessageItemColumns.GROUP_CODE, -1);
		putValues(values, Sqls.MessageItemColumns.API_SOURCE, item.getApiSource());
		putValues(values, Sqls.MessageItemColumns.CONTENT, item.getContent());
		putValues(values, Sqls.MessageItemColumns.DISPLAY_URL, item.getDisplayUrl());
		putValues(values, Sqls.MessageItemColumns.FORWARD_MSG, item.getForwardMessage());
		putValues(values, Sqls.MessageItemColumns.MSG_ID, item.getMsgId());
		putValues(values, Sqls.MessageItemColumns.IMAGE_URL, item.getImageUrl());
		putValues(values, Sqls.MessageItemColumns.NAME, item.getName());
		putValues(values, Sqls.MessageItemColumns.SNIPPET, item.getSnippet());
		putValues(values, Sqls.MessageItemColumns.URL, item.getUrl());
		putValues(values, Sqls.MessageItemColumns.OPTIONAL, item.getOptionalString());
		db.insert("favorite", null, values);

	}

	public void saveAddress() {

	}

	public boolean saveEvent(TrackEvent event) {
		if (event == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("dateTime", event.getDateTime());
		values.put("type", event.getType());
		values.put("status", event.getStatus());
		putValues(values, "eventName", event.getEventName());
		putValues(values, "detail", event.getDetail());
		putValues(values, "reserve", event.getReserve());

		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as saved.
		long id = db.insert("track_event", null, values);
		return id > 0;
	}

	/**
	 * 保存过期记录的数据库记录<br>
	 */
	public long saveExpiredRecord(String key, long expired) {
		// An empty key yields -1 and nothing is inserted, which matches the -1 that insert returns
		// on failure.
		if (Utils.isEmpty(key)) {
			return -1;
		}

		ContentValues value = new ContentValues();
		// keycode is the hashCode of the trimmed, lowercased key, which is the value
		// getExpiredTime queries on.
		value.put("keycode", key.trim().toLowerCase().hashCode());
		value.put("expired_time", expired);
		putValues(value, "msg", key);
		return db.insert("ghost_expired", null, value);
	}

	public boolean saveMenus(ArrayList<SearchMenu> menus) {
		if (menus == null) {
			return false;
		}
		try {
			// Clearing and re-inserting run in one transaction. If any step throws, endTransaction
			// runs without setTransactionSuccessful, so the old menus are restored and false is
			// returned.
			db.beginTransaction();
			clearMenus();
			for (SearchMenu menu : menus) {
				// Reserved group menus are dropped here, so they never come back from queryMenus.
				if(menu.getType() == SearchMenu.GROUP_RESERVED) {
					// menus of type -1 are not stored
					continue;
				}
				ContentValues values = new ContentValues();
				if (menu.getTitle() != null) {
					values.put("title", menu.getTitle());
				}
				if (menu.getImgUrl() != null) {
					values.put("imgurl", menu.getImgUrl());
				}
				values.put("type", menu.getType());
				values.put("active", menu.isActive()?0:-1);
				values.put("enable", menu.isEnable()?0:-1);
				values.put("menukey", menu.getMenuKey());
				db.insert("menus", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		// 菜单更新后，本地菜单+1
		SharedPreferences sp = SyviTo.getSharedPreferences();
		sp.edit()
			.putInt("MC_MENU_LOCAL", sp.getInt("MC_MENU_LOCAL", 0) + 1)
			.apply();
		return true;
	}

	public void saveMessage(Message message) {
		String selection = Sqls.MessageColumns.HASHCODE + "=? ";

		// Checks whether a group with this hashCode already exists, so only new groups get a group
		// row.
		Cursor cursor = db.query("message_group", Sqls.MessageColumns.PROJECTION, selection,
				new String[] { String.valueOf(message.hashCode()) }, null, null, null);
		Message temp = Message.bind(cursor);

		// The group insert and all item inserts commit together. An exception is only logged, and
		// the transaction then ends without being marked successful.
		db.beginTransaction();
		try {
			if (temp == null) {
				saveGroup(message);
			}

			if (!Utils.isEmpty(message.getItems())) {
				for (MsgItem item : message.getItems()) {
					// Items are tied to the group by the message's hashCode, which matches the key
					// written by saveGroup.
					saveMsgItem(item, message.hashCode());
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}

	public boolean updateEvent(TrackEvent event) {
		ContentValues values = new ContentValues();
		values.put("dateTime", event.getDateTime());
		values.put("type", event.getType());
		values.put("status", event.getStatus());
		putValues(values, "eventName", event.getEventName());
		putValues(values, "detail", event.getDetail());
		putValues(values, "reserve", event.getReserve());
		// Matches on the event's _id, so the event must come from queryEvent or have its id set.
		// Returns whether any row changed.
		long count = db.update("track_event", values, " _id=" + event.getId(), null);
		return count > 0;
	}

	public void updateMessage(Message message) {
		String selection = Sqls.MessageColumns.HASHCODE + "=? ";

		Cursor cursor = db.query("message_group", Sqls.MessageColumns.PROJECTION, selection,
				new String[] { String.valueOf(message.hashCode()) }, null, null, null);
		Message temp = Message.bind(cursor);

		// Only existing groups are updated. A message never saved is ignored here instead of being
		// inserted.
		if (temp == null)
			return;

		ContentValues values = new ContentValues();
		putValues(values, Sqls.MessageColumns.DISPLAY_KEYWORD, message.getDisplayKeywordValue());
		putValues(values, Sqls.MessageColumns.KEYWORD, message.getKeywordValue());
		putValues(values, Sqls.MessageColumns.LOCATION, message.getLocation());
		putValues(values, Sqls.MessageColumns.POSTAL_CODE, message.getPostalCode());
		putValues(values, Sqls.MessageColumns.SEARCH_TYPE, message.getSearchType());
		putValues(values, Sqls.MessageColumns.TEXT_BODY, message.getTextBody());

		// Updates by the stored row's _id rather than by hashCode. Null fields are left as they
		// were.
		db.update("message_group", values, Sqls.MessageColumns.ID + "=?",
				new String[] { String.valueOf(temp._id) });
	}
	
	/**
	 * 查询本地消息核心方案<br>
	 */
	public Message queryMessage(String text, int start) {
		
		// getQueryInfo turns the text into a group code, a flag for whether items are wanted and
		// an optional item code. A null result means nothing can be looked up.
		MCHelper.QueryInfo qi = MCHelper.getQueryInfo(text);

		if(qi == null) {
			return null;
		}

		String selection = Sqls.MessageColumns.HASHCODE + "=? ";

		Cursor cursor = db.query("message_group", Sqls.MessageColumns.PROJECTION, selection,
				new String[] { String.valueOf(qi.groupCode) }, null, null, " _id limit 10 offset " + start);
		Message message = Message.bind(cursor);
		if (message == null) {
			return null;
		}
		
		if (qi.hasSubItem) {
			
			String itemSelection;
			String[] selectionArgs;
			
			// A non-zero subCode selects one item by its own hashCode. Zero selects every item
			// stored under the group.
			if(qi.subCode != 0) {
				itemSelection = Sqls.MessageItemColumns.HASHCODE + "=? ";
				selectionArgs = new String[] { String.valueOf(qi.subCode)};
			} else {
				itemSelection = Sqls.MessageItemColumns.GROUP_CODE + "=? ";
				selectionArgs = new String[] { String.valueOf(qi.groupCode) };
			}
			
			Cursor itemCursor = db.query("message_item", Sqls.MessageItemColumns.PROJECTION, itemSelection, selectionArgs,
					null, null, null);
			ArrayList<MsgItem> items = MsgItem.bind(itemCursor, qi.subCode != 0);
			// When items were requested but none are found, the whole result is null, even though
			// the group row exists.
			if(Utils.isEmpty(items)) {
				return null;
			}
			
			message.setItems(items);
		}

		return message;

	}

}
