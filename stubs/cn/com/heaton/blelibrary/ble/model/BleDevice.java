// Stand-in for Android-BLE (cn.com.heaton.blelibrary): a device found by a scan.
package cn.com.heaton.blelibrary.ble.model;

/**
 * Holds only an address, a name and a scan record, while Android-BLE's BleDevice also tracks
 * connection state.
 */
public class BleDevice {
    private final String bleAddress;
    private String bleName;
    private ScanRecord scanRecord;

    public BleDevice(String address, String name) {
        this.bleAddress = address;
        this.bleName = name;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
