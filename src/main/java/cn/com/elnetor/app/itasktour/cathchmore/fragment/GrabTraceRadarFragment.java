/*
 * Shows a radar and compass screen that points at one locked fugitive, whose id is the static
 * GrabTraceFragment.lockTrackerId, and hides the compass while that fugitive's jammer is active.
 * updateMyLocation gives TraceRadarHelper my position and the target position from
 * GrabTraceFragment.fugitiveLocationMap. The helper reports distance and bearing to
 * onTargeAngleChange, which switches between a scanning sweep and a locked info panel and shows
 * the direction arrow only beyond a visibility radius. Jammer use is first saved as a UseJammer
 * row in DBManager, and getData and lockFugitiveEvent read the newest row back to run a countdown.
 * EventBus handlers and the orientation sensor are registered in init, the touch listener in
 * onCreate, and all of them are released in onDestroy.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarHelper;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarInfo;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.AssetSoundPlayer;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.RoundImageView;
import cn.com.elnetor.app.itasktour.view.RoundRelativeLayout;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timer.CountdownTimer;
import timer.CountDownListener;

/**
 * Receives bearing and distance callbacks from TraceRadarHelper and device orientation readings,
 * and uses them to drive the arrow and radar views.
 */
public class GrabTraceRadarFragment extends BaseGameFragment implements TraceRadarHelper.OnCompassAngleChangeListener, SensorEventListener {

    private ImageView target_arrow, roationIv, destination_trace_no_arrow, radar_ganrao, radarGrid;

    private TextView cick_name_tv, oidTv, changeTarget;
    private RoundImageView avatar;

    /**
     * Start angle for the next arrow RotateAnimation; it is updated after each animated change, so
     * the arrow turns on from the last bearing shown instead of from zero.
     */
    private float currentDestinationDegree = 0f;

    private TraceRadarInfo traceRadarInfo;
    private RelativeLayout whole_compass;
    /**
     * Gates the radar-load sound, the lock-on panel and the arrow animation; it is set true at
     * creation, on a target change and at the end of every distance callback, and set false in
     * onResume.
     */
    private boolean isFirstEnter = true;
    private SensorManager sensorManager;
    private TextView distance_text;
    private TextView unit_text;
    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     * Radius, in the same units as the callback distance, within which the arrow is hidden and a
     * "less than" text is shown; it falls back to 10 when the computed value is not positive.
     */
    private int canVisibileDiatance = 10;
    private Animation rotateAnimation;
    private List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList;
    private OnCompassFragmentListener mListener;
    /**
     * True once the radar has locked onto a reading and shows the info panel; false means the
     * scanning sweep should run and the next in-range reading should lock on.
     */
    private boolean isLoadSuccess;
    private LatLng myLatLng;
    private LinearLayout infoLl;
    private RoundRelativeLayout jammerRl;
    private CountdownTimer mTimer;
    private ProgressBar tipProgress;
    private TextView progress_tv;
    private View view_holder, view_line;
    /**
     * Jammer data copied from setParameters or useJammerEvent; the jam display itself is driven
     * from the database rows, not from these fields.
     */
    private GrabUseJammerEvent useJammerEvent;
    private String hideOver;
    private int jammerUserId;

    /**
     * Sets the inherited GAME_VIEW_TAG so this fragment is identified as the grab compass radar
     * view.
     */
    public GrabTraceRadarFragment() {
        GAME_VIEW_TAG = "grab_compass_radar";
    }

    /**
     * Attaches the compass listener directly to the new instance before it is shown.
     */
    public static GrabTraceRadarFragment newInstance(OnCompassFragmentListener mListener) {
        GrabTraceRadarFragment fragment = new GrabTraceRadarFragment();
        fragment.mListener = mListener;
        return fragment;
    }

