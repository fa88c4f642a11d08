/*
 * Shows CalendarFragment over the activity's whole content area, passing the intent extras on as
 * its arguments.
 */
package mobi.syvito.sdk.ui.component.priceline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts CalendarFragment, which gets this intent's extras ("singleModel", "type") as its
 * arguments and returns the picked dates as this activity's result.
 */
public class BookCalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            CalendarFragment fragment = new CalendarFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
