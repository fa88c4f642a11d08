package mobi.syvito.sdk.ui.widgets;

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
     * is shown.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);

        finish();
    }
}
