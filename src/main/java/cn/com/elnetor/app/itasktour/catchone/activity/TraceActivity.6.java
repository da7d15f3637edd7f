package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.PropActiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.TripRankBean;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;
import cn.com.elnetor.app.itasktour.service.LocationService;
import cn.com.elnetor.app.itasktour.service.Utils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.dialog.EquipTraceDialog;
import cn.com.elnetor.app.itasktour.view.dialog.LimitDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TestClearDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.SPUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import config.AppConfig;

import location.LocationHelper;

public class TraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener,
        View.OnClickListener, g0_2.c_2, TraceEventCallback {

    /**
     * Static, so these values are shared by every instance of the activity, and setTripRank can
     * write mRankBean without one.
     */
    private static TeamInfoBean myTeam;
    private static TripBean mTrip;
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment; // 当前fragment
    private static TripRankBean mRankBean;

    private TextView jammer_tv;
    private RelativeLayout jammerWaveProgressRl;
    private WaveProgressView jammerWaveProgress;
    private CountDownTimer jammerTimer;
    private int jammerStatus = -1;//隐身倒计时的状态标识
    private int traceType = 0;

    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;

    private Handler dangerLevelHandler;
    private EquipTraceDialog equipNewdialog; // 道具装备弹框
    private boolean isShowRealLocationDialog;

    private List<MessageBaseBean> messageList;
    private List<MessageTeamBean> mEquipNoticeList; // 队伍装备通知列表

    private final Ble<BleRssiDevice> ble = Ble.getInstance();
    Handler searchIbeHandler = new Handler();
    Runnable searchIbeRunnable;

    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;

    /**
     * 设置中央红点的闪烁模式变化
     */
    private void setFlickerAnimation(ImageView view, int dangerLevel) {
        final long duration;
        // Only levels 0 and 1 send a handler message and change the image. Any other level gets a
        // zero duration, and the view keeps its current image.
        if (dangerLevel == 0) { // 低危
            dangerLevelHandler.sendEmptyMessage(2);
            duration = 500; // 闪烁速率缓慢
            view.setImageResource(R.mipmap.danger_orange);
        } else if (dangerLevel == 1) { // 高危
            dangerLevelHandler.sendEmptyMessage(1);
            duration = 250; // 闪烁速率较快
            view.setImageResource(R.mipmap.danger_red);
        } else {
            duration = 0;
        }

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(duration); // 完成一次渐变的持续时间
        alphaAnimation.setInterpolator(new LinearInterpolator());// 這是一個線型插值器，變化率恒定
        alphaAnimation.setRepeatCount(-1);// 重複次數。-1爲無限重複，0爲不重複
        alphaAnimation.setRepeatMode(Animation.REVERSE); // 当前动画结束后的运动方式，正序/逆序
        view.setAnimation(alphaAnimation);
    }

    /**
     * 设置隐身冷却
     */
    private void setJammerCooling(String status) {
        String start = SPUtils.getInstance("JAMMER_HIDE_START").getString("JAMMER_HIDE_START");
        long currentTIme;
        long startTime;
        long endTime;

        // Strings longer than 23 characters go through StringUtils.normalizeDate before parsing;
        // shorter ones are parsed as they are. The same length rule is applied to status below.
        if (start.length() > 23) {
            startTime = TimeUtils.string2Millis(StringUtils.normalizeDate(start));
        } else {
            startTime = TimeUtils.string2Millis(start);
        }
        // 隐身结束前剩余的时间
        final long futureTime;
        if (status.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeDate(status)) - startTime;
            currentTIme = TimeUtils.getNowMills() - startTime; // 已经经过的时间
            futureTime = TimeUtils.string2Millis(StringUtils.normalizeDate(status)) - TimeUtils.getNowMills(); // 剩余的时间
        } else {
            futureTime = TimeUtils.string2Millis(status) - TimeUtils.getNowMills();
            currentTIme = TimeUtils.getNowMills() - startTime; // 已经经过的时间
            endTime = TimeUtils.string2Millis(status) - startTime;
        }

        // 记录已经经过的秒数
        final int[] current = {(int) (currentTIme / 1000)}; // 当前的进度
        jammerWaveProgressRl.setVisibility(View.VISIBLE);
        jammerWaveProgress.setVisibility(View.VISIBLE);
        jammerWaveProgress.setWaveColor("#99242E47");
        // Whole seconds; integer division drops the remainder, so a 300500 ms span gives a maximum
        // of 300.
        jammerWaveProgress.setMaxProgress((int) (endTime / 1000));
        jammerWaveProgress.setCurrent(current[0], "");

        // When status is already in the past, futureTime is zero or negative and CountDownTimer
        // calls onFinish at once on start, so the button goes straight back to "隐身".
        jammerTimer = new CountDownTimer(futureTime, 1000) {
            @Override
            public void onFinish() {
                // 时间到，恢复隐身按钮
                jammerStatus = 0;
                jammer_tv.setText("隐身");
                jammerWaveProgressRl.setVisibility(View.GONE);
                jammerWaveProgress.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long currTime) {
                // 每秒推进一次进度条
                current[0]++;
                // Keeps the bar between 0 and the maximum: progress starts negative if now is
                // before start, and can run past the end while the timer's last ticks arrive.
                if (current[0] >= 0 && current[0] <= (int) (endTime / 1000)) {
                    jammerWaveProgress.setCurrent(current[0], "");
                }

                // Worked example: currTime 3725000 ms is 0 days, 1 hour, 2 minutes, 5 seconds,
                // shown as "62:05". Days and hours are folded into the minute count, so the text
                // is always minutes:seconds.
                long mDay = currTime / (24 * 60 * 60 * 1000);
                long mHour = (currTime - mDay * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                long mMin = (currTime - mDay * (24 * 60 * 60 * 1000)
                        - mHour * (60 * 60 * 1000)) / (60 * 1000);
                long mSec = (currTime - mDay * (24 * 60 * 60 * 1000)
                        - mHour * (60 * 60 * 1000) - mMin * (60 * 1000)) / (1000);
                String mSec1 = String.valueOf(mSec);
                if (mSec <= 9) {
                    mSec1 = "0" + String.valueOf(mSec);
                }

                if (mDay > 0) {
                    jammer_tv.setText((mDay * 24 * 60 + mHour * 60 + mMin) + ":" + mSec1);
                } else {
                    if (mHour > 0) {
                        jammer_tv.setText((mHour * 60 + mMin) + ":" + mSec1);
                    } else {
                        // Minutes under 10 get a leading zero: 185000 ms shows as "03:05".
                        if (mMin > 9) {
                            jammer_tv.setText((mMin) + ":" + mSec1);
                        } else {
                            jammer_tv.setText("0" + (mMin) + ":" + mSec1);
                        }
                    }
                }
            }

        };
        // 2 marks a running countdown; onFinish sets it back to 0, and -1 means no countdown has
        // been set up yet.
        jammerStatus = 2;
        jammerTimer.start();
    }

    /**
     * 设置装备新消息
     */
    private void setNewEquipDialog(MessageTeamBean messageEquip) {
        if (mEquipNoticeList == null) {
            mEquipNoticeList = new ArrayList<MessageTeamBean>();
        }
        mEquipNoticeList.add(messageEquip);
        // 1105: 处理新的队伍装备通知
        if (mEquipNoticeList != null && mEquipNoticeList.size() > 0 && (!mActivityHandler.hasMessages(1105))) {
            mActivityHandler.sendEmptyMessageDelayed(1105, 200);
        }
    }

    public static void setTripRank(TripRankBean rankBean) {
        mRankBean = rankBean;
    }

    /**
     * 设置当前任务的tips类型
     * @param messageEquip
     */
    private void showTaskEquipTip(MessageTeamBean messageEquip) {
        if (messageEquip.getActiondata() == null) {
            return;
        }
        if (!(messageEquip.getAction().equals("equip")
                || messageEquip.getAction().equals("equipuse"))) {
            return;
        }
        // The first id in getids wins; compoundid is used only when the list is null or empty. An
        // id of 0 means nothing is requested.
        long equipId = 0;
        if (messageEquip.getActiondata().getids
                != null && messageEquip.getActiondata().getids.size() != 0) {
            equipId = messageEquip.getActiondata().getids.get(0);
        } else if (messageEquip.getActiondata().compoundid != 0) {
            equipId = messageEquip.getActiondata().compoundid;
        }
        if (equipId != 0) {
            if (mTrip == null || myTeam == null) {
                return;
            }
            // Failures and bad network are ignored, so a failed lookup shows no icon.
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onBadNetwork(String message) {

                }

                @Override
                public void onError(String action, String message, int code) {

                }

                @Override
                public void onRequest(String action, boolean isStart, boolean isCanceled) {

                }

                @Override
                public void onSuccess(String response, String action, int code) {
                    EquipBean equipBean = TasktourApplication.getGson().fromJson(response, EquipBean.class);
                    showEquipIcon(messageEquip, equipBean);
                }
            };
            // The current fragment is refreshed before the request, except for the task detail
            // fragment.
            if (currentFragment != null && !(currentFragment instanceof TraceTaskDetailFragment)) {
                currentFragment.refreshData();
            }
            HttpRequestHelper.getInstance().getTeamEquip(mTrip, myTeam, equipId, callback);
        }
    }

    /**
     * 显示装备图标和文案显示
     * @param messageEquip
     * @param equipBean
     */
    private void showEquipIcon(MessageTeamBean messageEquip, EquipBean equipBean) {
        String equipName = "";
        if (!StringUtils.isEmpty(equipBean.name)) {
            equipName = equipBean.name;
        }
        SpannableStringBuilder spannableStringBuilder = null;
        if (messageEquip != null) {
            if ("equip".equals(messageEquip.getActiondata().action)) {
                String getNewEquipStr = getString(R.string.tips_compound_new_equip);
                getNewEquipStr += equipName;
                getNewEquipStr += getString(R.string.tips_compound_get_new_equip);
                spannableStringBuilder = new SpannableStringBuilder(getNewEquipStr);
                // Three spans: the leading text and trailing text in dark, the equip name between
                // them in red. An empty name yields an empty red span.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), 0, getString(R.string.tips_compound_new_equip).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff2d55), getString(R.string.tips_compound_new_equip).length(), getString(R.string.tips_compound_new_equip).length() + equipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), getString(R.string.tips_compound_new_equip).length() + equipName.length(), getString(R.string.tips_compound_new_equip).length() + equipName.length() + getString(R.string.tips_compound_get_new_equip).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if ("equipuse".equals(messageEquip.getActiondata().action)) {
                String useNewEquipStr = getString(R.string.tips_equip_exchanged) + " " + equipName;
                spannableStringBuilder = new SpannableStringBuilder(useNewEquipStr);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff2d55), 0, equipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff1d2b3c), equipName.length(), useNewEquipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String equipUrl = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + equipBean.id;

                PopupUtils.updateDialogs(2, equipUrl);
                q7.c_2.c().k(new PropActiveBean(equipUrl));
            }
        }
        if (spannableStringBuilder != null) {
            // A compound notice always counts as 1; otherwise nums is used. The label gets a "+"
            // only when positive: nums 3 shows "+3", 0 shows "0".
            int num = messageEquip.getActiondata().compoundid > 0 ? 1 : messageEquip.getActiondata().nums;
            XToastUtil.showPlotToast(this, 2, 2,
                    equipBean.getEquipIcon(equipBean.getIntType()),
                    CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1),
                    num > 0 ? "+" + num : String.valueOf(num));
        }
    }

    private void showClearTestDialog() {
        // The dialog is reused; its listeners and text are set again on each call.
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView tvText = testClearDialog.findViewById(R.id.text);
        Button btn_clear = testClearDialog.findViewById(R.id.clear_btn);
        Button btn_ok = testClearDialog.findViewById(R.id.ok_btn);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing keeps the data: the dialog is dismissed and the activity finishes
                // without any request.
                testClearDialog.dismiss();
                finish();
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is not cancelable, so it stays up while the LEAVE action for
                // the team is sent.
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(TraceActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }

                HttpRequestHelper.getInstance().teamAction("LEAVE", myTeam, mTrip, TraceActivity.this);
            }
        });

        tvText.setText("是否保留测试数据？");

        testClearDialog.show();
    }

    private void showFragment(String tag, boolean animation, Object... tagData) {
        showFragment(true, tag, animation, tagData);
    }

    /**
     * 测试队伍时询问是否限制真实定位
     */
    private void showLimitDialog() {
        // A test team is asked at most once per activity instance; any other team always plays
        // with the location limit ignored.
        if (myTeam.getTest()) {
            if (!isShowRealLocationDialog) {
                showRealLocationDialog();
                isShowRealLocationDialog = true;
            }
        } else {
            AppConfig.getInstance().ignoreLocationLimit = true;
        }
    }

    /**
     * 显示确认真实/不限制位置弹框
     */
    private void showRealLocationDialog() {
        LimitDialog limitDialog = new LimitDialog(this);
        // Not cancelable, so the player must choose one of the two buttons before
        // ignoreLocationLimit is set by this dialog.
        limitDialog.setCancelable(false);
        limitDialog.setNeedConfirm(true);
        limitDialog.setDialogButtonText(getString(R.string.msg_location_limit_on), getString(R.string.msg_location_limit_off));
        limitDialog.uploadData(getString(R.string.msg_location_limit_set), null, 0, true);
        limitDialog.setOnTipClickListener(new LimitDialog.OnTipClickListener() {
            @Override
            public void onGreenButtonClick() {//真实定位游戏
                SoundManager.getInstance(TraceActivity.this).playSound(R.raw.button_click);
                AppConfig.getInstance().ignoreLocationLimit = false;
            }

            @Override
            public void onWhiteButtonClick() {//不限制定位游戏
                SoundManager.getInstance(TraceActivity.this).playSound(R.raw.button_click);
                AppConfig.getInstance().ignoreLocationLimit = true;
            }
        });
        limitDialog.show();
    }

    /**
     * 技能道具点击展示弹框
     * @param equipBean
     */
    private void showSkillDialog(TraceEquipBean.DataBean equipBean) {
        SkillPropsDialog equipDialog = new SkillPropsDialog(this, equipBean);
        if (!equipDialog.isShowing()) {
            equipDialog.show();
        }
    }

    private void showTaskSyncAnswerTip(UserLocalData messageChat) {
        // STORY messages never produce a toast.
        if ("STORY".equalsIgnoreCase(messageChat.getType())) {
            return;
        }
        String taskTitle;
        if (!StringUtils.isEmpty(messageChat.getTasktitle())) {
            taskTitle = messageChat.getTasktitle();
        } else {
            taskTitle = getString(R.string.skip_new_task);
        }
        // An action other than "ignore" or "finish" shows the plain title.
        if ("ignore".equals(messageChat.getAction())) {
            taskTitle = getString(R.string.skip_task, taskTitle);
        } else if ("finish".equals(messageChat.getAction())) {
            taskTitle = getString(R.string.finish_task, taskTitle);
        }
        XToastUtil.showNormalCompleteTaskToast(this, 2, CommonUtil.getImagePath(messageChat.getAvater(), null, -1), messageChat.getAnsweruser(), taskTitle, String.valueOf(messageChat.getScore()));
    }

    private void showTaskIcon(TraceEquipBean.DataBean bean) {
        if (bean == null) {
            return;
        }
        // Needs mTrip to be set, since the trip model id is read here.
        equipNewdialog = new EquipTraceDialog(this, bean, traceType, mTrip.getMyTripModelId());
        equipNewdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        equipNewdialog.setOnEquipItemClickListener(new EquipTraceDialog.OnEquipItemClickListener() {
            @Override
            public void OnEquipItemClick(String name) {
            }
        });
        equipNewdialog.show();
        // The limit question is raised right after the equip dialog is shown, so for a test team
        // both dialogs can be up at once.
        showLimitDialog();
    }

    /**
     * 显示消息方式
     * @param messageBaseBean
     */
    private void showTipViews(MessageBaseBean messageBaseBean) {
        // 属于当前故事的队伍消息不再提示
        if (messageBaseBean instanceof MessageTeamBean) {
            // Team messages belonging to the current story are dropped before they are queued.
            String storyId = getCurrentStoryId();
            if (storyId != null && (storyId.equalsIgnoreCase((((MessageTeamBean) messageBaseBean).getActiondata().storyId)))) {
                return;
            }
        }
        if (messageList == null) {
            messageList = new ArrayList<MessageBaseBean>();
        }
        // A message that is already queued (by equals) is not added twice.
        if (!messageList.contains(messageBaseBean)) {
            messageList.add(messageBaseBean);
        }

        // 答题消息排在队伍消息之前
        Collections.sort(messageList, new Comparator<MessageBaseBean>() {
            @Override
            public int compare(MessageBaseBean o1, MessageBaseBean o2) {
                if (o1 instanceof MessageTeamBean && o2 instanceof UserLocalData) {
                    return 1;
                } else if (o1 instanceof UserLocalData && o2 instanceof MessageTeamBean) {
                    return -1;
                }
                return 0;
            }
        });

        // 1104: 显示下一条提示
        if (!mActivityHandler.hasMessages(1104)) {
            mActivityHandler.sendEmptyMessageDelayed(1104, 1500);
        }
    }

    /**
     * 更新当前行程结束状态
     * @param what
     */
    private void showTripFinishOrTripEndDialog(int what) {
        // Only code 10000 in trace type 1 marks the trip finished; every other combination changes
        // nothing.
        if (what == 10000 && traceType == 1) {
            mTrip.setFinish(true);
        }
    }

    private void startLocationService() {
        // Started on the application context and stopped through a broadcast in
        // stopLocationService, not by stopService.
        getApplicationContext().startService(new Intent(this, LocationService.class));
        LocationHelper.getInstance().start(getApplicationContext());
    }

    private void startScan() {
        try {
            // Stopping first removes the pending search runnable and any running scan, so a
            // restart never leaves two scans on the same callback.
            stopScan();
            ble.startScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopLocationService() {
        sendBroadcast(Utils.createCloseIntent());
    }

    private void stopPlayFromRawFile() {
        SoundPlayer.stop();
    }

    private void stopScan() {
        searchIbeHandler.removeCallbacks(searchIbeRunnable);
        // The callback is cancelled only when a scan is actually running.
        if (ble.isScanning()) {
            ble.stopScan();
            ble.cancelCallback(scanCallback);
        }
    }

    private void syncAndShowExchangeEquipTip(MessageTeamBean messageEquip) {
        showTipViews(messageEquip);
    }

}
