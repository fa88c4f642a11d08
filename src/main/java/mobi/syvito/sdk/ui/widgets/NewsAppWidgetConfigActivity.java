package mobi.syvito.sdk.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The configuration screen for the {@link NewsWidgets NewsWidgets} AppWidget.
 */
public class NewsAppWidgetConfigActivity extends AppCompatActivity {

    /**
     * The widget's loading view and refresh text open this screen. It starts the update service,
     * which runs the news loop again, and finishes inside onCreate, so it closes before anything
     * is shown. Opened by a host placing the widget, it answers OK with the widget id, so the
     * widget stays.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));

        finish();
    }
}
