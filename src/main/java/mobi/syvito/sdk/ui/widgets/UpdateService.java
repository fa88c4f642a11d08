/*
 * A started service that kicks off the news loop and, through doTask, fetches a page of news items
 * and redraws every widget. On Android 8 and later, onStartCommand goes briefly into the
 * foreground, starts NewsComponent's loop and then leaves the foreground. The fetch path is
 * guarded by the static busying flag. It chooses between paging further into the current message
 * and a fresh search, stores up to ten items in NewsWidgets, then rebuilds each widget in full.
 */
package mobi.syvito.sdk.ui.widgets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.business.JsonParser;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.Message;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
    private static boolean busying = false;
    /**
     * String.hashCode is fixed by the language, so the id is the same in every process, and
     * onDestroy can cancel what createNotificationChannel posted.
     */
    private static final int NotifyId = "NewsWidget".hashCode();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Creates a channel with no sound, lights or vibration, then calls startForeground with a
     * loading notification. A service started with startForegroundService must make that call.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getString(R.string.news_widget_channel);
        String description = getString(R.string.news_widget_channel_desc);

        String channelId = "NewsWidget";
        NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(description);
        mChannel.enableLights(false);
        mChannel.setSound(null, null);
        mChannel.enableVibration(false);

        notificationManager.createNotificationChannel(mChannel);

        Notification notification = new Notification.Builder(this)
                .setContentTitle("News Widgets")
                .setContentText("Loading...")
                .setSmallIcon(R.drawable.ic_tip)
                .setChannelId(channelId)
                .build();
        startForeground(NotifyId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("UpdateService", "onStartCommand");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel();
        }

        NewsComponent.getInstance(getApplicationContext()).startTask();

        // The loop runs on its own thread, so the service leaves the foreground right after
        // startTask returns; passing true also removes the notification.
        stopForeground(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NotifyId);//取消弹窗
        }

        super.onDestroy();
    }

    private void updateWidgets(AppWidgetManager manager, int[] widgetIds) {
        for (int appWidgetId : widgetIds) {
            NewsWidgets.updateAppWidget(this, manager, appWidgetId);
        }
    }

    private void delayTask() {
    }

    /**
     * busying is tested and set under the class lock, so only one fetch runs at a time. With no
     * placed widgets the flag is cleared and nothing is fetched. The fetch itself runs on a new
     * thread.
     */
    private void handleIntent() {
        synchronized (UpdateService.class) {
            if (busying) {
                return;
            }
            busying = true;
        }
        Log.e("UpdateService", "准备数据");

        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        final int[] widgetIds = manager.getAppWidgetIds(new ComponentName(this, NewsWidgets.class));
        if (widgetIds == null || widgetIds.length < 1) { //没有小部件时不拉取数据
            busying = false;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                doTask(manager, widgetIds);
            }
        }).start();
    }

    private void doTask(AppWidgetManager manager, int[] widgetIds) {
        Log.e("UpdateService", "拉取数据");
        try {
            ArrayList<MsgItem> list;
            // Pages further only while offset is between 0 and 30 and items exist, using the first
            // item's forward message. Traced from offset -1: a search taking 10 items sets 9, then
            // pages load at 9, 19 and 29. The next offset, 39, is past 30, so a search runs again.
            if (NewsWidgets.offset >= 0 && NewsWidgets.items != null && !NewsWidgets.items.isEmpty()
                    && NewsWidgets.offset <= 30) {
                list = loadMore(NewsWidgets.items.get(0).getForwardMessage(), NewsWidgets.offset);
            } else {
                list = search();
            }

            if (list != null && list.size() > 0) {
                int count = Math.min(10, list.size());
                NewsWidgets.items = list.subList(0, count);
                NewsWidgets.offset += count;
            } else {
                // A failed or empty fetch sends the next call back to a fresh search.
                NewsWidgets.offset = -1;
            }
        } finally {
            busying = false;
            NewsWidgets.isLoading = false;
        }
        Log.e("UpdateService", "拉取数据完毕");

        // Widgets are redrawn even after a failure; if there are no items, they show the refresh
        // text.
        updateWidgets(manager, widgetIds);

        if (NewsWidgets.items == null || NewsWidgets.items.isEmpty()) {
            delayTask();
        }
    }

    /**
     * Reads the page from the local database first and asks the server for 10 items only when the
     * database has none. A successful server page is saved before its items are returned. Returns
     * null on failure.
     */
    private ArrayList<MsgItem> loadMore(String forward, int offset) {
        try {
            Message msg = DBO.getInstance().queryMessage(forward, offset);
            if(msg != null && msg.getItems() != null){
                return msg.getItems();
            }else {
                MCResponse http_response = loadMore(forward, offset, 10);
                if(http_response != null && http_response.isOK()){
                    DBO.getInstance().saveMessage(http_response.getMsg());
                    return http_response.getMsg().getItems();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private ArrayList<MsgItem> search(){
        ApiType api = MCHelper.getApiType("news:");
        try{
            MCResponse response = api.getCache("news:", api.getExtraJson());
            if (response == null) {
                response = api.search("news:", api.getExtraJson());
            }

            if(response.isOK()){
                return response.getMsg().getItems();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A nonzero retCode becomes a response with code -1 and the server's error text; otherwise the
     * data object is parsed into a message.
     */
    private MCResponse parserHttpResponse(String keyWords, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int retCode = jsonObject.getInt("retCode");
        if (retCode != 0) {
            return new MCResponse(keyWords, -1,
                    jsonObject.getString("error"));
        } else {
            Message msg = JsonParser.parserMessage(jsonObject.getJSONObject("data"));
            return new MCResponse(keyWords, msg);
        }
    }

    private MCResponse loadMore(String forward, int offset, int size){
        MCResponse http_response;
        try {
            Response response = Apis.getInstance().loadMore(forward, offset, size);
            // A non-200 status becomes a response with code -2 and the HTTP message. Any exception
            // becomes code 1 with an empty keyword, so this method always returns a response.
            if (response.getResponseCode() != 200) {
                response.close();
                http_response = new MCResponse(forward, -2, response.getMessage());
            } else {
                String result = response.body();
                http_response = parserHttpResponse(forward, result);
            }

        }catch (Exception e){
            e.printStackTrace();
            http_response = new MCResponse("", 1, e.getMessage());
        }

        return http_response;
    }
}
