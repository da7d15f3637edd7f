/*
 * Extends the BLE library's device model with its own fields for the latest signal strength, the
 * time of that reading and the scan record, each with a plain getter and setter.
 */
package cn.com.elnetor.app.itasktour.cathchmore.ble;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

public class BleRssiDevice extends BleDevice {
    private int rssi;
    private long rssiUpdateTime;
    private ScanRecord scanRecord;

    public BleRssiDevice(String address, String name) {
        super(address, name);
    }

    public int getRssi() {
        return this.rssi;
    }

    public long getRssiUpdateTime() {
        return this.rssiUpdateTime;
    }

    /**
     * The scan record accessors are overridden to read and write this class's own field.
     */
    @Override
    public ScanRecord getScanRecord() {
        return this.scanRecord;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }

    @Override
    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
