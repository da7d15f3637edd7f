/*
 * Turns connectivity-change broadcasts into a three-valued network state and passes it to an
 * optional TraceEventCallback. Only CONNECTIVITY_ACTION intents are handled. The state comes from
 * NetworkUtils rather than from the intent, so it reflects the device at delivery time.
 */
package cn.com.elnetor.app.itasktour.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import callback.TraceEventCallback;

public class NetBroadcastReceiver extends BroadcastReceiver {
    private TraceEventCallback listener;

    public void setListener(TraceEventCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int stat = 0;
            // Example: on a 4G connection the switch falls through to the shared branch and
            // onNetChange receives 0. Wi-Fi gives 1 and no network gives -1.
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            switch (networkType) {
                case NETWORK_WIFI:
                    stat = 1;
                    break;
                case NETWORK_5G:
                case NETWORK_4G:
                case NETWORK_3G:
                case NETWORK_2G:
                case NETWORK_ETHERNET:
                case NETWORK_UNKNOWN:
                    stat = 0;
                    break;
                case NETWORK_NO:
                    stat = -1;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + networkType);
            }

            if (null != this.listener) {
                this.listener.onNetChange(stat);
            }
        }
    }
}
