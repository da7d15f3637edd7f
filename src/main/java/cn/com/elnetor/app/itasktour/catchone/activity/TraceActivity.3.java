package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.AudioRouteUtil;
import cn.com.elnetor.app.itasktour.util.LocationUtils;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.DragFloatActionButton;
import cn.com.elnetor.app.itasktour.view.dialog.CheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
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
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNNetworkQuality;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.SELROLIAClient;
import com.qiniu.droid.rtc.SELROLIAEventListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.tencent.mmkv.MMKV;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

/**
 * Screen for a trace game round. With traceType 1 it enforces that beacon, Bluetooth and location
 * stay on, using dialogs the back key cannot close. With traceType 2 it watches the fugitive
 * signal and opens the intercept dialog. It also joins an RTC audio room with the mic muted.
 */
public class TraceActivity extends BaseActivity implements
        AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener,
        OnTaskDetailListener,
        OnMapFragmentListener,
        OnRequestClueInfoListener,
        OnCompassFragmentListener,
        View.OnClickListener,
        g0_2.c_2,
        TraceEventCallback {

    private int traceType = 0;
    private TraceCheckDialog trackerBlueDialog;
    private InterceptDialog interceptDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private String trackerIbeacon;
    private int fugitiveId;
    private CheckDialog breakRuleDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    /**
     * Static, so the current fragment is shared by every instance of this activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    // 根据本地音量切换麦克风图标
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                float volume = (Float) msg.obj;
                // Volumes map to icons over [0, 0.5), [0.5, 0.75) and 0.75 or above. A negative
                // value leaves the icon unchanged.
                if (volume >= 0f && volume < 0.5) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone);
                } else if (volume >= 0.5 && volume < 0.75) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_half);
                } else if (volume >= 0.75) {
                    mToggleMuteButton.setImageResource(R.mipmap.microphone_full);
                }
            }
        }
    };

    private List<MessageBaseBean> messageList;
    private List<MessageTeamBean> mEquipNoticeList;

    /**
     * mTrip and myTeam are static and outlive a single activity instance; the receivers and
     * runnables read them on every tick.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private SELROLIAClient mClient;

    private DragFloatActionButton mToggleMuteButton;

    private QNMicrophoneAudioTrack mMicrophoneTrack;

    private boolean mMicEnabled = false;

    private boolean isJoinRoomSuccess;
    /**
     * Static and concurrent because volume callbacks write it and it is shared across instances.
     */
    private static Map<String, Double> voiceMap = new ConcurrentHashMap<>();
    // ibeacon 跟踪
    private int ibeaconType = 0;
    private boolean isRegisterAppStatusChangedListener = false;
    private boolean isLocationEnable;
    private long ibeaconDialogShowTime;
    private ProgressBar gameBorderProgress;
    private ImageView game_border_iv;
    private TextView gameBorderProgressTv;
    /**
     * Upper bound for averageRssi when deciding to open the intercept dialog.
     */
    private int trackRssi = 75;
    private int repair;
    private long startScanedTime;
    private int mCreatedType;
    // 重新扫描ibeacon
    Runnable searchIbeRunnable = () -> startScan();


    private Handler jammerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.getInstance(TraceActivity.this).playSound(18);
            // Repeats sound 18 every 6000 ms whatever msg.what is, until the messages are removed.
            jammerHandler.sendEmptyMessageDelayed(1, 6000);
        }
    };
    private Handler radarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.getInstance(TraceActivity.this).playSoundEffect(8);
            // Repeats sound effect 8 every 1000 ms whatever msg.what is, until the messages are
            // removed.
            radarHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1104:
                    if (messageList != null && messageList.size() > 0) {
                        MessageBaseBean bean = messageList.remove(0);
                        if (bean instanceof UserLocalData) {
                            showTaskSyncAnswerTip((UserLocalData) bean);
                        } else if (bean instanceof MessageTeamBean) {
                            MessageTeamBean bean1 = (MessageTeamBean) bean;
                            if (("scorechange").equals(bean1.getAction())) {
                                XToastUtil.showPlotToast(TraceActivity.this,
                                        2,
                                        1,
                                        0, null, bean1.getActiondata().score > 0 ? "+" + bean1.getActiondata().score : String.valueOf(bean1.getActiondata().score));
                            } else {
                                showTaskEquipTip(bean1);
                            }

                        }

                    }
                    // This re-posts every 3600 ms whether or not the queue had an item. At most
                    // one message is shown per tick, so toasts are spaced 3.6 s apart, and the
                    // loop runs until 1104 is removed.
                    mActivityHandler.sendEmptyMessageDelayed(1104, 3600);
                    break;
                case 1105:
                    if (mEquipNoticeList != null && mEquipNoticeList.size() > 0) {
                        MessageTeamBean bean = mEquipNoticeList.remove(0);
                        if (currentFragment instanceof TraceTaskDetailFragment) {
                            ((TraceTaskDetailFragment) currentFragment).getANewEquip(bean.getActiondata());
                        }
                        // Unlike 1104, this re-posts only while items remain. The queue drains at
                        // one item per 100 ms, and the loop stops once the queue is empty, so new
                        // items need a fresh 1105 message.
                        mActivityHandler.sendEmptyMessageDelayed(1105, 100);
                    }
                    break;
            }
        }
    };
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) || action.equals("android.location.MODE_CHANGED")) {
                // Act only when the GPS provider state differs from the cached isLocationEnable,
                // so repeated broadcasts for an unchanged state are ignored. The cache is updated
                // only on the traceType == 1 path.
                if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) == isLocationEnable)
                    return;
                if (mTrip == null)
                    return;
                if (mTrip.getFinish())
                    return;
                if (mCreatedType != 0) {
                    return;
                }
                if (traceType == 1) {
                    // A showing beacon dialog (type 1) blocks the location and Bluetooth prompts
                    // entirely, and isLocationEnable is then left unchanged.
                    if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                        return;
                    }
                    if (LocationUtils.isLocationEnabled(TraceActivity.this)) {
                        isLocationEnable = true;
                        startScan();
                        // Remove any pending copy before posting so only one chain of
                        // showTrackIbeacon runs. Two chains would run every check twice a second.
                        if (showTrackHandler != null) {
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }

                        if (updateLocationHandler != null) {
                            updateLocationHandler.removeMessages(1);
                            updateLocationHandler.sendEmptyMessage(1);
                        }
                        checkBluetoothValid(false);
                    } else {
                        isLocationEnable = false;
                        if (isRegisterAppStatusChangedListener) {
                            //注册了额状态监听器才进行显示
                            if (breakRuleDialog == null) {
                                // One breakRuleDialog is reused for all check types. The
                                // constructor type matters only when the dialog is first built,
                                // and setInfo switches it later: 1 from the beacon check, 2 for
                                // Bluetooth off, 3 for location off.
                                breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 3, false);
                            }
                            if (!breakRuleDialog.isShowing() && (personEscapeOrInterceptDialog == null) && (trackerPersonEscapeOrInterceptDialog == null)) {
                                breakRuleDialog.show();
                                breakRuleDialog.setInfo(3);
                            } else if (breakRuleDialog.getCheckType() == 2) {
                                breakRuleDialog.setInfo(3);
                            }
                            if (updateLocationHandler != null) {
                                updateLocationHandler.removeMessages(1);
                            }
                            // Returning true for the back key consumes it, so the dialog can only
                            // be closed from its own buttons.
                            breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                        if (mTrip == null)
                            return;
                        if (mTrip.getFinish())
                            return;
                        if (mCreatedType != 0) {
                            return;
                        }
                        if (traceType == 1) {
                            if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                                return;
                            }
                            if (isRegisterAppStatusChangedListener) {
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 2, false);
                                }
                                if (!breakRuleDialog.isShowing() && (personEscapeOrInterceptDialog == null) && (trackerPersonEscapeOrInterceptDialog == null)) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(2);
                                } else {
                                    if (breakRuleDialog.getCheckType() == 3) {
                                        breakRuleDialog.setInfo(2);
                                    }
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        } else {
                            // Every traceType other than 1 gets the tracker Bluetooth dialog. None
                            // of the trip and mCreatedType checks above apply to it.
                            if (trackerBlueDialog == null) {
                                trackerBlueDialog = new TraceCheckDialog(TraceActivity.this, mTrip, myTeam, 2);
                            }
                            if (!trackerBlueDialog.isShowing()) {
                                trackerBlueDialog.show();
                            }
                            trackerBlueDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                        }

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON: //11
                        q.j("TAG", "TURNING_ON");
                        break;
                    // Bluetooth on is handled even without a trip, unlike the off case. Only the
                    // tracker dialog is closed here; a breakRuleDialog stays as it is.
                    case BluetoothAdapter.STATE_ON:
                        if (mCreatedType != 0) {
                            return;
                        }
                        if (trackerBlueDialog != null && trackerBlueDialog.isShowing()) {
                            trackerBlueDialog.dismiss();
                            trackerBlueDialog = null;
                        }
                        // 检测到蓝牙开启，
                        startScan();
                        // Same as the location branch: cancel before re-posting so one 1 s chain
                        // runs, starting 2000 ms after Bluetooth comes on.
                        if (showTrackHandler != null) {
                            showTrackHandler.removeCallbacks(showTrackIbeacon);
                            showTrackHandler.postDelayed(showTrackIbeacon, 2000);
                        }
                        checkBluetoothValid(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:    //13
                        q.j("TAG", "STATE_TURNING_OFF");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private Handler gameBorderProgressHandler = new Handler() {
        // Math.toIntExact needs API 24.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both fade animations are built on every message, including countdown ticks that
            // never use them.
            Animation animationIn = AnimationHelper.createFadeAnimation(0f, 1f, 500);
            Animation animationOut = AnimationHelper.createFadeAnimation(1f, 0f, 500);
            switch (msg.what) {
                case 1:
                    // arg1 carries the progress left after the previous tick. At 0 the violation
                    // is reported with status 7 and the countdown stops. The first message must
                    // carry a non-zero arg1.
                    if (msg.arg1 == 0) {
                        gameBorderProgressTv.setText("您已违规");
                        // Math.toIntExact throws ArithmeticException if the id does not fit in an
                        // int.
                        int id = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        HttpRequestHelper.getInstance().changeTraceStatus(mTrip, myTeam, id, 7, false, TraceActivity.this);
                        return;
                    }
                    // The decrement starts from the bar's current progress, not from arg1. With
                    // the bar at 3, ticks show 2, 1, 0 one second apart, and the next tick reports
                    // the violation.
                    int arg1 = gameBorderProgress.getProgress();
                    int progress = arg1 - 1;
                    gameBorderProgress.setProgress(progress);
                    gameBorderProgressTv.setText("即将违规(" + progress + ")");
                    SoundManager.getInstance(TraceActivity.this).playSound(21);
                    if (TraceFragment.gameFenceVibrator == null) {
                        TraceFragment.gameFenceVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }
                    TraceFragment.gameFenceVibrator.vibrate(500);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = progress;
                    gameBorderProgressHandler.sendMessageDelayed(message, 1000);
                    break;
                case 2:
                    animationIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            game_border_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animationOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    game_border_iv.setVisibility(View.GONE);
                                    // The end of the fade-out restarts case 2, so the border
                                    // blinks once a second (500 ms in, 500 ms out) until messages
                                    // and animations are cleared.
                                    gameBorderProgressHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            game_border_iv.startAnimation(animationOut);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    game_border_iv.startAnimation(animationIn);
                    break;
            }
        }
    };
    private Handler dangerLevelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(10);
            // Modes 1 and 2 each cancel the other's pending message and then repeat themselves: 1
            // every 500 ms keeps the music playing, 2 every 1000 ms keeps it stopped. Every tick
            // of either mode vibrates for 10 ms, and neither loop ends by itself.
            switch (what) {
                case 1:
                    dangerLevelHandler.removeMessages(2);
                    dangerLevelHandler.sendEmptyMessageDelayed(1, 500);
                    if (!SoundPlayer.getPlayer().isPlaying())
                        SoundPlayer.play(TraceActivity.this, "trace_bgm.mp3");
                    break;
                case 2:
                    SoundPlayer.stop();
                    dangerLevelHandler.removeMessages(1);
                    dangerLevelHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }
    };
    private int totalMill = 2000;
    private int mill = 500;
    private double averageRssi = 0.00D;

    private Handler showTrackHandler = new Handler();
    private Runnable showTrackIbeacon = new Runnable() {
        @Override
        public void run() {
            if (mTrip == null)
                return;
            if (mTrip.getFinish())
                return;
            if (mCreatedType != 0) {
                return;
            }
            uploadOfficeBeaconInfo();
            if (traceType == 1) {
                // A startScanedTime of 0 means no scan has been recorded yet.
                if (startScanedTime == 0) {
                    // 提示开启ibeacon
                    if (!w_2.g("noOpenIbeacon").d("noOpenIbeacon")) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "请打开您的Ibeacon");
                        w_2.g("noOpenIbeacon").v("noOpenIbeacon", true);
                    }
                    uploadIbeaconInfo(2);
                    if (breakRuleDialog != null && breakRuleDialog.isShowing() && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                        //已经弹出了蓝牙或定位的提示弹窗，不需要再展示ibeacon的
                        return;
                    } else {
                        // The beacon dialog is shown only after the status listener is registered
                        // and ibeaconType is 1. With the initial ibeaconType of 0, only the upload
                        // happens.
                        if (isRegisterAppStatusChangedListener) {
                            if (ibeaconType == 1) {
                                //注册了额状态监听器才进行显示
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 1, false);
                                }
                                if (!breakRuleDialog.isShowing()) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(1);
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        }
                    }

                } else {
                    // No recorded scan within IBEACON_LOST_TIMEOUT counts as the beacon being off.
                    if (e0_2.d() - startScanedTime > AppConstants.IBEACON_LOST_TIMEOUT) {
                        if (breakRuleDialog != null && breakRuleDialog.isShowing() && (breakRuleDialog.getCheckType() == 2 || breakRuleDialog.getCheckType() == 3)) {
                            //已经弹出了蓝牙或定位的提示弹窗，不需要再展示ibeacon的
                            return;
                        }
                        uploadIbeaconInfo(2);
                        // 走到这里，说明用户一直在关闭ibeacon，那么就进行弹窗
                        if (isRegisterAppStatusChangedListener) {
                            if (ibeaconType == 1) {
                                //注册了额状态监听器才进行显示
                                if (breakRuleDialog == null) {
                                    breakRuleDialog = new CheckDialog(TraceActivity.this, mTrip, myTeam, 1, false);
                                }
                                if (!breakRuleDialog.isShowing()) {
                                    breakRuleDialog.show();
                                    breakRuleDialog.setInfo(1);
                                }
                                breakRuleDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                            }
                        }
                    } else { //走到这里，说明又打开了ibeacon，将弹窗取消
                        if (breakRuleDialog != null && breakRuleDialog.isShowing() && breakRuleDialog.getCheckType() == 1) {
                            breakRuleDialog.dismiss();
                            // Cleared to null so the next prompt of any type builds a new dialog.
                            breakRuleDialog = null;
                        }
                    }
                }
            } else if (traceType == 2) {
                // When repair is non-zero, the only work is closing an intercept dialog that has
                // been up over 15 s.
                if (repair == 0) {
                    if ((personEscapeOrInterceptDialog != null) && (personEscapeOrInterceptDialog.isShowing())) {
                        return;
                    }
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }

                    // With no fresh signal for over 15000, the intercept dialog is dismissed only
                    // once it has been up more than 15 s. averageRssi is then reset to 0, so a
                    // stale average cannot show it again.
                    if (e0_2.d() - startScanedTime > 15000) {
                        // 很久没有收到逃犯的信号，关闭弹窗
                        if (ibeaconDialogShowTime > 0) {
                            if ((e0_2.d() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                                if (interceptDialog != null && interceptDialog.isShowing()) {
                                    interceptDialog.dismiss();
                                }
                                averageRssi = 0;
                            }
                        }
                    } else {
                        // averageRssi must be above 0 and at most trackRssi (75). For example, 60
                        // opens the dialog and 80 does not. A fugitiveId of 0 never opens it.
                        if (averageRssi > 0 && averageRssi <= trackRssi && fugitiveId > 0) {
                            // 弹窗  并且逃犯id不能为0
                            if (getTrip() != null && !MMKV.mmkvWithID("trace_mine_not_boom")
                                    .contains("isTraceMine_" + getTrip().getId())) {

                                if (interceptDialog == null) {
                                    interceptDialog = new InterceptDialog(TraceActivity.this, mTrip, myTeam, trackerIbeacon, fugitiveId);
                                }
                                // The trip, team, beacon and fugitive are refreshed on every tick,
                                // even while the dialog is already showing.
                                interceptDialog.setInfo(mTrip, myTeam, trackerIbeacon, fugitiveId);
                                // The dialog is held back while the network tracker dialog is
                                // visible. ibeaconDialogShowTime is stamped only when the dialog
                                // actually opens, so the 15 s minimum counts from there.
                                if (!interceptDialog.isShowing() && ((netWorkTrackerDialog == null) || (!netWorkTrackerDialog.isShowing()))) {
                                    interceptDialog.show();
                                    ibeaconDialogShowTime = e0_2.d();
                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(1000);
                                }
                            }
                        } else {
                            // 隐藏弹窗
                            if (ibeaconDialogShowTime > 0) {
                                if ((e0_2.d() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                                    if (interceptDialog != null && interceptDialog.isShowing()) {
                                        interceptDialog.dismiss();
                                    }
                                    averageRssi = 0;
                                }
                            }
                        }
                    }
                } else {
                    if (ibeaconDialogShowTime > 0) {
                        if ((e0_2.d() - ibeaconDialogShowTime > 15000)) { //弹窗的持续时间在15s
                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                interceptDialog.dismiss();
                            }
                            averageRssi = 0;
                        }
                    }
                }
            }
            // The 1 s loop continues only by reaching this line. Every early return above stops
            // it: no trip, a finished trip, mCreatedType != 0, a Bluetooth or location dialog
            // already up, or an escape/intercept dialog showing. It stays stopped until the
            // Bluetooth or location receiver posts it again.
            showTrackHandler.postDelayed(showTrackIbeacon, 1000); // 每隔1s检测一次
        }
    };

    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_in_background")) {
                String result = intent.getStringExtra("result");
                if (result != null && !"".equals(result.trim())) {

                }
            }
        }
    };


    private SELROLIAEventListener selroliaEventListener = new SELROLIAEventListener() {
        @Override
        public void onAudioRouteChanged(QNAudioDevice device) {
            q.j("onAudioRouteChanged: " + device.name());
            // Reapply the app's audio route after every route change reported by the RTC engine.
            AudioRouteUtil.applyRoute(TraceActivity.this);
        }
    };

    private final QNClientEventListener mClientEventListener = new QNClientEventListener() {
        @Override
        public void onConnectionStateChanged(QNConnectionState state, @Nullable QNConnectionDisconnectedInfo disconnectedInfo) {
            Log.i("RoomActivity", "onConnectionStateChanged:" + state.name());
            switch (state) {
                case CONNECTING:
                    q.j(TraceActivity.this.getString(R.string.connecting_to));
                    break;
                // Both connect and reconnect publish the mic track and mute it, so after any
                // reconnect the mic is muted whatever mMicEnabled says. mClient and
                // mMicrophoneTrack must exist before the client connects.
                case CONNECTED:
                case RECONNECTED:
                    q.j(TraceActivity.this.getString(R.string.connected_to_room));
                    //发布本地音频轨
                    mClient.publish(mMicrophoneTrack);
                    //静音
                    mMicrophoneTrack.setMuted(true);
                    isJoinRoomSuccess = true;
                    break;
                case RECONNECTING:
                    q.j(TraceActivity.this.getString(R.string.reconnecting_to_room));
                    break;
                case DISCONNECTED:
                    isJoinRoomSuccess = false;
                    // Only disconnects with reason ERROR are examined; other disconnects just
                    // clear isJoinRoomSuccess.
                    if (disconnectedInfo != null && disconnectedInfo.getReason() == QNConnectionDisconnectedInfo.Reason.ERROR) {
                        switch (disconnectedInfo.getErrorCode()) {
                            case 10001:
                                q.j("roomToken 错误，请检查后重新生成，再加入房间");
                                break;
                            case 10002:
                                q.j("roomToken过期");
                                break;
                            case 10022:
                                q.j("不允许同一用户重复加入");
                                break;
                            case 10054:
                                q.j("该设备不支持指定的音视频格式，无法进行连麦");
                                break;
                            case 21001:
                                q.j("服务验证时出错，可能为服务网络异常");
                                break;
                            case 21005:
                                q.j("非预期错误");
                                // This is the only error code that closes the activity.
                                TraceActivity.this.finish();
                                break;
                            case 21003:
                                // Falls through on purpose, so the code and message are also
                                // logged by default.
                                q.j("内部重连失败");
                                // 继续输出错误码
                            default:
                                q.j("errorCode:" + disconnectedInfo.getErrorCode()
                                        + " description:" + disconnectedInfo.getErrorMessage());
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onUserJoined(String remoteUserId, String userData) {
            q.j("onRemoteUserJoined:" + "remoteUserId = " + remoteUserId + " ," + "userData = " + userData);
        }

        @Override
        public void onUserReconnecting(String remoteUserId) {
            q.j("远端用户: " + remoteUserId + " 重连中");
        }

        @Override
        public void onUserReconnected(String remoteUserId) {
            q.j("远端用户: " + remoteUserId + " 重连成功");
        }

        @Override
        public void onUserLeft(String remoteUserId) {
            q.j("onRemoteUserLeft:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserPublished(String remoteUserId, List<QNRemoteTrack> tracks) {
            q.j("onRemotePublished:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserUnpublished(String remoteUserId, List<QNRemoteTrack> tracks) {
            q.j("onRemoteUnpublished:" + "remoteUserId = " + remoteUserId);
            voiceMap.remove(remoteUserId);
        }

        @Override
        public void onSubscribed(String remoteUserId,
                                 List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
            q.j("onSubscribed:" + "remoteUserId = " + remoteUserId);
        }

        @Override
        public void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeInfo) {
            for (QNAudioVolumeInfo info : volumeInfo) {
                q.j(info.userID + "__" + info.getVolume());
                // Volumes for every user are kept, keyed by user id; ConcurrentHashMap rejects
                // null keys and values. An entry is removed only when that user unpublishes.
                voiceMap.put(info.userID, (double) info.getVolume());
                if (("").equals(info.userID)) {//本地用户
                    // While the mic is off the disabled icon is set directly and no volume message
                    // is sent.
                    if (!mMicEnabled) {
                        mToggleMuteButton.setImageResource(R.mipmap.microphone_disable);
                        continue;
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = info.getVolume();
                        voiceHandler.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {

        }

        @Override
        public void onMediaRelayStateChanged(String channelName, QNMediaRelayState state) {

        }

    };
    private final QNNetworkQualityListener mNetworkQualityListener = new QNNetworkQualityListener() {
        @Override
        public void onNetworkQualityNotified(QNNetworkQuality networkQuality) {

        }
    };
}
