package mobi.syvito.sdk.ui.widgets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The configuration screen for the {@link NewsWidgets NewsWidgets} AppWidget.
 */
public class NewsAppWidgetConfigActivity extends AppCompatActivity {

    /**
     * The screen finishes inside onCreate, so it closes before anything is shown and the widget
     * keeps its current content.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = new Intent(this, UpdateService.class);

        finish();
    }
}
