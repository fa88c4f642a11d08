/*
 * Unwraps the string in the forwardMessage extra and passes it to the subclass's onForward, which
 * gets null when the extra is absent; hosts register it for ACTION_FORWARD with
 * SyviTo.registerForwardReceiver.
 */
package mobi.syvito.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the forward messages that the details and more screens send to the host's compose view.
 */
public abstract class ForwardReceiver extends BroadcastReceiver {

    public static final String ACTION_FORWARD = "send-forward-message-to-compose-view";

    @Override
    public void onReceive(Context context, Intent intent) {
        onForward(intent.getStringExtra("forwardMessage"));
    }

    public abstract void onForward(String msg);
}
