// Stand-in for Android-BLE (cn.com.heaton.blelibrary): an app-wide hook told of every device a scan
// sees, before the scan's own callback.
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class BleWrapperCallback<T extends BleDevice> {
    public void onLeScan(T device, int rssi, byte[] scanRecord) {
    }
}
