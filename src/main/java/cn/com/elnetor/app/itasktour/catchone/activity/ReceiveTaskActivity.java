/*
 * Plays an animated task-received intro. Once the user accepts and grants every requested
 * permission, it loads the trip and the user's team and moves on. The trip id comes from the trip
 * JSON in the "data" extra. The accept button starts a chain: trip detail, then team, then either
 * GameOverActivity for a finished trip or a cover shown through ThemeLauncher followed by
 * TraceActivity. tripBean and myTeam are filled by earlier replies and read by later steps, so
 * those replies must arrive in that order. Before leaving, the screen posts a
 * CampSelectionFinshEvent so that listening screens close, and it also closes on any such event
 * itself.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.MessageBaseBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.ThemeLauncher;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import app.net.HttpRequestHelper;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

public class ReceiveTaskActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private LinearLayout cancelLl;
    private Button acceptTask;
    private ImageView bac, trace_envelope_bac;
    /**
     * tripData is the raw trip JSON from the extras; startTime and endTime are read from it in
     * requestData.
     */
    private String startTime, tripData, endTime;
    /**
     * Set by the trip-detail reply and read by the team reply, showTheme and showThemeNoEndTime,
     * all of which rely on that reply having come first.
     */
    private TripBean tripBean;
    /**
     * Set by the team reply, then passed with the trip to ThemeLauncher, AppConfig and the next
     * screen.
     */
    private TeamInfoBean myTeam;
    /**
     * Defaults when the extras lack them: traceStyle -1 and mCreatedType 1.
     */
    private int traceStyle, mCreatedType;
    private RelativeLayout centerRl, bottomRl;
    private long tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_task);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        EventBus.getDefault().register(this);
        bac = findViewById(R.id.bac);
        acceptTask = findViewById(R.id.acceptTask);
        title = findViewById(R.id.title);
        centerRl = findViewById(R.id.centerRl);
        bottomRl = findViewById(R.id.bottomRl);
        trace_envelope_bac = findViewById(R.id.trace_envelope_bac);
        // Both blocks stay hidden until their own animations start, so they appear in turn after
        // the title.
        centerRl.setVisibility(View.INVISIBLE);
        bottomRl.setVisibility(View.INVISIBLE);
        cancelLl = findViewById(R.id.cancelLl);
        acceptTask.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        Glide.with(this).asGif().load(R.drawable.receive_job).into(bac);
        initView();
        // Must run after initView, because that is where tripData is read from the intent.
        requestData();
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            tripData = intent.getStringExtra("data");
            mCreatedType = intent.getIntExtra("mCreatedType", 1);
            traceStyle = intent.getIntExtra("traceStyle", -1);
        }
        // The intro begins with a sound, then the title slides in over 600 ms; each later stage
        // starts when the one before it ends.
        SoundManager.getInstance(ReceiveTaskActivity.this).playSoundEffect(11);
        AnimationHelper.slideInFromOffsetWithListener(title, 600, 0, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnmiationEnd() {
                /**
                 * 文字滑动结束后动画集合
                 */
                SoundManager.getInstance(ReceiveTaskActivity.this).playSoundEffect(2);
                // The centre block scales in and is made visible as that animation starts.
                Animation scaleAnimation = AnimationUtils.loadAnimation(ReceiveTaskActivity.this, R.anim.scale_trans_anim);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        centerRl.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Rotates around its own centre at one linear turn every 3000 ms. A repeat
                        // count of Animation.INFINITE repeats without end.
                        Animation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setFillAfter(false);
                        rotateAnimation.setDuration(3000);
                        rotateAnimation.setRepeatCount(Animation.INFINITE);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        trace_envelope_bac.startAnimation(rotateAnimation);

                        // Once the scale ends, the bottom block fades from 0 to 1 over 600 ms and
                        // is made visible as the fade starts, while the envelope keeps rotating.
                        Animation fadeAnimation = AnimationHelper.createFadeAnimation(0, 1, 600);
                        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bottomRl.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bottomRl.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                centerRl.startAnimation(scaleAnimation);

            }
        }, 1.2f);
    }


    /**
     * Only parses tripData; nothing is sent here, because the network chain starts from the accept
     * button.
     */
    private void requestData() {
        try {
            JSONObject jsonObject = new JSONObject(tripData);
            // The id is read as a long. A missing id, or tripData that is not valid JSON, leaves
            // tripId at 0.
            tripId = jsonObject.optLong("id");
            startTime = jsonObject.optString("startTime");
            endTime = jsonObject.optString("endTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequest(String url, boolean cancel, boolean show) {
        super.onRequest(url, cancel, show);
    }

    @Override
    public void onSuccess(String result, String url, int requestCode) {
        super.onSuccess(result, url, requestCode);
        // Step one: the trip detail is kept in tripBean for the later steps and used to ask for
        // the user's team.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            tripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            HttpRequestHelper.getInstance().getMyTeam(tripBean, this);
        } else if (url.startsWith("api/mobile/teams")) {
            myTeam = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (null != myTeam) {
                // A finished trip goes straight to GameOverActivity, with the trip and team stored
                // in AppConfig.
                if (tripBean.getFinish()) {
                    AppConfig.getInstance().put("bundle.trip", tripBean);
                    AppConfig.getInstance().put("bundle.my.team", myTeam);
                    // This local value is 1 for a test team and 0 otherwise. It goes to
                    // GameOverActivity only; the field mCreatedType is left unchanged.
                    int mCreatedType = myTeam.isTest() ? 1 : 0;
                    Intent intent = new Intent(ReceiveTaskActivity.this, GameOverActivity.class);
                    intent.putExtra("traceType", traceStyle);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                    finish();
                    // 通知其他界面关闭
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                } else {
                    // A test team, or a trip whose end time already exists, gets the cover at once
                    // with an empty end time. Otherwise beginTrace is sent, and its reply, handled
                    // in the trace-begin branch, supplies the end time.
                    if (myTeam.getTest()) {
                        showThemeNoEndTime();
                    } else {
                        //正常情况
                        if (null == tripBean.getEndTime()) {
                            //未创建
                            HttpRequestHelper.getInstance().beginTrace(tripBean, this);
                        } else {
                            //已创建
                           showThemeNoEndTime();
                        }
                    }
                    // Sent for every unfinished trip, in addition to whichever branch above ran.
                    HttpRequestHelper.getInstance().startGoInTrace(myTeam.getId(), tripBean.getId(), ReceiveTaskActivity.this);
                }
            }
        } else if (url.startsWith("api/mobile/trace-begin")) {
            LogUtils.e(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing code defaults to -1, so only an explicit 0 counts as success.
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    showTheme(jsonObject.optJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMessage, final String url, final int requestCode) {
        super.onError(errorMessage, url, requestCode);
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean messageBaseBean) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptTask:
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(this).loadSound(R.raw.button_click);
                // The chain starts only when every listed permission is granted.
                XXPermissions.with(this)
                        // 录音
                        .permission(Permission.RECORD_AUDIO)
                        // 定位
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        // 文件读写
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        // 蓝牙
                        .permission(Permission.BLUETOOTH_SCAN)
                        .permission(Permission.BLUETOOTH_CONNECT)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant stops here, with no request and no message.
                                if (!all) {
                                    return;
                                }
                                HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, ReceiveTaskActivity.this);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                // On denial the refusal popup is shown, and the library's never
                                // flag is passed to it as given.
                                PopupUtils.showPermissionRefuseDialog(ReceiveTaskActivity.this, permissions, never);
                            }
                        });
                break;
            case R.id.cancelLl:
                finish();
                break;
        }
    }

    /**
     * Shows the cover through ThemeLauncher, with the end time taken from the trace-begin data, or
     * an empty string when that key is absent. A false result posts event value 2 and closes this
     * screen. A true result stores the trip and team in AppConfig and in the intent, posts value
     * 1, then opens TraceActivity with a fade.
     */
    private void showTheme(JSONObject jsonObject) {
        CoverConfig coverconfig = tripBean.getCoverConfig();
        int coverType = coverconfig.getCoverType();
        String coverImg = coverconfig.getCoverImg();
        String coverAudio = coverconfig.getCoverAudio();
        String coverVideo = coverconfig.getCoverVideo();
        boolean coverSkip = coverconfig.getCoverSkip();
        boolean showOnce = ThemeLauncher.showThemeTraceOnce(this, tripBean, myTeam, mCreatedType, jsonObject.has("endTime") ? jsonObject.optString("endTime") : "", "ReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip);
        if (!showOnce) {
            // This activity is registered too, so the post also reaches its own scanResultEvent,
            // which calls finish.
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
        } else {
            AppConfig.getInstance().put("bundle.trip", tripBean);
            AppConfig.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(ReceiveTaskActivity.this, TraceActivity.class);
            intent.putExtra("mCreatedType", mCreatedType);
            intent.putExtra("bundle.trip", tripBean);
            intent.putExtra("bundle.my.team", myTeam);
            intent.putExtra("mapStyle", tripBean.getMapStyle());
            EventBus.getDefault().post(new CampSelectionFinshEvent(1));
            startActivity(intent);
            // Replaces the default transition with a fade for the switch to TraceActivity.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Runs the same steps as showTheme, but always hands ThemeLauncher an empty end time; it is
     * used on the paths where no trace-begin reply is awaited.
     */
    private void showThemeNoEndTime() {
        CoverConfig coverconfig = tripBean.getCoverConfig();
        int coverType = coverconfig.getCoverType();
        String coverImg = coverconfig.getCoverImg();
        String coverAudio = coverconfig.getCoverAudio();
        String coverVideo = coverconfig.getCoverVideo();
        boolean coverSkip = coverconfig.getCoverSkip();
        boolean showOnce = ThemeLauncher.showThemeTraceOnce(this, tripBean, myTeam, mCreatedType, "", "ReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip);
        if (!showOnce) {
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
        } else {
            AppConfig.getInstance().put("bundle.trip", tripBean);
            AppConfig.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(ReceiveTaskActivity.this, TraceActivity.class);
            intent.putExtra("mCreatedType", mCreatedType);
            intent.putExtra("bundle.trip", tripBean);
            intent.putExtra("bundle.my.team", myTeam);
            intent.putExtra("mapStyle", tripBean.getMapStyle());
            EventBus.getDefault().post(new CampSelectionFinshEvent(1));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }
}
