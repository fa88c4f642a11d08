/*
 * Base receiver for one countdown key; MCTimer broadcasts under that key. onReceive sends a
 * finished flag to onFinish and otherwise passes the remaining time to onTimeDown in whole
 * seconds, because MCTimer divides by 1000 despite the extra's name.
 */
package mobi.syvito.sdk.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractTimeDownObserver extends BroadcastReceiver {

    private String mKey;

    public AbstractTimeDownObserver(String key) {
        this.mKey = key;
    }

    public abstract void onFinish();

    public abstract void onTimeDown(int time);

    public String getAction() {
        return this.mKey;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean finished = intent.getBooleanExtra("finished", false);
        if (finished) {
            onFinish();
        } else {
            int time = intent.getIntExtra("millisUntilFinished", 0);
            onTimeDown(time);
        }
    }
}
