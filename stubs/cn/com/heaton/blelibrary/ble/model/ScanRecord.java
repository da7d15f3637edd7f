// Stand-in for Android-BLE (cn.com.heaton.blelibrary): the raw advertisement a device was seen with.
package cn.com.heaton.blelibrary.ble.model;

public class ScanRecord {
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
