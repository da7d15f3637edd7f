package cn.com.elnetor.app.itasktour.catchone.activity;

import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.JammerFinishEvent;
import cn.com.elnetor.app.itasktour.funbase.RequestRepairEvent;
import cn.com.elnetor.app.itasktour.funbase.SetEavesdropEvent;
import cn.com.elnetor.app.itasktour.funbase.SetJammerEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundProgressBar;
import cn.com.elnetor.app.itasktour.view.WaveProgressView;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.g0_2;
import com.qiniu.droid.rtc.SELROLIAClient;

import org.greenrobot.eventbus.ThreadMode;

import q7.m_2;

import callback.TraceEventCallback;

import timer.CountdownTimer;
import timer.CountDownListener;

public class TraceActivity extends BaseActivity implements
        AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {
    private SELROLIAClient mClient;

    private RelativeLayout jammerWaveProgressRl;
    private RoundProgressBar jammerCountView;
    private CountdownTimer traceMineTimer;
    private RelativeLayout eavesdropWaveProgressRl;

    private RelativeLayout message_content_rl;
    private RelativeLayout infoTipRl;
    private RelativeLayout tip_progress_dialog;
    private RelativeLayout mine_message_rl;
    private RelativeLayout mineContentRl;
    private ImageView tipBacIv;
    private TextView topMsgTv;
    private TextView bottomMsgTv;
    private TextView oidTv;
    private ProgressBar tipProgress;
    private LottieAnimationView arrow_white_left;
    private LottieAnimationView arrow_white_right;
    private ImageView ivInfo;
    private ImageView danger_iv;
    private TextView eavesdropTv;
    private TextView jammer_tv;
    private TextView mine_tv;
    private TextView mine_tv1;
    private TextView progressTextTv;
    private static TripBean mTrip;

    private Handler jammerHandler;

    /**
     * -1 until the first event, 0 when available, 1 while running.
     */
    private int jammerStatus = -1;
    private int eavesdropStatus = -1;


    private WaveProgressView jammerWaveProgress;
    private WaveProgressView eavesdropWaveProgress;
    /**
     * 窃听进度条
     */
    private RoundProgressBar eavesdropCountView;
    private String mRoomToken;


    /**
     * The room is joined only when this is 1.
     */
    private int traceType = 0;

    private int progress = 1;

    /**
     * Repair length in one-second ticks; the timer below runs totalProgress * 1000 ms.
     */
    private int totalProgress = 60;

    @m_2(threadMode = ThreadMode.MAIN)
    public void setEavesdropEvent(SetEavesdropEvent setEavesdropEvent) {
        // This join and the one below have opposite isUseEavesdrop conditions, so one event joins
        // the room at most once, and only when traceType is 1 and isCanJoinRoom() agrees.
        if (setEavesdropEvent.isUseEavesdrop() && traceType == 1 && isCanJoinRoom()) {
            mClient.join(mRoomToken);
        }
        String wiretapOver = setEavesdropEvent.getWiretapOver();
        String hideCooling = setEavesdropEvent.getWiretapCooling();

        // A null, empty or literal "null" end time means no eavesdrop is running. Only the cooling
        // time then decides between cooling and available.
        if (wiretapOver == null || wiretapOver.equals("null") || wiretapOver.equals("")) {
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
            } else {
                long time = 0;
                // Strings longer than 23 characters go through normalizeTime before parsing.
                // Shorter ones are parsed with TimeUtils' default pattern.
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setEavesdropCooling(hideCooling);
                } else {
                    eavesdropStatus = 0;
                    eavesdropTv.setText("窃听");
                }
            }
            return;
        }

        long endTime = 0;
        if (wiretapOver.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeTime(wiretapOver));
        } else {
            endTime = TimeUtils.string2Millis(wiretapOver);
        }

        if (endTime > TimeUtils.getNowMills()) {
            //wiretapOver是否大于当前时间，，END ，，隐藏结束时间 - 隐藏开始时间=总用时， 当前时间 - 隐藏开始时间=已用时
            //开始进度条，
            //wiretapOver不为空，并且大于当前时间
            eavesdropWaveProgressRl.setVisibility(View.VISIBLE);
            eavesdropWaveProgress.setVisibility(View.VISIBLE);
            eavesdropTv.setText("窃听中");
            // The start time comes from the EAVESDROP_START preferences, not from the event. Total
            // = end - start, used = now - start, so the countdown gets the remaining end - now.
            long hideStart = SPUtils.getInstance("EAVESDROP_START").getLong("EAVESDROP_START");
            long totalTime = endTime - hideStart;
            long usedTime = TimeUtils.getNowMills() - hideStart;
            // The percentage is computed in long arithmetic, so the fraction is dropped before it
            // becomes a double. For example, 100 * 15000 / 60000 gives 25, and 100 * 59999 / 60000
            // gives 99.
            double percent = 100L * usedTime / totalTime;
            eavesdropWaveProgress.setWaveColor("#99FF477A");
            eavesdropWaveProgress.setMaxProgress(100);
            eavesdropWaveProgress.setCurrent((int) percent, "");
            eavesdropCountView.setCountDownTimeMillis(totalTime - usedTime);
            eavesdropCountView.setProgressPercent((int) percent);
            eavesdropStatus = 1;
            // An event that did not just use the eavesdrop, but finds one still running, rejoins
            // the room so listening resumes.
            if (!setEavesdropEvent.isUseEavesdrop() && traceType == 1 && isCanJoinRoom()) {
                mClient.join(mRoomToken);
            }
            eavesdropCountView.start();
            eavesdropCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Ticks 0-99 only move the wave. Reaching 100 ends the eavesdrop: toast, leave
                    // the room, hide the counter and start cooling with the cooling time captured
                    // from this event.
                    if (progress >= 0 && progress < 100) {
                        eavesdropWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "窃听结束");
                        if (null != mClient) {
                            mClient.leave();
                        }
                        eavesdropCountView.setVisibility(View.GONE);
                        setEavesdropCooling(hideCooling);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            //wiretapOver has passed: a non-empty cooling time means the cooling may still be running
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                eavesdropStatus = 0;
                eavesdropTv.setText("窃听");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setEavesdropCooling(hideCooling);
                } else {
                    eavesdropStatus = 0;
                    eavesdropTv.setText("窃听");
                }
            }
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void setJammerEvent(SetJammerEvent setJammerEvent) {
        String hideOver = setJammerEvent.getHideOver();
        String hideCooling = setJammerEvent.getHideCooling();

        if (hideOver == null || hideOver.equals("null") || hideOver.equals("")) {
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                jammerStatus = 0;
                jammer_tv.setText("隐身");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText("隐身");
                }

            }
            return;
        }

        long endTime = 0;
        if (hideOver.length() > 23) {
            endTime = TimeUtils.string2Millis(StringUtils.normalizeTime(hideOver));
        } else {
            endTime = TimeUtils.string2Millis(hideOver);
        }

        if (endTime > TimeUtils.getNowMills()) {
            //hideOver是否大于当前时间，，END ，，隐藏结束时间 - 隐藏开始时间=总用时， 当前时间 - 隐藏开始时间=已用时
            //开始进度条，
            //hideOver不为空，并且大于当前时间
            jammerWaveProgressRl.setVisibility(View.VISIBLE);
            jammerWaveProgress.setVisibility(View.VISIBLE);
            jammer_tv.setText("隐身中");
            // JammerFinishEvent(false) is posted while hiding runs. The matching true is posted
            // only when the counter reaches 100.
            q7.c_2.c().k(new JammerFinishEvent(false));
            // Message 1 keeps going while hiding is active. It is removed when the counter hits
            // 100.
            jammerHandler.sendEmptyMessage(1);
            // The start time is read from the HIDE_START preferences. The same long division as
            // the eavesdrop path truncates the percent.
            long hideStart = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
            long totalTime = endTime - hideStart;
            long usedTime = TimeUtils.getNowMills() - hideStart;
            double percent = 100L * usedTime / totalTime;
            jammerWaveProgress.setWaveColor("#99FF477A");
            jammerWaveProgress.setMaxProgress(100);
            jammerWaveProgress.setCurrent((int) percent, "");
            jammerCountView.setCountDownTimeMillis(totalTime - usedTime);
            jammerCountView.setProgressPercent((int) percent);
            jammerStatus = 1;
            jammerCountView.start();
            jammerCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Only 0-99 update the wave. At 100 the handler message is cleared and cooling
                    // starts before the finish event is posted.
                    if (progress >= 0 && progress < 100) {
                        jammerWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        XToastUtil.showTraceTextToast(TraceActivity.this, "隐身结束");
                        jammerHandler.removeMessages(1);
                        jammerCountView.setVisibility(View.GONE);
                        setJammerCooling(hideCooling);
                        q7.c_2.c().k(new JammerFinishEvent(true));

                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            //hideOver has passed: a non-empty cooling time means the cooling may still be running
            if (hideCooling == null || hideCooling.equals("null") || hideCooling.equals("")) {
                jammerStatus = 0;
                jammer_tv.setText("隐身");
            } else {
                long time = 0;
                if (hideCooling.length() > 23) {
                    time = TimeUtils.string2Millis(StringUtils.normalizeTime(hideCooling));
                } else {
                    time = TimeUtils.string2Millis(hideCooling);
                }
                if (time > TimeUtils.getNowMills()) {
                    setJammerCooling(hideCooling);
                } else {
                    jammerStatus = 0;
                    jammer_tv.setText("隐身");
                }

            }
        }
    }

    private boolean isRegisterAppStatusChangedListener;


    @m_2(threadMode = ThreadMode.MAIN)
    public void setMessageAnimation(MessageAnimationEvent messageAnimationEvent) {
        // Messages are ignored until a trip is set and after it is finished.
        if (mTrip == null) {
            return;
        }
        if (mTrip.getFinish()) {
            return;
        }
        String action = messageAnimationEvent.getAction();
        String msg = messageAnimationEvent.getMsg();
        String top_msg = messageAnimationEvent.getTopMsg();
        String bottom_msg = messageAnimationEvent.getBottomMsg();
        // Every action except tracemine uses the fading banner. tracemine uses the mine panel
        // instead and is also kept out of the 6000 ms auto-hide below.
        if (!action.equals("tracemine")) {
            tipBacIv.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            arrow_white_left.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            arrow_white_right.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            AnimationHelper.slideInFromBottomDelayed(message_content_rl, 500, 0);
        }
        if (action.equals("newtracker_into")) {//新人加入
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.VISIBLE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
        } else if (action.equals("two_hundred_meter")) {//距离200米
            // Distance alerts are dropped unless isRegisterAppStatusChangedListener is true.
            if (!isRegisterAppStatusChangedListener) return;
            SoundManager.getInstance(this).playSoundEffect(9);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.two_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("one_hundred_meter")) {//距离100米
            if (!isRegisterAppStatusChangedListener) return;
            SoundManager.getInstance(this).playSoundEffect(9);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("trigger_mines")) {//触发地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            oidTv.setVisibility(View.GONE);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.toast_bg_blue);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.GONE);
            bottomMsgTv.setText(msg);
        } else if (action.equals("invisible")) {//隐身
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("usemine")) {//逃亡者：地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            infoTipRl.setVisibility(View.VISIBLE);
            tipBacIv.setBackgroundResource(R.mipmap.one_hundred_meter);
            ivInfo.setVisibility(View.GONE);
            topMsgTv.setVisibility(View.VISIBLE);
            topMsgTv.setText(top_msg);
            bottomMsgTv.setText(bottom_msg);
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(messageAnimationEvent.getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (action.equals("tracemine")) {//点中地雷
            SoundManager.getInstance(this).playSoundEffect(9);
            // Effect 12 plays only when the stored status is not 0; it is then set to 0. Repeated
            // tracemine events skip it until something stores a non-zero status again.
            if (SPUtils.getInstance("REPARE_STATUS").getInt("REPARE_STATUS", -1) != 0) {
                SoundManager.getInstance(this).playSoundEffect(12);
                SPUtils.getInstance("REPARE_STATUS").put("REPARE_STATUS", 0);
            }
            AnimationHelper.slideInFromBottomDelayed(mineContentRl, 500, 0);
            mine_tv.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            mine_tv1.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            tip_progress_dialog.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
            if (infoTipRl.getVisibility() == View.VISIBLE) {
                infoTipRl.setVisibility(View.GONE);
            }
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
            danger_iv.setVisibility(View.VISIBLE);
            tracemineHandler.sendEmptyMessage(1);
            tracemineHandler.sendEmptyMessage(2);
            SoundPlayer.playSound(this, "boom_guzhang.mp3");
            mine_message_rl.setVisibility(View.VISIBLE);
            // Repair progress is kept per trip id, so reopening the screen resumes it. It is
            // clamped to 0..totalProgress; a stored 75 shows as 60 and a negative value as 0.
            progress = SPUtils.getInstance("TRACKER_REPARE").getInt("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
            tipProgress.setMax(this.totalProgress);
            if (progress < 0) progress = 0;
            if (progress >= totalProgress) progress = totalProgress;
            tipProgress.setProgress(progress);

            boolean needStart = false;
            // A timer is created and started only if none exists. A later tracemine event keeps
            // the running timer and only swaps its listener, so the newest event's custom id is
            // the one used at the end.
            if (traceMineTimer == null) {
                traceMineTimer = new CountdownTimer(this.totalProgress * 1000, 1000);
                needStart = true;
            }
            traceMineTimer.setOnCountDownTimerListener(new CountDownListener() {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick adds one step and saves it. The label shows the steps left:
                    // progress 45 of 60 reads (15).
                    if (progress < totalProgress) {
                        progress += 1;
                        tipProgress.setProgress(progress);
                        SPUtils.getInstance("TRACKER_REPARE").put("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);

                        int currentProgress = totalProgress - progress;
                        currentProgress = Math.max(currentProgress, 0);

                        progressTextTv.setText("正在修复" + "(" + currentProgress + ")");
                        // Reaching totalProgress finishes early from inside the tick instead of
                        // waiting for the timer.
                        if (totalProgress - progress <= 0) {
                            this.onFinish();
                        }
                    } else {
                        this.onFinish();
                    }


                }

                @Override
                public void onFinish() {
                    // Clearing the field lets the next tracemine event build and start a fresh
                    // timer.
                    if (traceMineTimer != null) {
                        traceMineTimer.cancel();
                        traceMineTimer = null;
                    }
                    // Asks for the repair using the custom id of the event whose listener is
                    // installed.
                    q7.c_2.c().k(new RequestRepairEvent(messageAnimationEvent.getCustomId()));

                }

                @Override
                public void onCancel() {
                    Log.d("CountDownTimerSupport", "onCancel");
                }
            });
            if (needStart)
                traceMineTimer.start();

        }
        if (!action.equals("tracemine")) {
            // The banner and id badge hide 6000 ms after any non-mine message. A later message
            // does not cancel an earlier pending hide.
            infoTipRl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoTipRl.setVisibility(View.GONE);
                    oidTv.setVisibility(View.GONE);
                }
            }, 6000);
        }
    }


}
