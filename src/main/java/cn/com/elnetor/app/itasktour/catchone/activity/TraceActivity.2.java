package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.LimitedQueue;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import java.util.Iterator;

import trace.TraceEventCallback;

public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

    private TextView rssiTv;
    private double averageRssi;
    private LimitedQueue<Integer> lqueue;
    private int batter;
    private String trackerIbeacon;

    private long startScanedTime;
    private final Ble<BleRssiDevice> ble = Ble.getInstance();
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Only these two codes show a toast; any other code only reaches super.
            if (errorCode == 2000) {
                XToastUtil.showTraceTextLongToast(TraceActivity.this, "蓝牙搜索服务初始化失败");
                q.j("手环搜索", "蓝牙搜索服务初始化失败");
            } else if (errorCode == 2006) {
                XToastUtil.showTraceTextLongToast(TraceActivity.this, "请打开蓝牙开关，否则搜索不到设备信号");
                q.j("手环搜索", "无位置权限");
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Each finished scan schedules the next search 5000 ms later.
            searchIbeHandler.postDelayed(searchIbeRunnable, 5 * 1000);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // All queue, average and timestamp updates happen while holding the ble.getLocker()
            // lock.
            synchronized (ble.getLocker()) {
                // A null value, the literal text "null" and an empty string all mean no tracker is
                // set, and the scan result is ignored.
                if (null != trackerIbeacon) {
                    if (!trackerIbeacon.equals("null")) {
                        if (!trackerIbeacon.equals("")) {
                            // Addresses are compared ignoring case.
                            if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {
                                w_2.g("noOpenIbeacon").v("noOpenIbeacon", true);
                                // Samples are stored as absolute values. For example, rssi -60 and
                                // -70 store 60 and 70, averaging 65.00.
                                lqueue.offer(Math.abs(rssi));
                                Iterator<Integer> iterator = lqueue.getQueue().iterator();
                                double sum = 0;
                                while (iterator.hasNext()) {
                                    sum = sum + iterator.next();
                                }
                                averageRssi = sum / lqueue.size();
                                rssiTv.setText(String.format("%.2f", averageRssi));
                                try {
                                    Beacon beacon = new Beacon(scanRecord);
                                    String text = "" + beacon;
                                    // A missing "postParse" or ":" makes substring throw; the
                                    // catch skips the battery read and the upload check, and
                                    // batter keeps its last value.
                                    text = text.substring(text.indexOf(":") + 1, text.indexOf("postParse")).trim();
                                    if (text.contains("160318")) {
                                        text = text.substring(text.indexOf("0318") + 4);
                                        // Battery is the two hex characters at offsets 26–27 after
                                        // the first "0318". For example, "5A" gives 90. A shorter
                                        // string or non-hex characters throw and are caught.
                                        batter = Integer.parseInt(text.substring(26, 28), 16);
                                    }
                                    // A startScanedTime of 0 means the device has not been seen
                                    // yet, so the first sighting never uploads.
                                    if (startScanedTime != 0 && e0_2.d() - startScanedTime > AppConstants.UPLOAD_INTERVAL) {
                                        // 距上次扫描到目标设备超过上报间隔时，上报信号信息
                                        uploadIbeaconInfo(3);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This runs after the try block, so the time is refreshed even
                                // when parsing fails.
                                startScanedTime = e0_2.d();
                            }
                        }
                    }
                }
            }
        }
    };

    Handler searchIbeHandler = new Handler();
    Runnable searchIbeRunnable;
    private Handler jammerHandler;
    private Handler radarHandler;
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;
    private BroadcastReceiver bluetoothReceiver;
    private Handler gameBorderProgressHandler;
    private Handler dangerLevelHandler;
    private int totalMill;
    private int mill;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;
    private BroadcastReceiver locationChangeBroadcastReceiver;
    private boolean mMicEnabled;
    private SELROLIAEventListener selroliaEventListener;
    private final QNClientEventListener mClientEventListener;
    private final QNNetworkQualityListener mNetworkQualityListener;
    private Handler voiceHandler;

}
