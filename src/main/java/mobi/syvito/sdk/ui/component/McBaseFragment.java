/*
 * Base for the component screens: it gives subclasses a lazily created, non-cancelable
 * "Loading..." dialog, and a title resource id that ComponentActivity shows in the action bar.
 */
package mobi.syvito.sdk.ui.component;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public abstract class McBaseFragment extends Fragment{

    private ProgressDialog progress;
    protected void showLoading() {
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Loading...");
            progress.setCancelable(false);
        }
        if (!progress.isShowing()) progress.show();
    }

    protected void dismissLoading() {
        // Any exception from dismissing is printed and swallowed, so callers never see it.
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getTitle();
}
