/*
 * Abstract receiver that forwards every broadcast it gets, unfiltered, to onHeadsetEvent. Because
 * onReceive is final, subclasses react only through that hook.
 */
package cn.com.elnetor.app.itasktour.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class HeadsetReceiver extends BroadcastReceiver {
    private boolean plugged = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        onHeadsetEvent(intent);
    }

    protected abstract void onHeadsetEvent(Intent intent);
}
