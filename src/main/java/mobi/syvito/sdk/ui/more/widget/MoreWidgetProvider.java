/*
 * Drives the more-menu widget. onUpdate binds the grid to ListWidgetService and installs a
 * broadcast template aimed back at this provider. onReceive then turns each resulting row tap into
 * a MoreActivity launch.
 */
package mobi.syvito.sdk.ui.more.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.more.MoreActivity;

public class MoreWidgetProvider extends AppWidgetProvider {

    public static final String ITEM_CLICK = "mobi.syvito.sdk.ui.more.widget.item_click";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only tap broadcasts are redirected. The received intent object is reused, so the row's
        // "title" extra reaches MoreActivity unchanged.
        if (intent.getAction().equals(ITEM_CLICK)) {
            intent.setClass(context, MoreActivity.class);
            intent.putExtra("isWidget", true);
            // Started from a receiver context, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Every intent is still passed to the base class, which dispatches the standard widget
        // actions such as update.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //Create a variable of the object RemoteView
        RemoteViews mView = new RemoteViews(context.getPackageName(),
                R.layout.layout_more_widget);
        //Create an intent to add the gridview
        Intent intent = new Intent(context, ListWidgetService.class);
        mView.setRemoteAdapter(R.id.gridView, intent);

        Intent clickIntent = new Intent(ITEM_CLICK);
        // The explicit component makes the tap broadcast arrive at this provider.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        clickIntent.setComponent(new ComponentName(context, MoreWidgetProvider.class));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mView.setPendingIntentTemplate(R.id.gridView, pendingIntent);

        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, mView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
