/*
 * Broadcast receiver with an explicit public no-argument constructor, which the platform uses to
 * create it when a broadcast is delivered.
 */
package cn.com.elnetor.app.itasktour.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WatchReceiver extends BroadcastReceiver {
    public WatchReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
