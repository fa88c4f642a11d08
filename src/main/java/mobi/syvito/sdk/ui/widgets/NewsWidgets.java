/*
 * Holds the widget provider and the static state the widget code shares. onUpdate resets the news
 * loop's tick count and starts UpdateService. NewsComponent and UpdateService write items, offset
 * and isLoading, and the drawing code here reads them. updateAppWidget draws one widget in full
 * and waits for each item's image to download. simpleUpdate draws the same layout using only
 * cached images, and swipe just flips to the next page.
 */
package mobi.syvito.sdk.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.entity.MsgItem;
import mobi.syvito.sdk.util.ImageUtils;

public class NewsWidgets extends AppWidgetProvider {

    /**
     * The items currently shown, up to ten. NewsComponent and UpdateService.doTask replace the
     * list, and NewsStatusProvider reports on it.
     */
    public static List<MsgItem> items;
    /**
     * Paging position used by UpdateService.doTask. -1 means start with a fresh search, and each
     * successful fetch adds the number of items it took.
     */
    public static int offset = -1;
    /**
     * While true, the widget shows only its loading view; UpdateService.doTask sets it false when
     * a fetch ends.
     */
    public static boolean isLoading = false;

    public static void swipe(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            Log.e("Swipe", "showNext");
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widgets);
            views.showNext(R.id.viewFlipper);
            AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (provider != null) {
                // Only the flip: a partial update keeps the pages the widget already has.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            } else {
                Log.e("UpdateService", "NewsWidget已移除, 忽略更新");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Zeroing the tick count makes the loop's next tick rebuild every widget from the current
        // items.
        NewsComponent.getInstance(context).reset(); //重置索引

        Intent intent = new Intent(context, UpdateService.class);
        // From Android 8, a background app must use startForegroundService, and the service must
        // then call startForeground. UpdateService does that in createNotificationChannel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Blocks the caller until every item's image thread is done, so the single update sent has all
     * bitmaps or placeholders. UpdateService calls it for each widget id after a fetch.
     */
    static void updateAppWidget(Context context, final AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        try {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widgets);

            // Tapping the loading view or the refresh text opens NewsAppWidgetConfigActivity,
            // which starts UpdateService again. FLAG_ONE_SHOT lets this PendingIntent be sent only
            // once.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, NewsAppWidgetConfigActivity.class), PendingIntent.FLAG_ONE_SHOT);
            views.setOnClickPendingIntent(R.id.loadingView, configPendingIntent);
            views.setOnClickPendingIntent(R.id.tvRefresh, configPendingIntent);

            // There are three states. While loading, only the loading view shows. With no items
            // and no load in progress, only the refresh text shows, to start a load again.
            // Otherwise the flipper shows the items.
            if(isLoading || items == null || items.isEmpty()){
                views.setViewVisibility(R.id.viewFlipper, View.GONE);
                views.setViewVisibility(R.id.tvRefresh, isLoading ? View.GONE : View.VISIBLE);
                if(isLoading) {
                    views.setViewVisibility(R.id.loadingView, View.VISIBLE);
                }else {
                    views.setViewVisibility(R.id.loadingView, View.GONE);
                }
            }else {
                views.setViewVisibility(R.id.viewFlipper, View.VISIBLE);
                views.setViewVisibility(R.id.loadingView, View.GONE);
                // One count per item; each item's thread counts down once.
                final CountDownLatch countDownLatch = new CountDownLatch(items.size());
                // Cleared first so the new pages replace the ones the host already has instead of
                // being added to them.
                views.removeAllViews(R.id.viewFlipper);
                Log.e("UpdateService", "开始下载图片");
                for (final MsgItem item : items) {
                    final RemoteViews subView = new RemoteViews(context.getPackageName(), R.layout.news_widgets_content);
                    subView.setTextViewText(R.id.tvTitle, item.getName());
                    subView.setTextViewText(R.id.tvContent, item.getContent());

                    {
                        Intent clickIntent =  new Intent(Intent.ACTION_VIEW,Uri.parse(item.getUrl()));
                        // Every item uses request code 0, but the URIs differ, so each item gets a
                        // distinct PendingIntent. FLAG_ONE_SHOT lets each one be sent only once.
                        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
                        subView.setOnClickPendingIntent(R.id.itemContentView,clickPI);
                    }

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
                                    // Kept in finally so a failed or throwing load still lets
                                    // await return.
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
                Log.e("UpdateService", "下载图片完毕");
            }



            try {
                // Null once the widget has been removed, so no update is sent for it.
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

    /**
     * Draws the same three states as updateAppWidget but takes images only from the cache, so it
     * starts no threads and never waits on the network. An item whose image is not cached shows
     * the broken-image placeholder. The method is synchronized on the class, so two calls never
     * build at once.
     */
    public static synchronized void simpleUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        try {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widgets);

            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, NewsAppWidgetConfigActivity.class), PendingIntent.FLAG_ONE_SHOT);
            views.setOnClickPendingIntent(R.id.loadingView, configPendingIntent);
            views.setOnClickPendingIntent(R.id.tvRefresh, configPendingIntent);
            // When isLoading is true, the loading view wins even if items exist, and the items are
            // not drawn.
            if(isLoading || items == null || items.isEmpty()){
                views.setViewVisibility(R.id.viewFlipper, View.GONE);
                views.setViewVisibility(R.id.tvRefresh, isLoading ? View.GONE : View.VISIBLE);
                if(isLoading ) {
                    views.setViewVisibility(R.id.loadingView, View.VISIBLE);
                }else {
                    views.setViewVisibility(R.id.loadingView, View.GONE);
                }
            }else {
                views.setViewVisibility(R.id.viewFlipper, View.VISIBLE);
                views.setViewVisibility(R.id.loadingView, View.GONE);

                views.removeAllViews(R.id.viewFlipper);
                for (final MsgItem item : items) {
                    final RemoteViews subView = new RemoteViews(context.getPackageName(), R.layout.news_widgets_content);
                    final Bitmap bitmap = ImageUtils.loadCacheImage(item.getImageUrl());
                    subView.setTextViewText(R.id.tvTitle, item.getName());
                    subView.setTextViewText(R.id.tvContent, item.getContent());

                    if(bitmap != null) {
                        subView.setImageViewBitmap(R.id.image, bitmap);
                    }else {
                        subView.setImageViewResource(R.id.image, R.drawable.mc_broken_img);
                    }

                    {
                        Intent clickIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
                        subView.setOnClickPendingIntent(R.id.itemContentView,clickPI);
                    }

                    views.addView(R.id.viewFlipper, subView);

                }
            }

            try {
                AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
                if(provider != null){
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }else {
                    Log.e("UpdateService", "NewsWidget已移除, 忽略更新");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
