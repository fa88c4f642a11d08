/*
 * Runs SDK network work on the IntentService worker thread, one intent at a time, started through
 * the static active, getSearchMenu and track methods. Track events are first saved to the database
 * and then every queued event is uploaded; a user id is obtained through the active request before
 * uploading when none is set. Each upload pass also asks for the remote search menus, which are
 * throttled to one request per 15 minutes through the static lastRequestMenuTime. New menus are
 * stored, their body hash is kept in shared preferences, and a local broadcast announces the
 * change.
 */
package mobi.syvito.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.NetworkReceiver;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.entity.TrackEvent;
import mobi.syvito.sdk.http.Response;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BackgroundService extends IntentService {
    private static final String ACTION_ACTIVE = "mobi.syvito.action.ACTIVE";
    private static final String ACTION_UPLOAD_TRACK = "mobi.syvito.action.UPLOAD_TRACK";
    private static final String ACTION_GET_SEARCH_MENUS = "mobi.syvito.action.GET_SEARCH_MENUS";

    /**
     * Key under which a parcelable TrackEvent travels from track(Context, TrackEvent) to
     * handleActionTrack.
     */
    private static final String EXTRA_EVENT = "mobi.syvito.extra.LogEvent";

    /**
     * Start time of the last menu request, shared by the static callers and the worker thread;
     * zero until the first request, so the first check is not throttled.
     */
    private static long lastRequestMenuTime;

    public BackgroundService() {
        super("SyviToBackgroundService");
    }

    /**
     * Any failure from startService is printed and swallowed, so callers never see an exception.
     */
    public static void active(Context context) {
        try {
            Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction(ACTION_ACTIVE);
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The throttle and network checks run on the caller's thread before any intent is sent, so
     * skipped requests never start the service.
     */
    public static void getSearchMenu(Context context) {
        if (unnecessary()) {
            return;
        }

        try {
            if (NetworkReceiver.isAvailable()) {
                Intent intent = new Intent(context, BackgroundService.class);
                intent.setAction(ACTION_GET_SEARCH_MENUS);
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET_SEARCH_MENUS.equals(action)) {
                handleActionMenu();
            } else if (ACTION_UPLOAD_TRACK.equals(action)) {
                handleActionTrack(intent);
            } else if (ACTION_ACTIVE.equals(action)) {
                active();
                // stored events go up only as handleActionTrack sends them
                if (SyviTo.getConfiguration().trackAble() && NetworkReceiver.isAvailable()) {
                    uploadEvents();
                }
            }
        }
    }

    private void handleActionTrack(Intent intent) {
        TrackEvent event = intent.getParcelableExtra(EXTRA_EVENT);
        if (event != null) {
            // Saving before the network check keeps the event queued for a later pass when
            // offline.
            DBO.getInstance().saveEvent(event);
        }

        if (SyviTo.getConfiguration().trackAble() && NetworkReceiver.isAvailable()) {
            // An empty user id triggers registration first; if that fails, the upload still runs
            // with the empty id.
            if (Utils.isEmpty(SyviTo.getUserId())) {
                active();
            }

            uploadEvents();
        }
    }

    private void handleActionMenu() {
        Log.d("AdMob", "handleActionMenu");
        // Checked again on the worker thread, since several queued intents may pass the
        // caller-side check before any of them runs.
        if (unnecessary()) {
            Log.d("AdMob", "unnecessary");
            return;
        }

        // Set before the request so that a failed or erroring call also blocks retries for 15
        // minutes.
        lastRequestMenuTime = System.currentTimeMillis();

        try {
            Response response = Apis.getInstance().queryMenuSetting();
            // body() is null when reading it failed
            if (response.getResponseCode() == 200 && response.body() != null) {
                String body = response.body();
                int hash = body.hashCode();
                // Skip when the remote menu settings have not changed since the last save
                if (hash == SyviTo.getSharedPreferences().getInt("MC_MENU_REMOTE", -1)) {
                    return;
                }

                // The new hash is stored and the broadcast is sent even when parsing yields no
                // menus.
                ArrayList<SearchMenu> menus = JsonParser.parserSearchMenu(body);
                if (menus != null && menus.size() > 0) {
                    DBO.getInstance().saveMenus(menus);
                    // Restarts the 15-minute window from the moment the menus were saved.
                    lastRequestMenuTime = System.currentTimeMillis();
                }

                SyviTo.getSharedPreferences().edit().putInt("MC_MENU_REMOTE", hash).apply();

                Intent intent = new Intent("syvito-menu-changed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                Log.d("AdMob", "error=" + response.getResponseCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void track(Context context, TrackEvent event) {
        if (!SyviTo.getConfiguration().trackAble()) {
            return;
        }

        try {
            Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction(ACTION_UPLOAD_TRACK);
            if (event != null) {
                intent.putExtra(EXTRA_EVENT, event);
            }
            context.startService(intent);

        } catch (Exception ignored) {
        }
    }

    /**
     * True when remote menus are disabled or under 900000 ms (15 × 60 × 1000) have passed; for
     * example, a call 600000 ms after the last request is skipped.
     */
    private static boolean unnecessary() {
        return !SyviTo.getConfiguration().remoteMenu()
                || (System.currentTimeMillis() - lastRequestMenuTime) < 15 * 60 * 1000;
    }

    /**
     * Uploading always tries a menu refresh as well, which the 15-minute throttle may skip.
     */
    private void uploadEvents() {
        uploadEvents(DBO.getInstance().queryEvent());
        handleActionMenu();
    }

    private void uploadEvents(ArrayList<TrackEvent> events) {
        // Each event is sent on its own; a status of -1 marks a sent event, and each failure adds
        // one, so a status of 2 becomes 3.
        if (events != null && events.size() >= 1) {
            for (TrackEvent event : events) {
                boolean success = track(event);
                if (success) {
                    event.setStatus(-1);
                } else {
                    event.setStatus(event.getStatus() + 1);
                }

                Log.d("AdMob", "update " + DBO.getInstance().updateEvent(event));
            }

            DBO.getInstance().clearEvent();
        }
    }

    /**
     * Does nothing once a user id exists, so repeated calls make no extra requests.
     */
    private void active() {
        if (!Utils.isEmpty(SyviTo.getUserId())) {
            return;
        }

        String deviceId = MCHelper.getDeviceId(this);
        if (deviceId == null) {
            return;
        }

        Response response = null;
        try {
            response = Apis.getInstance().active(deviceId);
            if (response.getResponseCode() == 200 && response.body() != null) {
                // A missing retCode, data, userId or score throws JSONException, which is caught
                // below and leaves the user id unset.
                JSONObject object = new JSONObject(response.body());
                int retCode = object.getInt("retCode");
                if (retCode == 0) {
                    JSONObject data = object.getJSONObject("data");

                    String userId = data.getString("userId");
                    int score = data.getInt("score");

                    if (userId == null) {
                        Log.d("TRACK", "active getUserId failed!");
                        return;
                    }

                    SyviTo.setUserId(userId);
                    SyviTo.setScore(score);
                }
            } else {
                Log.d("TRACK", "active code=" + response.getResponseCode());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the response on every path, including the early return.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns true only for HTTP 200 with a body whose retCode is 0; the numeric data field then
     * becomes the new score. Any IO or JSON error yields false.
     */
    private boolean track(TrackEvent event) {
        Response response = null;
        try {
            response = Apis.getInstance().track(SyviTo.getUserId(), event);
            if (response.getResponseCode() == 200 && response.body() != null) {
                String body = response.body();
                JSONObject object = new JSONObject(body);
                int retCode = object.getInt("retCode");
                if (retCode == 0) {
                    SyviTo.setScore(object.getInt("data"));
                    return true;
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return false;
    }
}
