/*
 * Builds analytics records for search, share, ghost, detail-page and ad interactions, and carries
 * them between Android components as a Parcelable. Each static factory sets an event name from the
 * constants, a numeric type code, the current time in milliseconds and a detail string, usually
 * JSON text holding the user id from SyviTo.getUserId plus keys for that event. Eight factories
 * look the type code up through getType and the other eight write a fixed code. Many factories
 * catch failures and return null, so callers must check the result. trackEvent hands a name-only
 * event straight to BackgroundService.track.
 */
package mobi.syvito.sdk.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.service.BackgroundService;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent implements Parcelable{

	public static final String EVENT_NEW_SEARCH = "EVENT_NEW_SEARCH";
	public static final String EVENT_GHOST_TEXT = "EVENT_GHOST_TEXT";
	public static final String EVENT_GHOST_IMAGE = "EVENT_GHOST_IMAGE";
	public static final String EVENT_GHOST_VIDEO = "EVENT_GHOST_VIDEO";
	public static final String EVENT_GHOST_AUDIO = "EVENT_GHOST_AUDIO";
	public static final String EVENT_FORWARD_MSG = "EVENT_FORWARD_MESSAGE";
	/**
	 * The string sent for this constant is "EVENT_OPEN_URL", not the constant's name, and getType
	 * maps it to 9.
	 */
	public static final String EVENT_VIEW_DETAIL = "EVENT_OPEN_URL";

	/**
	 * detail page was opened
	 */
	public static final String EVENT_OPEN_DETAIL_PAGE = "EVENT_OPEN_DETAIL_PAGE";
	/**
	 * more page was opened
	 */
	public static final String EVENT_OPEN_MORE_PAGE = "EVENT_OPEN_MORE_PAGE";
	/**
	 * user loaded more results
	 */
	public static final String EVENT_LOAD_MORE = "EVENT_LOAD_MORE";
	/**
	 * user clicked a menu item
	 */
	public static final String EVENT_CLICK_SEARCH_MENU = "EVENT_MENU_CLICKED";
	/**
	 * ads was clicked by facebook
	 */
	public static final String EVENT_CLICK_AD_FACEBOOK = "EVENT_AD_CLICKED_FB";
	/**
	 * ads was clicked by mopub
	 */
	public static final String EVENT_CLICK_AD_MOPUB = "EVENT_AD_CLICKED_MOPUB";
	/**
	 * ads was clicked by google
	 */
	public static final String EVENT_CLICK_AD_GOOGLE = "EVENT_AD_CLICKED_GOOGLE";
	/**
	 * ads was shown by facebook
	 */
	public static final String EVENT_SHOW_ADS_FB = "EVENT_AD_LOADED_FB";
	/**
	 * ads was shown by mopub
	 */
	public static final String EVENT_SHOW_ADS_MOPUB = "EVENT_AD_LOADED_MOPUB";
	/**
	 * ads was shown by google
	 */
	public static final String EVENT_SHOW_ADS_GOOGLE = "EVENT_AD_LOADED_GOOGLE";
	/**
	 * user shared by swiping
	 */
	public static final String EVENT_SHARE_SWIPE = "EVENT_SHARE_SWIPE";
	/**
	 * user shared by long click
	 */
	public static final String EVENT_SHARE_LONG_CLICK = "EVENT_SHARE_LONG_CLICK";
	/**
	 * user clicked the share button
	 */
	public static final String EVENT_SHARE_CLICK_SHARE_BTN = "EVENT_SHARE_CLICK_SHARE_BTN";
	/**
	 * time the user spent in detail page
	 */
	public static final String EVENT_SPENT_DETAIL = "EVENT_SPENT_DETAIL";
	public static final String EVENT_SPENT_MORE = "EVENT_SPENT_MORE";

	public static final String EVENT_SHOW_DETAIL_PAGE = "EVENT_SHOW_DETAIL_PAGE";
	
	public static final String EVENT_MC_SETTING_CLICK = "EVENT_MC_SETTING_CLICK";

	public static final String EVENT_FAV_BTN_CLICK = "EVENT_FAV_BTN_CLICK";
    
	/**
	 * No factory sets id or status, so both stay 0 unless a caller uses the setters or the object
	 * comes from a Parcel.
	 */
	private int id;
	/**
	 * Wall-clock milliseconds from System.currentTimeMillis, set by every factory at creation.
	 */
	private long dateTime;
	private int status;
	private String eventName;
	/**
	 * Usually JSON text, but createSpentEvent stores a bare number and createTrackEvent leaves it
	 * null when the map is null or empty.
	 */
	private String detail;
	/**
	 * Starts as the literal "reserve" on every new instance; only setReserve or a Parcel replaces
	 * it.
	 */
	private String reserve = "reserve";
	/**
	 * Either looked up through getType or fixed by the factory; -1 means getType did not recognise
	 * the name.
	 */
	private int type;

	public TrackEvent() {
	}

	/**
	 * isMopub picks both the name and the "type" key: true gives EVENT_AD_CLICKED_MOPUB with
	 * "mopub", false gives EVENT_AD_CLICKED_FB with "facebook". For a user "u1" on page "home"
	 * with isMopub true, detail is {"userId":"u1","page":"home","type":"mopub"}.
	 */
	public static TrackEvent createAdClickEvent(boolean isMopub, String page) {
		try {
			String eventName = isMopub ? EVENT_CLICK_AD_MOPUB : EVENT_CLICK_AD_FACEBOOK;
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(eventName);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if(null != page){
				detail.put("page", page);
			}
			detail.put("type", isMopub ? "mopub":"facebook");
			// The code is fixed at 11 and is not looked up through getType, which would give 18
			// for mopub or 21 for facebook.
			trackEvent.setType(11);

			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a JSON failure, yields null rather than a partial event.
			return null;
		}
	}

	public static TrackEvent createAdShowEvent(boolean isMopub, String page) {
		try {
			String eventName = isMopub ? EVENT_SHOW_ADS_MOPUB : EVENT_SHOW_ADS_FB;
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(eventName);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if(null != page){
				detail.put("page", page);
			}
			detail.put("type", isMopub ? "mopub":"facebook");
			// Fixed code 8 for both networks, whereas getType maps these names to 16 (mopub) and
			// 20 (facebook).
			trackEvent.setType(8);
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null msgItem throws inside the try, is caught, and the method returns null.
	 */
	public static TrackEvent createDetailEvent(MsgItem msgItem) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_VIEW_DETAIL);
			JSONObject detail = new JSONObject();
			detail.put("message", msgItem.getForwardMessage());
			detail.put("api", msgItem.getApiSource());
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			trackEvent.setType(getType(EVENT_VIEW_DETAIL));
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the same detail keys as createDetailEvent; only the name differs, and getType maps it
	 * to 3, the same code as a new search.
	 */
	public static TrackEvent createForwardEvent(MsgItem msgItem) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_FORWARD_MSG);
			JSONObject detail = new JSONObject();
			detail.put("message", msgItem.getForwardMessage());
			detail.put("api", msgItem.getApiSource());
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			trackEvent.setType(getType(EVENT_FORWARD_MSG));
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks run in order, so a ghostType containing both "image" and "video" becomes
	 * EVENT_GHOST_IMAGE; anything matching none stays EVENT_GHOST_TEXT. Only JSONException is
	 * caught, so a null ghostType throws a NullPointerException to the caller.
	 */
	public static TrackEvent createGhostEvent(String ghostType) {
		try {
			String eventName = EVENT_GHOST_TEXT;
			if (ghostType.contains("image")) {
				eventName = EVENT_GHOST_IMAGE;
			} else if (ghostType.contains("audio")) {
				eventName = EVENT_GHOST_AUDIO;
			} else if (ghostType.contains("video")) {
				eventName = EVENT_GHOST_VIDEO;
			}
			TrackEvent event = new TrackEvent();
			event.setEventName(eventName);

			JSONObject detail = new JSONObject();

			// Unlike the other factories this puts the user id without a null check; org.json
			// drops a key whose value is null, so detail becomes "{}" when there is no user.
			detail.put("userId", SyviTo.getUserId());

			event.setType(getType(eventName));
			event.setDateTime(System.currentTimeMillis());
			event.setDetail(detail.toString());
			return event;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same shape as createAdClickEvent with "type" fixed to "google"; the code stays 11 although
	 * getType maps this name to 19.
	 */
	public static TrackEvent createGoogleAdClickEvent(String page) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_CLICK_AD_GOOGLE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if(null != page){
				detail.put("page", page);
			}
			detail.put("type", "google");
			trackEvent.setType(11);

			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses fixed code 8, shared with the other ad-show events, while getType gives 17 for this
	 * name.
	 */
	public static TrackEvent createGoogleAdShowEvent(String page) {
		try{
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_SHOW_ADS_GOOGLE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if(null != page){
				detail.put("page", page);
			}
			detail.put("type", "google");
			trackEvent.setType(8);
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * searchType is added only when Utils.isEmpty reports it is not empty; the fixed code 15
	 * matches what getType returns for this name.
	 */
	public static TrackEvent createLoadMoreEvent(String searchType) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_LOAD_MORE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if (!Utils.isEmpty(searchType)) {
				detail.put("searchType", searchType);
			}
			trackEvent.setType(15);

			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fixed code 12 agrees with getType's mapping for EVENT_MENU_CLICKED.
	 */
	public static TrackEvent createMenuClickEvent(String searchType) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_CLICK_SEARCH_MENU);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if (!Utils.isEmpty(searchType)) {
				detail.put("searchType", searchType);
			}
			trackEvent.setType(12);

			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Here the optional value is stored under "api" instead of "searchType"; fixed code 13 matches
	 * getType.
	 */
	public static TrackEvent createOpenDetailEvent(String api) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_OPEN_DETAIL_PAGE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if (!Utils.isEmpty(api)) {
				detail.put("api", api);
			}
			trackEvent.setType(13);

			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fixed code 14 matches getType's entry for EVENT_OPEN_MORE_PAGE.
	 */
	public static TrackEvent createOpenMoreEvent(String searchType) {
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_OPEN_MORE_PAGE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			if (!Utils.isEmpty(searchType)) {
				detail.put("searchType", searchType);
			}
			trackEvent.setType(14);
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static TrackEvent createSearchEvent(String message) {
		try {
			// The message must hold a colon: the prefix before the first colon becomes searchType
			// and the rest the keyword, so "web:a:b" gives "web" and "a:b". With no colon indexOf
			// returns -1, substring throws, and the method returns null; a null message does the
			// same.
			String type = message.substring(0, message.indexOf(":"));
			String keyword = message.substring(message.indexOf(":") + 1);
			JSONObject detail = new JSONObject();
			detail.put("message", message);
			detail.put("keyword", keyword);
			detail.put("searchType", type);
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			TrackEvent event = new TrackEvent();
			// The ghost test ignores case, so "Ghost:cat" becomes EVENT_GHOST_TEXT with code 4,
			// while searchType keeps "Ghost"; any other prefix gives EVENT_NEW_SEARCH with code 3.
			if (message.toLowerCase().startsWith("ghost:")) {
				event.setEventName(EVENT_GHOST_TEXT);
			} else {
				event.setEventName(EVENT_NEW_SEARCH);
			}
			event.setType(getType(event.getEventName()));
			event.setDateTime(System.currentTimeMillis());
			event.setDetail(detail.toString());
			return event;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * shareaction 0 or any negative value means a swipe (code 22), exactly 1 means the share
	 * button (24), and 2 or more means a long click (23).
	 */
	public static TrackEvent createShareEvent(int shareaction, MsgItem msgItem) {
		String eventName;
		if (shareaction < 1) {
			eventName = EVENT_SHARE_SWIPE;
		} else if (shareaction == 1) {
			eventName = EVENT_SHARE_CLICK_SHARE_BTN;
		} else {
			eventName = EVENT_SHARE_LONG_CLICK;
		}

		TrackEvent trackEvent = new TrackEvent();
		trackEvent.setEventName(eventName);

		JSONObject detailObject = new JSONObject();
		// Unlike most factories this never returns null: if msgItem is null or JSON fails, the
		// event is still returned with a null detail.
		try {
			detailObject.put("message", msgItem.getForwardMessage());
			detailObject.put("api", msgItem.getApiSource());
			String userId = SyviTo.getUserId();
			if(null != userId){
				detailObject.put("userId", userId);
			}
			trackEvent.setDetail(detailObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		trackEvent.setType(getType(eventName));
		trackEvent.setDateTime(System.currentTimeMillis());
		return trackEvent;
	}
	
	/**
	 * Only the user id goes into detail; getType maps this name to 27.
	 */
	public static TrackEvent createShowCardEvent(){
		try {
			TrackEvent trackEvent = new TrackEvent();
			trackEvent.setEventName(EVENT_SHOW_DETAIL_PAGE);
			JSONObject detail = new JSONObject();
			String userId = SyviTo.getUserId();
			if(userId != null){
				detail.put("userId", userId);
			}
			trackEvent.setType(getType(EVENT_SHOW_DETAIL_PAGE));
			trackEvent.setDateTime(System.currentTimeMillis());
			trackEvent.setDetail(detail.toString());
			return trackEvent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * cardType is lowercased before the "more" test, so "MoreCard" gives EVENT_SPENT_MORE (26) and
	 * anything else EVENT_SPENT_DETAIL (25). A null cardType throws, since nothing here is caught.
	 */
	public static TrackEvent createSpentEvent(String cardType, long spentTime) {
		String eventName = EVENT_SPENT_DETAIL;
		if (cardType.toLowerCase().contains("more")) {
			eventName = EVENT_SPENT_MORE;
		}
		TrackEvent trackEvent = new TrackEvent();
		trackEvent.setEventName(eventName);
		trackEvent.setType(getType(eventName));
		trackEvent.setDateTime(System.currentTimeMillis());
		// Detail is the raw duration as text, for example "1500", not JSON.
		trackEvent.setDetail(String.valueOf(spentTime));
		return trackEvent;
	}

	/**
	 * Name, code and time are set before the map is read, so a failure while filling the JSON
	 * still returns an event, just with a null detail. A null eventName makes getType throw before
	 * any of that.
	 */
	public static TrackEvent createTrackEvent(String eventName, HashMap<String, Object> map) {
		TrackEvent event = new TrackEvent();
		event.setEventName(eventName);
		event.setType(getType(eventName));
		event.setDateTime(System.currentTimeMillis());
		if(map != null && map.size() > 0){
			try{
				JSONObject detail = new JSONObject();
				Iterator iterator = map.keySet().iterator();
				while (iterator.hasNext()){
					// Every key must be a String or this cast throws; the catch below then leaves
					// detail unset.
					String key = (String) iterator.next();
					Object value = map.get(key);
					detail.put(key, value);
				}
				event.setDetail(detail.toString());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return event;
	}

	/**
	 * A switch on a String throws NullPointerException for a null name; any name not listed keeps
	 * the default -1.
	 */
	private static int getType(String eventName) {
		int type = -1;
		switch (eventName) {
			case EVENT_SHARE_SWIPE:
				type = 22;
				break;
			case EVENT_NEW_SEARCH:
			// Fall-through gives new searches and forwarded messages the same code 3.
			case EVENT_FORWARD_MSG:
				type = 3;
				break;
			case EVENT_OPEN_DETAIL_PAGE:
				type = 13;
				break;
			case EVENT_OPEN_MORE_PAGE:
				type = 14;
				break;
			case EVENT_LOAD_MORE:
				type = 15;
				break;
			case EVENT_CLICK_SEARCH_MENU:
				type = 12;
				break;
			case EVENT_SHOW_ADS_FB:
				type = 20;
				break;
			case EVENT_SHOW_ADS_MOPUB:
				type = 16;
				break;
			case EVENT_SHOW_ADS_GOOGLE:
				type = 17;
				break;
			case EVENT_CLICK_AD_MOPUB:
				type = 18;
				break;
			case EVENT_CLICK_AD_GOOGLE:
				type = 19;
				break;
			case EVENT_CLICK_AD_FACEBOOK:
				type = 21;
				break;
			case EVENT_SHARE_LONG_CLICK:
				type = 23;
				break;
			case EVENT_SHARE_CLICK_SHARE_BTN:
				type = 24;
				break;
			case EVENT_GHOST_TEXT:
				type = 4;
				break;
			case EVENT_GHOST_IMAGE:
				type = 5;
				break;
			case EVENT_GHOST_VIDEO:
				type = 6;
				break;
			case EVENT_GHOST_AUDIO:
				type = 7;
				break;
			case EVENT_VIEW_DETAIL:
				type = 9;
				break;
			case EVENT_SHOW_DETAIL_PAGE:
				type = 27;
				break;
			case EVENT_SPENT_DETAIL:
				type = 25;
				break;
			case EVENT_SPENT_MORE:
				type = 26;
				break;
			case EVENT_MC_SETTING_CLICK:
				type = 28;
				break;
			case EVENT_FAV_BTN_CLICK:
				type = 29;
				break;
		}
		return type;
	}
	
	/**
	 * Sends an event with no detail, since createTrackEvent receives a null map.
	 */
	public static void trackEvent(Context context, String eventName) {
		BackgroundService.track(context, createTrackEvent(eventName, null));
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getDetail() {
		return detail;
	}

	public String getEventName() {
		return eventName;
	}

	public int getId() {
		return id;
	}

	public String getReserve() {
		return reserve;
	}

	public int getStatus() {
		return status;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeLong(dateTime);
		parcel.writeInt(status);
		parcel.writeString(eventName);
		parcel.writeString(detail);
		parcel.writeString(reserve);
		parcel.writeInt(type);
	}

	/**
	 * Android uses this creator to rebuild instances and arrays when unparcelling; it delegates to
	 * the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<TrackEvent> CREATOR = new Parcelable.Creator<TrackEvent>() {
		@Override
		public TrackEvent createFromParcel(Parcel parcel) {
			return new TrackEvent(parcel);
		}

		@Override
		public TrackEvent[] newArray(int size) {
			return new TrackEvent[size];
		}
	};

	/**
	 * Reads the seven fields in the order writeToParcel wrote them, overwriting the "reserve"
	 * default with whatever was stored.
	 */
	protected TrackEvent(Parcel parcel) {
		id = parcel.readInt();
		dateTime = parcel.readLong();
		status = parcel.readInt();
		eventName = parcel.readString();
		detail = parcel.readString();
		reserve = parcel.readString();
		type = parcel.readInt();
	}
}