    /**
     * Reloads the rotate animation on each call and gives it a linear interpolator so the sweep
     * turns at a constant speed. The load sound plays only while isFirstEnter is true, so a sweep
     * restarted after onResume is silent until a distance callback sets the flag again.
     */
    private void showAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);

        //设置匀速旋转
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        roationIv.startAnimation(rotateAnimation);
        if (isFirstEnter) {
            AssetSoundPlayer.play(mActivity, "radar_load.mp3");
        }
    }

    /**
     * Stops both sound players; it runs when a jam ends, when the target changes and on destroy.
     */
    private void stopPlayFromRawFile() {
        SoundPlayer.stop();
        AssetSoundPlayer.stop();
    }



    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    public void disappear(Object... params){
        super.disappear(params);
    }


    /**
     * Reads the newest stored jammer row for the locked fugitive and sets up the jam or radar
     * display from it. A jam is shown only when the row matches the current trip and team and its
     * end time is still ahead. In every other case that has a row, the row is deleted, so a stale
     * jam never comes back on a later call.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        // Both trip and team ids are needed to match a jammer row, so nothing is shown without
        // them.
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (myTraceTeamTrip != null) {
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();
        }

        UseJammer useJammer = null;
        // The list is taken in stored order, and its last element is treated as the latest jammer
        // use.
        List<UseJammer> mUseJammer = DBManager.getInsatance().getUseJammer(GrabTraceFragment.lockTrackerId);
        if (mUseJammer!=null&&mUseJammer.size()>0){
            useJammer = mUseJammer.get(mUseJammer.size()-1);
        }

        if (useJammer != null) {  //跟踪者用了干扰
            if (useJammer.getTripid() == getTrip().getId().longValue() && useJammer.getTeamid() == getMyTeam().getId().longValue()) {
                String hideOver = useJammer.getHideOver();
                // The literal text "null" counts as no end time, the same as null or an empty
                // string.
                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")) {
                    long mHideOver = TimeUtils.string2Millis(hideOver);  //干扰结束时间
                    // For example, an end time 30000 ms after now gives a positive difference, so
                    // the jam UI is shown.
                    if (mHideOver - TimeUtils.getNowMills() > 0) {   //正在干扰
                        jammerRl.setVisibility(View.VISIBLE);
                        whole_compass.setVisibility(View.INVISIBLE);
                        SoundPlayer.play(mActivity, "radar_guzhang.mp3");
                        radar_ganrao.setVisibility(View.VISIBLE);
                        long startTime = useJammer.getStartTime();

                        // Worked example: startTime 1000000 ms and end 1060000 ms give
                        // totalProgress 60; if now is 1020000 ms, progress starts at 20, so the
                        // bar opens at 20 of 60.
                        final int totalProgress = (int) (mHideOver - startTime) / 1000;
                        final int[] progress = {(int) ((TimeUtils.getNowMills() - startTime) / 1000)};
                        tipProgress.setMax(totalProgress);
                        tipProgress.setProgress(progress[0]);
                        // Cancels any earlier countdown so that two timers never advance the same
                        // progress bar.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        final UseJammer finalUseJammer = useJammer;
                        // The timer is sized for the whole jam, but onTick stops it early. In the
                        // example above, 40 ticks after starting at 20 the remainder reaches zero
                        // and onFinish runs.
                        mTimer = new CountdownTimer(totalProgress * 1000, 1000);
                        mTimer.setOnCountDownTimerListener(new CountDownListener() {
                            @Override
                            public void onCancel() {
                                Log.d("CountDownTimerSupport", "onCancel");
                            }

                            @Override
                            public void onTick(long l) {
                                // The progress counter is a one-element array so the anonymous
                                // listener can change it.
                                progress[0]++;
                                tipProgress.setProgress(progress[0]);
                                progress_tv.setText("无法锁定" + "(" + (totalProgress - progress[0]) + ")");
                                // Also ends the jam when the count starts at or past the total.
                                if (totalProgress - progress[0] <= 0) {
                                    onFinish();    //干扰结束
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                stopPlayFromRawFile();
                                DBManager.getInsatance().deleteUseJammer(finalUseJammer);
                                jammerRl.setVisibility(View.GONE);
                                whole_compass.setVisibility(View.VISIBLE);
                            }
                        });
                        mTimer.start();
                    } else {  //干扰时间到
                        if (!isLoadSuccess) {
                            showAnimation();
                        }
                        jammerRl.setVisibility(View.GONE);
                        whole_compass.setVisibility(View.VISIBLE);
                        DBManager.getInsatance().deleteUseJammer(useJammer);
                    }
                } else {  //没有干扰结束时间
                    // A row with no end time cannot be timed, so it is discarded and the radar
                    // runs normally.
                    if (!isLoadSuccess) {
                        showAnimation();
                    }
                    DBManager.getInsatance().deleteUseJammer(useJammer);
                }
            } else {  //不是当前队伍ID 不算
                // A row from another trip or team does not apply here and is deleted.
                if (!isLoadSuccess) {
                    showAnimation();
                }
                DBManager.getInsatance().deleteUseJammer(useJammer);
            }
        } else {  //没有使用
            // No jammer row exists, so only the scanning state needs restoring.
            if (!isLoadSuccess) {
                showAnimation();
            }
            jammerRl.setVisibility(View.GONE);
            whole_compass.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public TopBarInfo getTopBarInfo() {
         super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceCatchUserEvent(GrabTraceCatchUserEvent catchUserEvent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        long tripId = getTrip().getId();
        long teamId = getMyTeam().getId();
        if (tripId == catchUserEvent.getTripid() && teamId == catchUserEvent.getTeamid()) {
            int userid = catchUserEvent.getActiondata().getFugitive().getUserid();
            if (userid == GrabTraceFragment.lockTrackerId) {
                disappear();
            }
        }
    }





    @Override
    public boolean handleBack() {
        if (!super.handleBack()) {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_radar_compass, container, false);
        EventBus.getDefault().register(this);
        view_holder = rootView.findViewById(R.id.view_holder);
        view_line = rootView.findViewById(R.id.view_line);
        avatar = (RoundImageView) rootView.findViewById(R.id.avatar);
        cick_name_tv = rootView.findViewById(R.id.cick_name_tv);
        oidTv = rootView.findViewById(R.id.oidTv);
        radar_ganrao = rootView.findViewById(R.id.radar_ganrao);
        infoLl = rootView.findViewById(R.id.infoLl);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        roationIv = rootView.findViewById(R.id.roationIv);
        radarGrid = rootView.findViewById(R.id.radar_grid);
        destination_trace_no_arrow = rootView.findViewById(R.id.destination_trace_no_arrow);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        changeTarget = rootView.findViewById(R.id.changeTarget);
        distance_text = rootView.findViewById(R.id.distance_text);
        unit_text = rootView.findViewById(R.id.unit_text);
        jammerRl = rootView.findViewById(R.id.jammerRl);
        tipProgress = rootView.findViewById(R.id.tipProgress);
        progress_tv = rootView.findViewById(R.id.progress_tv);

        target_arrow.setVisibility(View.GONE);
        roationIv.setVisibility(View.VISIBLE);
        radarGrid.setVisibility(View.VISIBLE);
        Glide.with(mActivity)
                .asGif().load(R.drawable.radar_ganrao).into(radar_ganrao);

        if (myTraceTeamTrip != null) {
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();
        }
        // Each fugitive whose user id equals the locked id overwrites the card, so the last match
        // wins.
        if (fugitivesBeanList != null && fugitivesBeanList.size() > 0) {
            for (TraceTeamTripSummary.DataBean.FugitivesBean bean : fugitivesBeanList) {
                if (bean.getUserId() == GrabTraceFragment.lockTrackerId) {
                    Glide.with(mActivity).asBitmap().placeholder(R.drawable.ic_default_head).load(CommonUtil.getImagePath(bean.getImage(), null, -1)).into(avatar);
                    cick_name_tv.setText(bean.getName());
                    oidTv.setText(bean.getOid());
                    oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                }
            }
        }
        // Tapping the holder area or the line closes the radar.
        view_holder.setOnClickListener(v -> disappear(v));
        view_line.setOnClickListener(v -> disappear(v));
        changeTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the current lock id so the fugitive list card can be shown for choosing
                // another target.
                EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(GrabTraceFragment.lockTrackerId));
            }
        });


        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor reports azimuth in degrees in values[0], which onSensorChanged
        // reads at the fastest delivery rate.
        Sensor mCompassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this,mCompassSensor,SensorManager.SENSOR_DELAY_FASTEST);
        return rootView;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        Glide.with(mActivity).asBitmap().placeholder(R.drawable.ic_default_head).load(CommonUtil.getImagePath(lockFugitiveEvent.getLockAvatar(), null, -1)).into(avatar);
        cick_name_tv.setText(lockFugitiveEvent.getLockName());
        oidTv.setText(lockFugitiveEvent.getLockOid());
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

        target_arrow.clearAnimation();
        target_arrow.setVisibility(View.GONE);
        infoLl.setVisibility(View.GONE);
        roationIv.setVisibility(View.VISIBLE);
        radarGrid.setVisibility(View.VISIBLE);
        // Resetting both flags makes the next in-range reading go through the lock-on branch with
        // its arrow animation.
        isLoadSuccess = false;
        isFirstEnter = true;
        //每次切换 要清除上次雷达的动态
        stopPlayFromRawFile();

        //换目标之前有没有使用过隐迹或者隐迹是否结束
        UseJammer useJammer = null;
        List<UseJammer> mUseJammer = DBManager.getInsatance().getUseJammer(GrabTraceFragment.lockTrackerId);
        if (mUseJammer!=null&&mUseJammer.size()>0){
            useJammer = mUseJammer.get(mUseJammer.size()-1);  //获取列表的最后一个对象
        }
        if (useJammer != null) {   //有数据条目表示使用过隐迹
            if (useJammer.getTripid() == getTrip().getId().longValue() && useJammer.getTeamid() == getMyTeam().getId().longValue()) {  //是哪条跟踪记录使用就干扰哪条
                String hideOver = useJammer.getHideOver();
                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")) {
                    long mHideOver = TimeUtils.string2Millis(hideOver);
                    if (mHideOver - TimeUtils.getNowMills() > 0) {  //隐迹尚未结束
                        jammerRl.setVisibility(View.VISIBLE);
                        whole_compass.setVisibility(View.INVISIBLE);
                        SoundPlayer.play(mActivity, "radar_guzhang.mp3");
                        radar_ganrao.setVisibility(View.VISIBLE);
                        long startTime = useJammer.getStartTime();

                        final int totalProgress = (int) (mHideOver - startTime) / 1000;
                        final int[] progress = {(int) ((TimeUtils.getNowMills() - startTime) / 1000)};
                        tipProgress.setMax(totalProgress);
                        tipProgress.setProgress(progress[0]);
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        final UseJammer finalUseJammer = useJammer;
                        mTimer = new CountdownTimer(totalProgress * 1000, 1000);
                        mTimer.setOnCountDownTimerListener(new CountDownListener() {
                            @Override
                            public void onCancel() {
                                Log.d("CountDownTimerSupport", "onCancel");
                            }

                            @Override
                            public void onTick(long l) {
                                progress[0]++;
                                tipProgress.setProgress(progress[0]);
                                progress_tv.setText("无法锁定" + "(" + (totalProgress - progress[0]) + ")");
                                if (totalProgress - progress[0] <= 0) {
                                    onFinish();    //干扰结束
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                stopPlayFromRawFile();
                                DBManager.getInsatance().deleteUseJammer(finalUseJammer);
                                jammerRl.setVisibility(View.GONE);
                                whole_compass.setVisibility(View.VISIBLE);
                            }
                        });
                        mTimer.start();
                    } else {  ///过了雷达干扰期
                        radar_ganrao.setVisibility(View.GONE);
                        showAnimation();
                        jammerRl.setVisibility(View.GONE);
                        whole_compass.setVisibility(View.VISIBLE);
                        DBManager.getInsatance().deleteUseJammer(useJammer);
                    }
                } else {  //没有隐迹结束时间
                    radar_ganrao.setVisibility(View.GONE);
                    if (!isLoadSuccess){
                        showAnimation();
                    }
                    DBManager.getInsatance().deleteUseJammer(useJammer);
                }
            } else {  //不是当前的ID
                radar_ganrao.setVisibility(View.GONE);
                if (!isLoadSuccess) {
                    showAnimation();
                }
                DBManager.getInsatance().deleteUseJammer(useJammer);
            }
        } else {
            radar_ganrao.setVisibility(View.GONE);
            if (!isLoadSuccess) {
                showAnimation();
            }
            jammerRl.setVisibility(View.GONE);
            whole_compass.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GrabTraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((GrabTraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        sensorManager.unregisterListener(this);
        stopPlayFromRawFile();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private GestureDetector gestureDetector;
    /**
     * Forwards touches from the activity to the gesture detector built in onCreate.
     */
    GrabTraceActivity.MyTouchListener myTouchListener = new GrabTraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Each message with what 1 gives the interference image a random alpha and reposts itself 100
     * ms later, so once started it flickers about ten times a second.
     */
    private Handler radarGanraoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                radar_ganrao.setAlpha((float) Math.random());
                radarGanraoHandler.sendEmptyMessageDelayed(1,100);
            }
        }
    };


    @Override
    public void onHelpClick(int helpType) {
        super.onHelpClick(helpType);
        if (helpType == 2) {
            disappear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstEnter = false;
        isLoadSuccess = false;
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // 调整罗盘角度
        float orintationDegree = sensorEvent.values[0];
        target_arrow.setRotation(- orintationDegree);
    }

    @Override
    public void onTargeAngleChange(final  int distance, float destinationDegree) {
        // Above 8000000 the target counts as out of range. A locked radar goes back to scanning,
        // an unlocked one is left as it is, and the early return leaves the distance text
        // unchanged.
        if (distance > 8000000) { //不在搜索范围,就处于搜索状态
            if (!isLoadSuccess) {
                return;
            }
            roationIv.setVisibility(View.VISIBLE);
            radarGrid.setVisibility(View.VISIBLE);
            infoLl.setVisibility(View.GONE);
            if (null == rotateAnimation) {
                rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
                //设置匀速旋转
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(linearInterpolator);
            }
            roationIv.startAnimation(rotateAnimation);
            AssetSoundPlayer.play(mActivity, "radar_load.mp3");
            isLoadSuccess = false;
            return;
        } else if (radar_ganrao.getVisibility() == View.VISIBLE && !isLoadSuccess) {
            if (isFirstEnter){
                isLoadSuccess = true;
                roationIv.clearAnimation();
                roationIv.setVisibility(View.GONE);
                radarGrid.setVisibility(View.GONE);
                infoLl.setVisibility(View.VISIBLE);
            }
        } else if (distance > 0 && !isLoadSuccess) {  //正在搜索状态
            // Set before the delayed post so that readings arriving within the 200 ms do not
            // schedule another lock-on.
            isLoadSuccess = true;
            new Handler().postDelayed(() -> {
                if (isFirstEnter) {
                    SoundPlayer.stop();
                    AssetSoundPlayer.stop();
                    SoundManager.getInstance(mActivity).playSoundEffect(14);
                    roationIv.clearAnimation();
                    roationIv.setVisibility(View.GONE);
                    radarGrid.setVisibility(View.GONE);
                    isLoadSuccess = true;
                    infoLl.setVisibility(View.VISIBLE);
                }
            }, 200);
        }

        // Index 0 is the formatted distance value and index 1 is its unit.
        String[] formatDistance = StringUtils.formatDistance(distance);
        if (getTrip()!=null) {

            // terrainDiff holds three comma-separated integers A, B and C. For example "10,5,30"
            // with 3 trackers on this target gives min(10+5*3, 30) = 25, and with 5 trackers gives
            // min(35, 30) = 30.
            String terrainDiff = myTraceTeamTrip.getData().getTerrainDiff();
            if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                String[] terrainDifff = terrainDiff.split(",");

                int canVisibileDiatanceForServer = Integer.parseInt(terrainDifff[0]);  //追捕初始范围 A
                int expandMeter = Integer.parseInt(terrainDifff[1]);  //每当进行遭遇追捕时候扩展范围 B
                int maxDiatance = Integer.parseInt(terrainDifff[2]);  //可扩展最大范围 C

                int grabCount = 0;  //此时开始追捕者的数量
                // Counts the trackers whose locked target is the same fugitive as this radar's.
                for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean:myTraceTeamTrip.getData().getTracker()) {
                    if (trackerBean.getLockTracker() == GrabTraceFragment.lockTrackerId) {
                        grabCount ++;  //开始追捕者数量
                    }
                }
                // X 指 此时开始追捕者的数量   A初始追捕范围  B扩展范围  C最大范围
                //可见范围 maxRadarDis = Min(A+B*X, C)
                int maxRadarDis = canVisibileDiatanceForServer+expandMeter*grabCount;
                canVisibileDiatance = Math.min(maxRadarDis,maxDiatance); //取最小值

                // A value stored in SharedPreferences under this target id replaces the computed
                // radius, which is used only when no value is stored.
                canVisibileDiatance = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE"+GrabTraceFragment.lockTrackerId,canVisibileDiatance);
            }
        }

        // A zero or negative radius, whether from the server or from preferences, falls back to
        // 10.
        if (canVisibileDiatance <= 0) {
            canVisibileDiatance = 10;
        }
        // Within the radius, the text shows "<" with the radius and the arrow is hidden and its
        // animation cleared.
        if (distance <= canVisibileDiatance) {
            distance_text.setText("<"+getContext().getString(R.string.less_than_10m,canVisibileDiatance));
            if (target_arrow.getAnimation() != null) {
                target_arrow.clearAnimation();
            }
            target_arrow.setVisibility(View.GONE);
        } else {
            distance_text.setText(formatDistance[0]);
            // Rotates about the image centre from the previous bearing to the new one over 200 ms;
            // fillAfter keeps the arrow at the final angle.
            Animation ra = new RotateAnimation(currentDestinationDegree, destinationDegree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            ra.setFillAfter(true);

            // After onResume the first reading does not animate the arrow, but the flag is set
            // true below, so the next reading does.
            if (isFirstEnter){
                target_arrow.startAnimation(ra);
                target_arrow.setVisibility(View.VISIBLE);
            }
            currentDestinationDegree = destinationDegree;
        }
        // From here on, later readings animate the arrow and allow the lock-on steps.
        isFirstEnter = true;
        // formatDistance[1] 为距离单位
        unit_text.setText(formatDistance[1]);
    }


    @Override
    public void onTraceRadarInfoError() {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabLockFugitivesEvent(GrabLockFugitivesEvent grabLockFugitivesEvent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary
                (getTrip(), getMyTeam(), 0, new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean isGet, boolean canBack) {

                    }

                    @Override
                    public void onSuccess(String result, String msg, int code) {
                        Gson gson = new Gson();
                        myTraceTeamTrip = gson.fromJson(result, TraceTeamTripSummary.class);
                    }

                    @Override
                    public void onError(String errorType, String error, int code) {

                    }

                    @Override
                    public void onBadNetwork(String url) {

                    }
                });
    }

    @Override
    public void setParameters(Object... params) {
        if (params.length > 0) {
            myTraceTeamTrip = (TraceTeamTripSummary) params[0];
        }
        if (params.length > 1) {
            useJammerEvent = (GrabUseJammerEvent) params[1];
            if (useJammerEvent != null) {
                hideOver = useJammerEvent.getActiondata().getFugitive().getHideOver();
                jammerUserId = useJammerEvent.getActiondata().getFugitive().getUserid();
            }
        }
    }

    /**
     * A null location is ignored. My position is forwarded only when the locked fugitive's
     * position is known, and a single TraceRadarInfo is reused for every update.
     */
    public void updateMyLocation(LatLng mineLatLng) {
        if (mineLatLng == null) {
            return;
        }
        myLatLng = mineLatLng;
        if (GrabTraceFragment.fugitiveLocationMap.containsKey(GrabTraceFragment.lockTrackerId)){
            if (traceRadarInfo == null) {
                traceRadarInfo = new TraceRadarInfo();
            }
            traceRadarInfo.myLocation = myLatLng;
            //目标经纬度信息
            traceRadarInfo.destinationLocation = GrabTraceFragment.fugitiveLocationMap.get(GrabTraceFragment.lockTrackerId);
            TraceRadarHelper.getInstance().updateMyLocation(traceRadarInfo);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent useJammerEvent) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (useJammerEvent.getTripid() != getTrip().getId().longValue() || useJammerEvent.getTeamid() != getMyTeam().getId().longValue()){
            return;
        }
        long startTime = TimeUtils.getNowMills();
        this.useJammerEvent = useJammerEvent;
        hideOver = useJammerEvent.getActiondata().getFugitive().getHideOver();
        jammerUserId = this.useJammerEvent.getActiondata().getFugitive().getUserid();

        UseJammer useJammer = new UseJammer();
        useJammer.setId(null);
        useJammer.setTripid(useJammerEvent.getTripid());
        useJammer.setTeamid(useJammerEvent.getTeamid());
        useJammer.setAction(useJammerEvent.getActiondata().getAction());
        useJammer.setStartTime(startTime);
        useJammer.setHideCooling(this.useJammerEvent.getActiondata().getFugitive().getHideCooling());
        useJammer.setHideOver(this.useJammerEvent.getActiondata().getFugitive().getHideOver());
        useJammer.setUserid((long) this.useJammerEvent.getActiondata().getFugitive().getUserid());
        useJammer.setUsername(this.useJammerEvent.getActiondata().getFugitive().getUsername());
        // Saving must happen before getData, which reads its jam state only from the database.
        DBManager.getInsatance().saveUseJammer(useJammer);
        // Stops the radar-load sound so it does not overlap the interference sound that getData
        // may start.
        AssetSoundPlayer.stop();
        getData();
    }


    /**
     * Treats a fling whose end point is lower, or less than 20 pixels higher, than its start as a
     * close gesture. For example, start y 500 and end y 700 gives -200, which closes; start y 500
     * and end y 400 gives 100, which does not.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (e1.getY() - e2.getY() < 20) {
                handleBack();
            }
            // Returns true, so a fling with both events present counts as handled whether or not
            // it closed the view.
            return true;
        }
    }
}
