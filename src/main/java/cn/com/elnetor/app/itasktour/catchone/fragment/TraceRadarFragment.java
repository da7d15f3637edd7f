/*
 * Drives a compass-style radar screen that points toward a destination supplied by the caller,
 * labelled with the first fugitive's avatar, name and id, and shows the distance to it. While a
 * jammer is in effect, a countdown panel replaces the compass. Location pairs passed to
 * updateMyLocation go through the shared TraceRadarHelper, which calls back onTargeAngleChange
 * with a bearing and a distance while the fragment is resumed; the device heading from the
 * orientation sensor rotates the same arrow. setParameters must supply the trip summary before
 * init and getData run, so the fugitive data can be read. Jammer use arrives as an EventBus event
 * and is stored through DBManager; getData then reads the latest stored record back to choose
 * between the scanning animation and the countdown.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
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

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timer.CountdownTimer;
import timer.CountDownListener;

public class TraceRadarFragment extends BaseGameFragment implements TraceRadarHelper.OnCompassAngleChangeListener, SensorEventListener {
    //悬浮景象用于关闭
    private View view_holder;
    private View view_line;

    private OnCompassFragmentListener mListener;
    private RoundImageView avatar;
    private TextView cick_name_tv;
    private TextView oidTv;
    private ImageView radar_ganrao;
    private LinearLayout infoLl;

    private ImageView target_arrow;
    private ImageView destination_trace_no_arrow;
    private RelativeLayout whole_compass;
    private TextView distance_text;
    private TextView unit_text;
    /**
     * Bearing in degrees (0 to 360) the arrow was last animated to; the next RotateAnimation
     * starts from it, so the arrow turns from its previous direction instead of jumping from 0.
     */
    private float currentDestinationDegree = 0f;
    private TraceRadarInfo traceRadarInfo;
    private GestureDetector gestureDetector;
    private TraceTeamTripSummary myTraceTeamTrip;

    private RoundRelativeLayout jammerRl;
    private ProgressBar tipProgress;
    private TextView progress_tv;
    /**
     * Countdown for the active jammer; getData stops and replaces any running one, and onDestroy
     * stops it.
     */
    private CountdownTimer mTimer;
    private UseJammerEvent useJammerEvent;
    private String hideOver;
    /**
     * User id of the first fugitive, used as the key when reading stored jammer records; stays 0
     * when the trip has no fugitive.
     */
    private long lockTrackerId = 0L;
    private List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList;
    private int jammerUserId;
    private int showType;

    /**
     * Distance in meters at or below which the arrow is hidden and a "less than" label is shown;
     * recomputed from the trip's terrain setting on each reading and reset to 10 if it ends up
     * zero or negative.
     */
    private int canVisibileDiatance = 10;
    private SensorManager sensorManager;
    /**
     * False after each onResume and set true at the end of the first onTargeAngleChange, so the
     * first reading after resuming only updates the text, and the reveal and arrow animation
     * happen from the second reading on.
     */
    private boolean isFirstEnter;
    /**
     * Set once the scanning rotation has been replaced by the target info; while it is false,
     * getData restarts the scanning animation.
     */
    private boolean isLoadSuccess;
    private ImageView roationIv;
    private ImageView radarGrid;

    public TraceRadarFragment() {
        GAME_VIEW_TAG = "compass_radar";
    }

    public static TraceRadarFragment newInstance(OnCompassFragmentListener listener) {
        TraceRadarFragment traceRadarFragment = new TraceRadarFragment();
        traceRadarFragment.mListener = listener;
        return traceRadarFragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_trace_radar_compass, container,false);
        // Registered here and unregistered in onDestroy, so jammer events only arrive once the
        // views below exist.
        EventBus.getDefault().register(this);
        view_holder = rootView.findViewById(R.id.view_holder);
        view_line = rootView.findViewById(R.id.view_line);
        avatar = rootView.findViewById(R.id.avatar);
        cick_name_tv = rootView.findViewById(R.id.cick_name_tv);
        oidTv = rootView.findViewById(R.id.oidTv);
        radar_ganrao = rootView.findViewById(R.id.radar_ganrao);
        infoLl = rootView.findViewById(R.id.infoLl);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        roationIv = rootView.findViewById(R.id.roationIv);
        radarGrid = rootView.findViewById(R.id.radar_grid);
        destination_trace_no_arrow = rootView.findViewById(R.id.destination_trace_no_arrow);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        distance_text = rootView.findViewById(R.id.distance_text);//距离
        unit_text = rootView.findViewById(R.id.unit_text);//单位
        jammerRl = rootView.findViewById(R.id.jammerRl);
        tipProgress = rootView.findViewById(R.id.tipProgress);
        progress_tv = rootView.findViewById(R.id.progress_tv);

        // The arrow stays hidden until a later reading beyond the visible range arrives; the
        // rotating scan image and the grid show in the meantime.
        target_arrow.setVisibility(View.GONE);
        roationIv.setVisibility(View.VISIBLE);
        radarGrid.setVisibility(View.VISIBLE);
        Glide.with(mActivity).asGif().load(R.drawable.radar_ganrao).into(radar_ganrao);

        // Reads the trip summary given to setParameters; if none was set yet, the avatar, name and
        // id keep their layout defaults.
        if (myTraceTeamTrip != null) {
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();
        }
        if (fugitivesBeanList != null && fugitivesBeanList.size() > 0) {
            Glide.with(mActivity).asBitmap().placeholder(R.drawable.ic_default_head)
                    .load(CommonUtil.getImagePath(fugitivesBeanList.get(0).getImage(), null, -1))
                    .into(avatar);
            cick_name_tv.setText(fugitivesBeanList.get(0).getName());
            oidTv.setText(fugitivesBeanList.get(0).getOid());
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        }

        // Tapping outside the panel closes the fragment.
        view_holder.setOnClickListener(view -> disappear(view));
        view_line.setOnClickListener(view -> disappear(view));

        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports the azimuth in degrees in values[0], which onSensorChanged
        // consumes at the fastest rate; the listener is removed in onDestroy.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        return rootView;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // With the back icon hidden, closing goes through handleBack, a fling, or a tap outside
        // the panel.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate and init, and stops the jammer countdown and
        // any sound still playing.
        EventBus.getDefault().unregister(this);
        ((TraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        sensorManager.unregisterListener(this);
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        stopPlayFromRawFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are reset, so the first reading after resuming again only updates the text
        // and the reveal logic in onTargeAngleChange can run again.
        isFirstEnter = false;
        isLoadSuccess = false;
        // The helper is a shared singleton with one listener slot; setting it here and clearing it
        // in onPause means location updates made while paused produce no callback.
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceRadarHelper.getInstance().setOnCompassAngleChangeListener(null);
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
    public boolean handleBack() {
        // Falls back to asking the appear listener to remove this fragment by tag; returns false
        // only when the base class did not handle the key and no such listener is set.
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
    public void onTraceRadarInfoError() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the device azimuth; rotating by its negative keeps the arrow tied to
        // compass directions as the phone turns, on top of the bearing applied by the
        // RotateAnimation.
        target_arrow.setRotation(-event.values[0]);
    }

    @Override
    public void onTargeAngleChange(int distance, float degree) {
        // With the jammer GIF visible, the scan is dismissed on the second reading without sound;
        // otherwise it is dismissed only on the second reading with a positive distance, stopping
        // the loading sounds and playing effect 14.
        if (radar_ganrao.getVisibility() == View.VISIBLE && !isLoadSuccess) {
            if (isFirstEnter) {
                isLoadSuccess = true;
                roationIv.clearAnimation();
                roationIv.setVisibility(View.GONE);
                radarGrid.setVisibility(View.GONE);
                infoLl.setVisibility(View.VISIBLE);
            }
        } else {
            if (distance > 0) {
                if (!isLoadSuccess && isFirstEnter) {
                    roationIv.clearAnimation();
                    roationIv.setVisibility(View.GONE);
                    radarGrid.setVisibility(View.GONE);
                    SoundPlayer.stop();
                    AssetSoundPlayer.stop();
                    SoundManager.getInstance(mActivity).playSoundEffect(14);
                    isLoadSuccess = true;
                    infoLl.setVisibility(View.VISIBLE);
                }
            }
        }
        // dis[0] is the formatted number and dis[1] its unit, both produced by
        // StringUtils.formatDistance.
        String[] dis = StringUtils.formatDistance(distance);
        if (getTrip() != null) {
            String terrainDiff = myTraceTeamTrip.getData().getTerrainDiff();
            // terrainDiff is a comma-separated triple default,perPerson,max, and a value saved
            // under TRACE_RADAR_DISTANCE takes precedence over the computed one. Example:
            // "10,5,30" with 3 trackers gives min(10 + 3*5, 30) = 25 meters. Fewer than three
            // parts, or a part that is not a number, throws.
            if (terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")) {
                String[] split = terrainDiff.split(",");
                int defaultDiff = Integer.parseInt(split[0]);
                int perPersonDiff = Integer.parseInt(split[1]);
                int maxDiff = Integer.parseInt(split[2]);

                int originDiff = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(defaultDiff + myTraceTeamTrip.getData().getTracker().size() * perPersonDiff, maxDiff));
                canVisibileDiatance = originDiff;
            }
        }
        if (canVisibileDiatance <= 0) {
            canVisibileDiatance = 10;
        }
        //距离和指南针
        if (distance <= canVisibileDiatance) {
            // Within range the exact distance is withheld: the label shows the threshold through
            // less_than_10m, and any running arrow animation is cleared before the arrow is
            // hidden.
            distance_text.setText("<" + getContext().getString(R.string.less_than_10m, canVisibileDiatance));
            if (target_arrow.getAnimation() != null) {
                target_arrow.clearAnimation();
            }
            target_arrow.setVisibility(View.GONE);
        } else {
            distance_text.setText(dis[0]);
            // Pivots on the arrow's center and turns from the last bearing to the new one over 200
            // ms; fillAfter keeps the arrow at the end angle once the animation finishes.
            RotateAnimation rotA = new RotateAnimation(currentDestinationDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotA.setDuration(200);
            rotA.setFillAfter(true);
            if (isFirstEnter) {
                target_arrow.startAnimation(rotA);
                target_arrow.setVisibility(View.VISIBLE);
            }
            // Updated even when the animation was skipped on the first reading, so the next
            // animation starts from the latest bearing.
            currentDestinationDegree = degree;
        }
        isFirstEnter = true;
        unit_text.setText(dis[1]);
    }

    public void updateMyLocation(LatLng myLocation, LatLng destinationLocation) {
        // A zero latitude or longitude on either point is treated as no fix and dropped before
        // anything reaches the helper.
        if (myLocation == null || destinationLocation == null || myLocation.longitude == 0 || myLocation.latitude == 0
                || destinationLocation.longitude == 0 || destinationLocation.latitude == 0) {
            return;
        }

        // One TraceRadarInfo is reused and overwritten on every call.
        if (traceRadarInfo == null)
            traceRadarInfo = new TraceRadarInfo();
        traceRadarInfo.myLocation = myLocation;
        traceRadarInfo.destinationLocation = destinationLocation;
        TraceRadarHelper.getInstance().updateMyLocation(traceRadarInfo);
    }

    @Override
    public void setParameters(Object... params) {
        // params[0] is the trip summary and the optional params[1] a jammer event; an argument of
        // another type throws ClassCastException.
        if (params.length > 0)
            myTraceTeamTrip = (TraceTeamTripSummary) params[0];
        if (params.length > 1) {
            useJammerEvent = (UseJammerEvent) params[1];
            if (useJammerEvent != null) {
                hideOver = useJammerEvent.getActiondata().getHideOver();
                showType = useJammerEvent.getActiondata().getShowType();
                jammerUserId = useJammerEvent.getActiondata().getUserid();
            }
        }
    }

    @Override
    public void onHelpClick(int helpStatus) {
        super.onHelpClick(helpStatus);
        if (helpStatus == 2) {
            disappear();
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Returns early before init has run, or while the trip or team is unknown, because the
        // stored jammer record is matched against both ids.
        if (rootView == null) {
            return;
        }
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (myTraceTeamTrip != null) {
            fugitivesBeanList = myTraceTeamTrip.getData().getFugitives();
        }
        if (fugitivesBeanList != null && fugitivesBeanList.size() > 0) {
            lockTrackerId = fugitivesBeanList.get(0).getUserId();
        }
        //获取存在数据库中干扰器使用数据,只获取一条
        List<UseJammer> jammers = DBManager.getInsatance().getUseJammer(lockTrackerId);
        // Records are read for lockTrackerId, and only the last one in the returned list is used.
        UseJammer jammer = null;
        if (jammers != null && jammers.size() > 0) {
            jammer = jammers.get(jammers.size() - 1);
        }

        // A record from another trip or team, an expired record, or one without an end time is
        // deleted; only an unexpired record for this trip and team shows the jammer panel and
        // starts the countdown.
        if (jammer != null) {
            if ((jammer.getTripid() != getTrip().getId().longValue())
                    || (jammer.getTeamid() != getMyTeam().getId().longValue())) {//不是本次行动
                if (!isLoadSuccess) {
                    showAnimation();
                }
                DBManager.getInsatance().deleteUseJammer(jammer);
            } else {
                String hideOver = jammer.getHideOver();
                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")) {
                    long overTime = TimeUtils.string2Millis(hideOver);
                    long nowTime = TimeUtils.getNowMills();
                    if (overTime - nowTime > 0) {//只有没过期的使用数据需要显示
                        jammerRl.setVisibility(View.VISIBLE);
                        whole_compass.setVisibility(View.INVISIBLE);
                        SoundPlayer.play(mActivity, "radar_guzhang.mp3");
                        radar_ganrao.setVisibility(View.VISIBLE);
                        long useTime = jammer.getStartTime();
                        // Total and elapsed periods are whole seconds counted from the record's
                        // start time. Example: the end is 60 s after the start and the screen
                        // opens 15 s in, so the bar has max 60 and progress 15; each tick adds
                        // one, and 45 ticks later the remaining count reaches 0 and onFinish runs.
                        int jammerPeriod = (int) (overTime - useTime) / 1000;//总周期数
                        int period = (int) ((nowTime - useTime) / 1000);//已过去周期数
                        // Single-element arrays let the anonymous listener update the counters,
                        // since captured locals must be effectively final.
                        int[] bac = {period};
                        int[] arrayOfInt = new int[]{jammerPeriod};
                        tipProgress.setMax(arrayOfInt[0]);
                        tipProgress.setProgress(bac[0]);
                        // Stops the previous countdown so that only one drives the bar and the
                        // label.
                        if (mTimer != null) {
                            mTimer.stop();
                            mTimer = null;
                        }

                        UseJammer finalUseJammer = jammer;

                        // The timer is built with the full period in milliseconds and a one-second
                        // step; onTick ends it early by calling onFinish once the progress reaches
                        // the maximum.
                        mTimer = new CountdownTimer(arrayOfInt[0] * 1000, 1000);
                        mTimer.setOnCountDownTimerListener(new CountDownListener() {
                            @Override
                            public void onFinish() {
                                // Ends the jammer: stops the sound, deletes the record so getData
                                // will not show it again, and brings the compass back.
                                if (mTimer != null) {
                                    mTimer.stop();
                                }
                                stopPlayFromRawFile();
                                DBManager.getInsatance().deleteUseJammer(finalUseJammer);
                                jammerRl.setVisibility(View.GONE);
                                whole_compass.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                ++bac[0];

                                tipProgress.setProgress(bac[0]);
                                // The label shows the remaining seconds, the maximum minus the
                                // ticks counted so far.
                                progress_tv.setText("无法锁定" + "(" + (arrayOfInt[0] - bac[0]) + ")");
                                if ((arrayOfInt[0] - bac[0]) <= 0) {
                                    onFinish();
                                }
                            }

                            @Override
                            public void onCancel() {
                                Log.d("CountDownTimerSupport", "onCancel");
                            }
                        });
                        mTimer.start();
                    } else {
                        if (!isLoadSuccess) {
                            showAnimation();
                        }
                        //过时数据删除
                        jammerRl.setVisibility(View.GONE);
                        whole_compass.setVisibility(View.VISIBLE);
                        DBManager.getInsatance().deleteUseJammer(jammer);
                    }
                } else {
                    if (!isLoadSuccess) {
                        showAnimation();
                    }
                    DBManager.getInsatance().deleteUseJammer(jammer);
                }
            }
        } else {
            if (!isLoadSuccess) {
                showAnimation();
            }
            jammerRl.setVisibility(View.GONE);
            whole_compass.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts rotate_anim on the scan image with a linear interpolator for a constant speed and
     * plays the loading sound; onTargeAngleChange clears the animation once the target is
     * revealed.
     */
    private void showAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_anim);
        animation.setInterpolator(new LinearInterpolator());
        roationIv.startAnimation(animation);
        AssetSoundPlayer.play(mActivity, "radar_load.mp3");
    }

    /**
     * The activity forwards its touch events here; the listener is registered in onCreate, removed
     * in onDestroy, and passes each event to gestureDetector.
     */
    TraceActivity.MyTouchListener myTouchListener = new TraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * 划屏关闭指南针
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            // Calls handleBack when the finger ends less than 20 px above where it started, which
            // covers every downward fling and short upward ones; longer upward flings are consumed
            // without closing.
            if (e1.getY() - e2.getY() < 20.0f) {
                handleBack();
            }
            return true;
        }
    }

    /**
     * 使用屏蔽器事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(UseJammerEvent useJammerEvent) {
        // Ignores events for another trip or team, stores the rest with the current time as the
        // start, then reruns getData, which reads the record back and starts the countdown.
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if ((useJammerEvent.getTripid() != getTrip().getId().longValue())
                || (useJammerEvent.getTeamid() != getMyTeam().getId().longValue())) {//不是本次行动
            return;
        }
        long nowTime = TimeUtils.getNowMills();
        this.useJammerEvent = useJammerEvent;
        hideOver = this.useJammerEvent.getActiondata().getHideOver();
        showType = this.useJammerEvent.getActiondata().getShowType();
        jammerUserId = this.useJammerEvent.getActiondata().getUserid();
        UseJammer jammer = new UseJammer();
        jammer.setId(null);
        jammer.setTripid(useJammerEvent.getTripid());
        jammer.setTeamid(useJammerEvent.getTeamid());
        jammer.setAction(useJammerEvent.getActiondata().getAction());
        // The start is the local time of receipt; getData measures elapsed and total seconds from
        // it.
        jammer.setStartTime(nowTime);
        jammer.setHideCooling(useJammerEvent.getActiondata().getHideCooling());
        jammer.setHideOver(useJammerEvent.getActiondata().getHideOver());
        jammer.setShowType(useJammerEvent.getActiondata().getShowType());
        jammer.setUserid((long) useJammerEvent.getActiondata().getUserid());
        jammer.setUsername(useJammerEvent.getActiondata().getUsername());

        DBManager.getInsatance().saveUseJammer(jammer);

        // Stops the radar loading sound before getData plays the jammer sound.
        AssetSoundPlayer.stop();
        getData();
    }

    //关闭音乐
    private void stopPlayFromRawFile() {
        SoundPlayer.stop();
        AssetSoundPlayer.stop();
    }

    private Handler radarGanraoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each message with what 1 sets a random alpha on the jammer GIF and schedules the
            // next one 100 ms later, so the image keeps flickering while the messages continue.
            if (msg.what == 1) {
                radar_ganrao.setAlpha((float) Math.random());
                radarGanraoHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

}
