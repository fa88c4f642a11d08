/*
 * Runs one background loop that keeps the news widgets moving. Every 15 seconds it makes sure up
 * to ten news items are loaded, then either rebuilds each placed widget's pages or flips each one
 * to its next page. startTask starts the loop once. The static index counts ticks since the last
 * rebuild, and reset sets it to zero so the next tick rebuilds. Each tick publishes the items in
 * NewsWidgets.items and sends a change broadcast.
 */
package mobi.syvito.sdk.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.business.ApiType;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.util.ImageUtils;

public class NewsComponent implements Runnable{
    private static NewsComponent mInstance;
    /**
     * Shared with startTask. It goes false only when the loop catches an exception, such as an
     * interrupt during the sleep, and after that startTask can start a new thread.
     */
    private static boolean running = false;
    /**
     * Ticks since the last rebuild, shared by all widgets. Zero means the next tick rebuilds the
     * pages; any other value means a flip.
     */
    private static int index = 0;
    private Context context;
    /**
     * Holds the items from the last successful fetch. A failed fetch leaves the previous list in
     * place.
     */
    private List<MsgItem> items;

    private NewsComponent(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        while (running){
            try {
                doTask();
                Thread.sleep(1000 * 15); //每15秒滚动一下
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
            }
        }
    }

    private void doTask(){
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewsWidgets.class));

            // With no placed widgets the tick returns before index is counted, so nothing is
            // fetched or shown.
            if (widgetIds == null || widgetIds.length < 1) {
                return;
            }

            // A refetch happens when nothing is loaded or after 30 ticks per item. With 10 items,
            // index 300 means 30 full cycles through the pages, about 75 minutes at 15 seconds a
            // tick. While the list stays null or empty, the fetch is retried every tick.
            if (items == null || items.isEmpty() || index >= items.size() * 30) {
                index = 0;
                List<MsgItem> list = search();
                if (list != null && list.size() > 0) {
                    list = list.subList(0, Math.min(10, list.size()));
                    items = list;
                }
            }

            for (int appWidgetId : widgetIds) {
                if (index < 1) { //首次启动需要刷新内容
                    updateAppWidget(items, context, appWidgetManager, appWidgetId);
                    Log.d("News", "update");
                }else {
                    swipe(context, appWidgetManager, appWidgetId);
                    Log.d("News", "swipe");
                }
            }

            NewsWidgets.items = items; // NewsStatusProvider answers from the items shown

            index++;
            sendBroadCast();

        } catch (Exception e) {
        }
    }

    /**
     * Each page's image loads on its own thread, and the latch makes this method wait for all of
     * them. That way the one update sent carries every bitmap or the broken-image placeholder. A
     * null or empty list returns at once and leaves the widget as it was.
     */
    private void updateAppWidget(final List<MsgItem> items, final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        if(items == null || items.isEmpty()){
            return;
        }

        try {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widgets);
            views.setViewVisibility(R.id.viewFlipper, View.VISIBLE);
            views.setViewVisibility(R.id.loadingView, View.GONE);

            final CountDownLatch countDownLatch = new CountDownLatch(items.size());
            views.removeAllViews(R.id.viewFlipper);
            for (final MsgItem item : items) {
                final RemoteViews  subView = new RemoteViews(context.getPackageName(), R.layout.news_widgets_content);
                subView.setTextViewText(R.id.tvTitle, item.getName());
                subView.setTextViewText(R.id.tvContent, item.getContent());
                Intent clickIntent =  new Intent(Intent.ACTION_VIEW,Uri.parse(item.getUrl()));
                // Every item uses request code 0, but each item's URI differs, so each gets its
                // own PendingIntent. FLAG_UPDATE_CURRENT keeps an earlier one for the same URI
                // (another widget's page) working.
                PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                subView.setOnClickPendingIntent(R.id.itemContentView,clickPI);

                views.addView(R.id.viewFlipper, subView);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = ImageUtils.loadImageSync(item.getImageUrl());
                            if(bitmap != null) {
                                subView.setImageViewBitmap(R.id.image, bitmap);
                            }else {
                                subView.setImageViewResource(R.id.image, R.drawable.mc_broken_img);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            try {
                                // Kept in finally so a failed load still releases the wait; the
                                // latch holds one count per item.
                                countDownLatch.countDown();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }


            try {
                countDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getAppWidgetInfo gives null once the widget is removed, so ids that are gone get
                // no update.
                AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
                if(provider != null){
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }else {
                    Log.e("UpdateService", "NewsWidget已移除, 忽略更新");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Log.e("UpdateService", "更新完毕");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBroadCast() {
        Intent intent = new Intent("dailyboard.intent.action.NEWS_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * This RemoteViews carries only the showNext action, so it goes as a partial update: the
     * pages themselves come from the last full rebuild, which the host keeps.
     */
    private void swipe(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widgets);
            views.showNext(R.id.viewFlipper);
            AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (provider != null) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            } else {
                Log.e("UpdateService", "NewsWidget已移除, 忽略更新");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached response when there is one and asks the network only otherwise. Returns the
     * items of an OK response, and null when the response is not OK or any step throws.
     */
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
     * Keeps the first caller's application context; later calls ignore their argument.
     */
    public static NewsComponent getInstance(Context context){
        if(mInstance == null){
            synchronized (NewsComponent.class){
                if(mInstance == null){
                    mInstance = new NewsComponent(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * running is checked and set under the lock, so only one loop thread runs at a time.
     */
    public final synchronized void startTask(){
        if(!running){
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * With a nonempty list, index 0 skips the fetch condition, so the next tick rebuilds the pages
     * from the current items without refetching.
     */
    public final void reset(){
        synchronized (NewsComponent.class){
            index = 0;
        }
    }
}
