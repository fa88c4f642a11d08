package mobi.syvito.sdk.ui.details;

import android.util.Log;

import mobi.syvito.sdk.business.Apis;
import mobi.syvito.sdk.http.Executor;
import mobi.syvito.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Get Facebook native ad id
 *
 */
public class FbNativeAdConfig implements Runnable {
    /**
     * Null until a fetch succeeds. It is written on the executor thread by run().
     */
    private static volatile String facebookNativeAdId;

    public static String getFbNativeAdId() {
        return facebookNativeAdId;
    }

    private void onFailure() {
        Log.e("FbNativeAdConfig", "Get FbNativeId failed");
    }

    private void onSuccess(String result) {
        // The raw body is the id when the body isn't JSON holding nativeAdId. The id is stored
        // once, so a reader never sees the raw body of a JSON answer.
        String id = result;
        try {
            JSONObject jsonObject = new JSONObject(result);
            id = jsonObject.getString("nativeAdId");
            Log.e("FbNativeAdConfig", "Get FbNativeId Success >>>" + id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        facebookNativeAdId = id;
    }

    /**
     * Runs the request off the calling thread. Callers read the result later through
     * getFbNativeAdId().
     */
    public static void sendGet() {
        Executor.getInstance().execute(new FbNativeAdConfig());
    }

    @Override
    public void run() {
        String result = Apis.getInstance().getFbNativeAdId();
        if (!Utils.isEmpty(result)) {
            onSuccess(result);
        } else {
            onFailure();
        }
    }
}
