/*
 * Keyed countdown timers that report through LocalBroadcastManager. Each MCTimer puts itself in a
 * static map under its key and broadcasts the seconds left on each one-second tick. When it
 * finishes, it removes itself and broadcasts a finished flag. Observers registered with
 * registerObserver receive these broadcasts when their action matches the key. startCountDownTimer
 * starts a timer from the expiry time stored in DBO, unless one for that key is already in the
 * map.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.util.Utils;

public class MCTimer extends CountDownTimer {

    /**
     * Shared by all timers. A second timer with the same key replaces the first one's entry.
     */
    private static HashMap<String, MCTimer> mHashMap = new HashMap<>();

    private String mKey;

    public MCTimer(String key) {
        super(10000, 1000);
        this.mKey = key;
        mHashMap.put(mKey, this);
    }

    public MCTimer(String key, long startTime) {
        super(startTime, 1000);
        this.mKey = key;
        mHashMap.put(mKey, this);
    }

    /**
     * register broadCast Observer
     *
     * @param timeDownObserver
     */

    public static void registerObserver(AbstractTimeDownObserver timeDownObserver) {
        Log.e("Time", "register Action=" + timeDownObserver.getAction());
        IntentFilter intentFilter = new IntentFilter(timeDownObserver.getAction());
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(SyviTo.getContext());
        instance.registerReceiver(timeDownObserver, intentFilter);
    }


    /**
     * start countDownTimer
     *
     * @param key
     */
    public static boolean startCountDownTimer(String key) {
        // An empty key counts as success without starting anything. A key already in the map also
        // returns true and keeps its running timer.
        if (Utils.isEmpty(key)) {
            return true;
        }

        CountDownTimer countDownTimer = mHashMap.get(key);

        if (countDownTimer == null) {
            long startTime = DBO.getInstance().getExpiredTime(key);
            long d = startTime - System.currentTimeMillis();
            Log.e("Display", "key==" + key + ", d>>>>" + d);
            // A timer starts only when between 1 and 60999 ms remain. For example, an expiry 30000
            // ms away gives a 30 s timer, while a past expiry or one more than a minute away
            // returns false.
            if (d > 0 && d < 61000) {
                countDownTimer = new MCTimer(key, d);
                Log.e("Time", "start timer");
                countDownTimer.start();
            } else {
                return false;
            }
        }
        return true;
    }

    public static void unRegisterObserver(AbstractTimeDownObserver timeDownObserver) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(SyviTo.getContext());
        instance.unregisterReceiver(timeDownObserver);
    }

    @Override
    public void onFinish() {
        Log.e("BroadCast", "onFinish");
        mHashMap.remove(mKey);

        Intent intent = new Intent(mKey);
        intent.putExtra("finished", true);
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(SyviTo.getContext());
        instance.sendBroadcast(intent);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Intent intent = new Intent(mKey);
        Log.e("BroadCast", "time = " + millisUntilFinished);
        // Truncated to whole seconds, so 29500 ms left is sent as 29.
        intent.putExtra("millisUntilFinished", (int) (millisUntilFinished / 1000));
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(SyviTo.getContext());
        instance.sendBroadcast(intent);
    }
}
