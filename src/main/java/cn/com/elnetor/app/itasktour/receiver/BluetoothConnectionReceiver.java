/*
 * Reacts to two Bluetooth broadcasts: it shows a toast when the adapter is switched off and writes
 * a debug log for connection changes.
 */
package cn.com.elnetor.app.itasktour.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.elnetor.app.itasktour.util.ToastUtil;

/**
 * 蓝牙开关和连接状态变化（由消息同步服务注册）：蓝牙被关掉时提醒用户，追踪游戏要靠蓝牙识别信标。
 */
public class BluetoothConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra falls back to ERROR; only STATE_OFF shows a toast, so TURNING_OFF
            // and the on states pass silently.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                ToastUtil.show(context, "蓝牙已关闭，活动中的信标将无法识别");
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
            // The connection state is logged as a raw int only, and nothing else reacts to it.
            Log.d("BluetoothConnection", "connection state " + state);
        }
    }
}
