package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.NetChangeEvent;
import cn.com.elnetor.app.itasktour.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SafeAreaDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.plot.PlotDialogFragment;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.g0_2;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.SELROLIA;
import com.qiniu.droid.rtc.SELROLIAClient;

import cache.LocalProxy;
import eventbus.EventDispatcher;
import org.json.JSONArray;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import timer.CountdownTimer;

import java.util.List;

/**
 * 追逃
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, 
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener,
        View.OnClickListener, g0_2.c_2, TraceEventCallback {
    private FragmentManager mFragmentManager;
    private ImageView radarIv,fugitives_package_iv,tracker_package_iv, backMap;
    private RelativeLayout bacRl;
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private TraceFragment traceFragment;
    private WaveProgressView eavesdropWaveProgress,detectWaveProgress;
    private TextView eavesdropTv,detectTv;
    private CountDownTimer eavesdropTimer,detectTimer;
    private RelativeLayout eavesdropWaveProgressRl,detectWaveProgressRl;
    /**
     * Status values are -1 before any cooling, 2 while cooling and 0 when it has finished.
     */
    private int detectStatus=-1,eavesdropStatus=-1;
    private ProgressBar tipProgress;
    private int traceType=0;  //追寻类型 1为逃犯，2为追剿
    private long packageMill,radarMill;
    private CountdownTimer traceMineTimer;
    private static LocationTaskBean mCurrentLocationTaskBean; //当前所选LocationTaskBean
    private AMapLocationClient mLocationClient=null;
    private SafeAreaDialog safeAreaDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;//网络问题的弹出提示
    private int  boomed_id_status=-1;
    private Handler noNetHandler = new Handler();
    private LocalProxy proxy;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private SELROLIAClient mClient;
    private BroadcastReceiver bluetoothReceiver;


    private void dismissTraceTaskList() {
        requestDisappear("trace_task_list", false);
    }

    private void showPlotDialog(PlotDialogFragment fragment
    ) {
        fragment.show(
                getSupportFragmentManager(),
                "PlotDialogFragment"
        );
    }

    private LocalProxy newProxy() {
        // Cache files are grouped per trip model id, so equal file names from different trips do
        // not collide.
        final String dir = getExternalFilesDir("resource").getPath() +
                "/" + getTrip().getMyTripModelId();

        return new LocalProxy.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(dir))
                .fileNameGenerator(url -> getCacheFileName(url))
                .build();
    }

    /**返回的是相对文件名*/
    private static String getCacheFileName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        // 去掉“?”及其后的内容
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        return name;
    }

    /**
     * Returning true for KEYCODE_BACK consumes both press and release, so Back cannot close the
     * dialog. The other key filters below follow the same rule.
     */
    private static boolean safeAreaClosedKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean safeAreaClosedKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean checkBluetoothKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean checkBluetoothKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean checkBluetoothKeyFilter3(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean breakRuleKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean repairStatusKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceCatchUserKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceCatchUserKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceFinishScapeKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean traceFinishScapeKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onClickKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean safeAreaDialogKeyFilter(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter1(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter2(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter3(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter4(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter5(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private static boolean onSuccessKeyFilter6(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    private void showSafeAreaDialog() {
        // One SafeAreaDialog is created lazily and reused; the isShowing check keeps it from being
        // shown twice.
        if (safeAreaDialog == null) {
            safeAreaDialog = new SafeAreaDialog(this, 2);
        }
        if (!safeAreaDialog.isShowing()) {
            safeAreaDialog.show();
        }
        // The key listener is replaced on every call. Setting it after show() still covers later
        // key events.
        safeAreaDialog.setOnKeyListener((dialog, which, event) -> safeAreaDialogKeyFilter(dialog, which, event));
    }

    /**
     * 网络恢复
     */
    private void onNetWorkConnected() {
        hideWaitDialog();
        // Only traceType 2 reacts to network changes; for type 1 this just hides the wait dialog.
        if (traceType == 2) {
            EventDispatcher.getDefault().post(new NetChangeEvent(true));
            // A pending noNetRunnable is cancelled so it does not run after the connection is
            // back.
            noNetHandler.removeCallbacks(noNetRunnable);
            if (this.netWorkTrackerDialog != null && this.netWorkTrackerDialog.isShowing()) {
                this.netWorkTrackerDialog.dismiss();
                // The dialog field is cleared after dismissal, so onNetWorkDisconnected shows
                // nothing until it is assigned again.
                this.netWorkTrackerDialog = null;
                EventDispatcher.getDefault().post(new RefreshBoomEvent());
                // With boomed_id_status 1, the paused traceMineTimer resumes and the progress bar
                // gets its normal drawable back.
                if (boomed_id_status == 1) {
                    if (this.traceMineTimer != null) {
                        this.traceMineTimer.resume();
                    }
                    tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
                }
            }
        }
    }

    /**
     * 网络断开
     */
    private void onNetWorkDisconnected() {
        hideWaitDialog();
        if (traceType == 2) {
            if (this.netWorkTrackerDialog != null && !this.netWorkTrackerDialog.isShowing()) {
                this.netWorkTrackerDialog.show();
            }
            // A zero delay still runs noNetRunnable on a later pass of this handler's looper, not
            // inline.
            noNetHandler.postDelayed(noNetRunnable, 0L);
        }
    }

    /**
     * 检查网络，并在主线程更新界面
     */
    private void runNetWorkCheck() {
        if (NetworkUtils.c()) {
            // Callers may run off the main thread, so view and dialog changes are posted with
            // runOnUiThread.
            runOnUiThread(() -> onNetWorkConnected());
            HttpRequestHelper.getInstance().requestTeamTrip(mTrip, myTeam, 0, this);
        } else {
            runOnUiThread(() -> onNetWorkDisconnected());
        }
    }

    /**
     * Order matters: location is stopped before its client is destroyed, and the RTC room is left
     * before the client is destroyed. Client and track are released before SELROLIA.deinit(). Nulled
     * fields make a second call skip those steps, but mLocationClient must already exist.
     */
    private void performExpensiveOperation() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();

        if (this.mClient != null) {
            this.mClient.leave();
            this.mClient.destroy();
            this.mClient = null;
        }
        if (this.mMicrophoneTrack != null) {
            this.mMicrophoneTrack.destroy();
            this.mMicrophoneTrack = null;
        }
        SELROLIA.deinit();
        if (this.proxy != null) {
            this.proxy.shutdown();
            this.proxy = null;
        }
    }

    /**
     * bluetoothReceiver must be assigned before this runs. It receives Bluetooth discovery and
     * adapter state changes, and location provider or mode changes.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION); //监听位置服务开启或关闭
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION); //监听位置模式改变
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    private void removeFragment(String tag, boolean animated) {

        // A transaction on a finishing or destroyed activity is skipped entirely, including the
        // icon and timestamp updates below.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment
                =
                findFragmentByTag(fragmentTransaction, tag, false);

        if (fragment == null) return;
        if (fragment.getViewTag().equalsIgnoreCase("compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            // radarMill and packageMill record when each panel was last closed.
            radarMill = System.currentTimeMillis();
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_trace_package")) {
            packageMill = System.currentTimeMillis();
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            }
        }
        fragment.setDisappearWithAnimation(animated);
        fragmentTransaction.remove(fragment);

        // The traceFragment reference is dropped so it no longer points at a removed fragment.
        if (fragment instanceof TraceFragment) traceFragment = null;

        // When the removed fragment is the current one, fragments are scanned from the last added
        // backwards. The first BaseGameFragment with a different tag becomes current. If that is
        // the TraceFragment, no overlay is left, so the back-to-map button shows instead.
        if (currentFragment != null) {
            if (currentFragment.getViewTag().equals(tag)) {
                List<Fragment> fragments = mFragmentManager.getFragments();
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment2 = fragments.get(i);
                    if (fragment2 instanceof BaseGameFragment) {
                        BaseGameFragment baseGameFragment = (BaseGameFragment) fragment2;
                        if (!baseGameFragment.getViewTag().equalsIgnoreCase(tag)) {
                            if (fragment2 instanceof TraceFragment) {
                                currentFragment = null;
                                backMap.setVisibility(View.VISIBLE);
                                bacRl.setVisibility(View.GONE);
                            } else {
                                currentFragment = baseGameFragment;
                                currentFragment.setAppearWithAnimation(false);
                                fragmentTransaction.show(currentFragment);
                                currentFragment.refreshData();
                            }
                            break;
                        }
                    }
                }
            }
        }
        checkMenuViewVisiable();
        // commitAllowingStateLoss lets removal happen after onSaveInstanceState without throwing;
        // the change may be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * These fields are static, so the selected task is shared by every instance and outlives the
     * activity.
     */
    public static void setCurrentLocationTask(LocationTaskBean locationTaskBean) {
        mCurrentLocationTaskBean = locationTaskBean;
    }
    private void saveOfficeIbeaconInfo(JSONObject jsonObject) {

        String officeBeaconInfo = SPUtils.getInstance("officeBeaconInfo").getString(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());

        try {
            JSONArray jsonArray = null;
            // getString gives "" when the key is absent, so the first saved object starts a fresh
            // array. Later calls append to the stored one under the key "tripId_userId".
            if ("".equals(officeBeaconInfo)) {
                // 第一次保存
                jsonArray  = new JSONArray();
            } else {
                jsonArray = new JSONArray(officeBeaconInfo);
            }
            jsonArray.put(jsonObject);
            // clear() wipes every key in the "officeBeaconInfo" file, so only the current trip and
            // user entry survives this write.
            SPUtils.getInstance("officeBeaconInfo").clear();
            SPUtils.getInstance("officeBeaconInfo").put(mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 侦查冷却倒计时
     */
    private void setDetectCooling(String times) {
        String persistTime = SPUtils.getInstance("DETECT_HIDE_START").getString("DETECT_HIDE_START");
        long startTime;
        if (persistTime.length() > 23) {
            //超过23位的时间字符串需先转换格式
            startTime = TimeUtils.string2Millis(StringUtils.toStandardTime(persistTime));
        } else {
            startTime = TimeUtils.string2Millis(persistTime);
        }

        long maxTime;
        long nowTime;
        long lastTime;
        // All three values come from one end time. For example, with start 10:00:00, end 10:05:00
        // and now 10:02:00, maxTime is 300000 ms, nowTime is 120000 ms and lastTime is 180000 ms.
        if (times.length() > 23) {
            //超过23位的时间字符串需先转换格式
            maxTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - startTime;
            nowTime = TimeUtils.getNowMills() - startTime;
            lastTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - TimeUtils.getNowMills();
        } else {
            lastTime = TimeUtils.string2Millis(times) - TimeUtils.getNowMills();
            nowTime = TimeUtils.getNowMills() - startTime;
            maxTime = TimeUtils.string2Millis(times) - startTime;
        }

        // A one-element array lets the anonymous timer increment the elapsed seconds, because
        // captured locals must be effectively final.
        int[] i = {(int) (nowTime / 1000)};
        detectWaveProgressRl.setVisibility(View.VISIBLE);
        detectWaveProgress.setVisibility(View.VISIBLE);
        detectWaveProgress.setWaveColor("#99242E47");
        detectWaveProgress.setMaxProgress((int) (maxTime / 1000));
        detectWaveProgress.setCurrent(i[0], "");

        detectTimer = new CountDownTimer(lastTime, 1000) {
            @Override
            public void onFinish() { //计时完毕时触发
                detectStatus = 0;
                detectTv.setText("侦查");
                detectWaveProgressRl.setVisibility(View.GONE);
                detectWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) { //计时过程显示

                // Each one-second tick advances elapsed time by one, and the bar is only updated
                // while 0 <= i <= max seconds.
                i[0]++;
                if (i[0] >= 0 && i[0] <= (int) (maxTime / 1000)) {
                    detectWaveProgress.setCurrent(i[0], "");
                }

                String valueOf;
                //毫秒转天数
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long lave1 = millisUntilFinished - day * (24 * 60 * 60 * 1000);
                //毫秒转小时
                long hour = lave1 / (60 * 60 * 1000);
                long lave2 = lave1 - hour * (60 * 60 * 1000);
                //毫秒转分钟
                long minute = lave2 / (60 * 1000);
                //毫秒转秒
                long second = (lave2 - minute * (60 * 1000)) / 1000;

                if (second > 9) {
                    valueOf = String.valueOf(second);
                } else {
                    valueOf = "0" + second;
                }
                if (day > 0) {
                    detectTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + valueOf);
                } else if (hour > 0) {
                    detectTv.setText(hour * 60 + minute + ":" + valueOf);
                } else if (minute > 9) {
                    detectTv.setText(minute + ":" + valueOf);
                } else {
                    detectTv.setText("0" + minute + ":" + valueOf);
                }
            }
        };
        // detectStatus is 2 while cooling and 0 after onFinish; it is -1 before any cooling has
        // run.
        detectStatus = 2;
        detectTimer.start();

    }
    /**
     * 窃听冷却倒计时
     */
    private void setEavesdropCooling(String times) {
        // Same layout as setDetectCooling, but it reads the "EAVESDROP_COOLING_START" preference
        // and drives the eavesdrop views.
        String persistTime = SPUtils.getInstance("EAVESDROP_COOLING_START").getString("EAVESDROP_COOLING_START");
        long startTime;
        if (persistTime.length() > 23) {
            //超过23位的时间字符串需先转换格式
            startTime = TimeUtils.string2Millis(StringUtils.toStandardTime(persistTime));
        } else {
            startTime = TimeUtils.string2Millis(persistTime);
        }

        long maxTime;
        long nowTime;
        long lastTime;
        if (times.length() > 23) {
            //超过23位的时间字符串需先转换格式
            maxTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - startTime;
            nowTime = TimeUtils.getNowMills() - startTime;
            lastTime = TimeUtils.string2Millis(StringUtils.toStandardTime(times)) - TimeUtils.getNowMills();
        } else {
            lastTime = TimeUtils.string2Millis(times) - TimeUtils.getNowMills();
            nowTime = TimeUtils.getNowMills() - startTime;
            maxTime = TimeUtils.string2Millis(times) - startTime;
        }

        int[] i = {(int) (nowTime / 1000)};
        eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setVisibility(View.VISIBLE);
        eavesdropWaveProgress.setWaveColor("#99242E47");
        eavesdropWaveProgress.setMaxProgress((int) (maxTime / 1000));
        eavesdropWaveProgress.setCurrent(i[0], "");

        eavesdropTimer = new CountDownTimer(lastTime, 1000) {
            @Override
            public void onFinish() { //计时完毕时触发
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
                eavesdropWaveProgressRl.setVisibility(View.GONE);
                eavesdropWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) { //计时过程显示

                i[0]++;
                if (i[0] >= 0 && i[0] <= (int) (maxTime / 1000)) {
                    eavesdropWaveProgress.setCurrent(i[0], "");
                }

                String valueOf;
                //毫秒转天数
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long lave1 = millisUntilFinished - day * (24 * 60 * 60 * 1000);
                //毫秒转小时
                long hour = lave1 / (60 * 60 * 1000);
                long lave2 = lave1 - hour * (60 * 60 * 1000);
                //毫秒转分钟
                long minute = lave2 / (60 * 1000);
                //毫秒转秒
                long second = (lave2 - minute * (60 * 1000)) / 1000;

                if (second > 9) {
                    valueOf = String.valueOf(second);
                } else {
                    valueOf = "0" + second;
                }
                if (day > 0) {
                    eavesdropTv.setText(day * 24 * 60 + hour * 60 + minute + ":" + valueOf);
                } else if (hour > 0) {
                    eavesdropTv.setText(hour * 60 + minute + ":" + valueOf);
                } else if (minute > 9) {
                    eavesdropTv.setText(minute + ":" + valueOf);
                } else {
                    eavesdropTv.setText("0" + minute + ":" + valueOf);
                }
            }
        };
        // eavesdropStatus is 2 while cooling and 0 once the timer finishes.
        eavesdropStatus = 2;
        eavesdropTimer.start();

    }

}
