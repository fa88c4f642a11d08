/*
 * Hosts a single hotel or flight search screen, chosen from a string extra, and checks in the
 * background that the city database is available. open() puts the extra into an Intent, and
 * onCreate() builds the matching fragment, uses its title for the action bar, then shows a
 * blocking dialog and starts checkData(). A worker thread asks PriceLineHelper for the city DB and
 * posts the result back through mHandler, which closes the dialog and shows a toast if the DB came
 * back null. The dialog is made lazily in the progressDialog field, which the show, dismiss and
 * onDestroy paths all share.
 */
package mobi.syvito.sdk.ui.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.ui.component.priceline.FlightsFragment;
import mobi.syvito.sdk.ui.component.priceline.PriceLineHelper;
import mobi.syvito.sdk.ui.component.priceline.PricelineFragment;
import mobi.syvito.sdk.util.Utils;

public class ComponentActivity extends AppCompatActivity {

    /**
     * Extra key that open() writes and onCreate() reads; both hold the component name.
     */
    private static final String KEY_COMPONENT = "KEY_COMPONENT";

    private static final String HOTELS = "hotels";
    private static final String FLIGHTS = "flights";

    private ProgressDialog progressDialog;
    private Handler mHandler;

    public static void open(Context context, String component) {
        Intent intent = new Intent(context, ComponentActivity.class);
        intent.putExtra(KEY_COMPONENT, component);
        // The menu strip may live outside an Activity, so this adds NEW_TASK when needed.
        MCHelper.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_component);
        // This is null when the activity is started without open(); getFragment() handles that
        // case.
        String component = getIntent().getStringExtra(KEY_COMPONENT);
        McBaseFragment fragment = getFragment(component);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // getTitle() returns an int, so this uses the resource-id overload of setTitle.
            getSupportActionBar().setTitle(fragment.getTitle());
        }

        // Bound to the main looper so the worker thread's result runs on the UI thread, where the
        // dialog and Toast must be touched.
        mHandler = new Handler(getMainLooper());
        // The dialog is shown before the thread starts, so the posted dismiss can never run ahead
        // of it.
        showLoadingDialog();
        checkData();
    }

    private void checkData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PriceLineHelper helper = new PriceLineHelper();
                // Runs off the main thread; a null city DB is the only failure signal checked.
                final boolean fail = helper.getCityDB() == null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (fail) {
                            Toast.makeText(ComponentActivity.this, "Network running slow. Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void showLoadingDialog() {
        // This local shadows the field, but getLoadingDialog() stores into the field, so both
        // refer to the same dialog.
        ProgressDialog progressDialog = getLoadingDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private ProgressDialog getLoadingDialog() {
        if (progressDialog != null) {
            return progressDialog;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data initialization ... Please wait a moment");
        // Back cannot close the dialog, so the CLOSE button is the user's only way out before the
        // check finishes.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissLoadingDialog();
            }
        });
        return progressDialog;
    }

    /**
     * Null or empty gives the hotel screen, "hotels" gives the hotel screen, "flights" gives
     * FlightsFragment, and any other value such as "cars" falls back to the hotel screen.
     */
    private McBaseFragment getFragment(String component) {
        if (Utils.isEmpty(component)) {
            return new PricelineFragment();
        }

        // A switch on a null String would throw, which is why the empty check comes first.
        switch (component) {
            case HOTELS:
                return new PricelineFragment();
            case FLIGHTS:
                return new FlightsFragment();
        }
        return new PricelineFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // If the up action is not handled by a parent activity, back is used instead; either way
        // the event counts as consumed.
        if (!super.onSupportNavigateUp()) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would outlive this screen's window; once dismissed here, the
        // dismiss the city data check posts later does nothing.
        dismissLoadingDialog();
        super.onDestroy();
    }

}
