// Stand-in for Android-BLE (cn.com.heaton.blelibrary): makes the device objects scans report, so the
// app can use its own BleDevice subclass.
package cn.com.heaton.blelibrary.ble.model;

public class BleFactory<T extends BleDevice> {
    @SuppressWarnings("unchecked")
    public T create(String address, String name) {
        return (T) new BleDevice(address, name);
    }
}
