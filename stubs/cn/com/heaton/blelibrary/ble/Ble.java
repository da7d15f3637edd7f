// Stand-in for Android-BLE (cn.com.heaton.blelibrary): scans through Android's BluetoothLeScanner with
// the configured filter, for the configured period, and reports each device (made by the configured
// factory, one object per address) with its RSSI and advertisement to the scan callback.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

@SuppressWarnings({"unchecked", "rawtypes", "MissingPermission"})
public final class Ble<T extends BleDevice> {
    /** Error codes given to InitCallback.failed and BleScanCallback.onScanFailed. */
    private static final int BLE_NOT_SUPPORTED = 2005;
    private static final int BLUETOOTH_NOT_AVAILABLE = 2006;
    private static final int SCAN_FAILED = 2007;
    private static final Ble INSTANCE = new Ble();
    private static final Options OPTIONS = new Options();

    private final Object locker = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, T> devices = new HashMap<>();
    private Context context;
    private BleScanCallback<T> scanCallback;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    private final Runnable stopAtEnd = this::stopScan;
    private final ScanCallback systemCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            byte[] bytes = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            T device = devices.get(address);
            if (device != null && OPTIONS.ignoreRepeat) return;
            if (device == null) {
                device = (T) OPTIONS.factory.create(address, name);
                devices.put(address, device);
            }
            device.setScanRecord(new ScanRecord(bytes));
            if (OPTIONS.wrapperCallback != null) OPTIONS.wrapperCallback.onLeScan(device, result.getRssi(), bytes);
            if (scanCallback != null) scanCallback.onLeScan(device, result.getRssi(), bytes);
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            if (scanCallback != null) scanCallback.onScanFailed(errorCode);
        }
    };

    private Ble() {
    }

    public static Options options() {
        return OPTIONS;
    }

    public static <T extends BleDevice> Ble<T> getInstance() {
        return INSTANCE;
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public Object getLocker() {
        return locker;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan(BleScanCallback<T> callback) {
        scanCallback = callback;
        if (scanning) return;
        BluetoothAdapter adapter = context == null ? null
                : ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanFailed(BLUETOOTH_NOT_AVAILABLE);
            return;
        }
        List<ScanFilter> filters = OPTIONS.scanFilter != null ? Collections.singletonList(OPTIONS.scanFilter) : null;
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        devices.clear();
        scanning = true;
        try {
            scanner.startScan(filters, settings, systemCallback);
        } catch (SecurityException e) {
            scanning = false;
            callback.onScanFailed(SCAN_FAILED);
            return;
        }
        callback.onStart();
        if (OPTIONS.scanPeriod > 0) handler.postDelayed(stopAtEnd, OPTIONS.scanPeriod);
    }

    public void stopScan() {
        handler.removeCallbacks(stopAtEnd);
        if (!scanning) return;
        scanning = false;
        try {
            scanner.stopScan(systemCallback);
        } catch (SecurityException ignored) {
        }
        if (scanCallback != null) scanCallback.onStop();
    }

    public void cancelCallback(BleScanCallback<T> callback) {
        if (scanCallback == callback) scanCallback = null;
    }

    public static class Options {
        /**
         * The logging, exception, tag and auto-connect settings are stored but nothing here reads
         * them, whereas Android-BLE logs, throws and reconnects by them.
         */
        boolean logBleEnable;
        boolean throwBleException;
        String logTAG;
        boolean autoConnect;
        boolean ignoreRepeat;
        long scanPeriod = 10000;
        ScanFilter scanFilter;
        BleFactory factory = new BleFactory();
        BleWrapperCallback wrapperCallback;

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            this.throwBleException = throwBleException;
            return this;
        }

        public Options setLogTAG(String logTAG) {
            this.logTAG = logTAG;
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setScanFilter(ScanFilter scanFilter) {
            this.scanFilter = scanFilter;
            return this;
        }

        public Options setFactory(BleFactory factory) {
            this.factory = factory;
            return this;
        }

        public Options setBleWrapperCallback(BleWrapperCallback wrapperCallback) {
            this.wrapperCallback = wrapperCallback;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                callback.failed(BLE_NOT_SUPPORTED);
            } else if (manager == null || manager.getAdapter() == null) {
                callback.failed(BLUETOOTH_NOT_AVAILABLE);
            } else {
                callback.success();
            }
            return INSTANCE;
        }
    }
}
