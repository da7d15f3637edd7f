/*
 * Plays an intro animation for a trace trip. Once the player accepts and grants permissions, it
 * resolves the trip and team and routes to the game-over screen or the trace screen. The trip JSON
 * from the intent supplies the trip id. The accept button requests seven permissions and, if all
 * are granted and the network is up, starts a request chain whose responses onSuccess sorts by URL
 * prefix. A finished trip leads to GrabGameOverActivity. Otherwise the flow may first begin the
 * trace on the server, then hands the trip and team to ThemeLauncher and GrabTraceActivity through
 * AppConfig and intent extras.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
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
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;

public class GrabReceiveTaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bac;
    private Button acceptTask;
    private TextView title;
    private RelativeLayout centerRl;
    private RelativeLayout bottomRl;
    private ImageView trace_envelope_bac;
    /**
     * Taken from the "id" field of the trip JSON in requestData; it stays 0 if that JSON cannot be
     * parsed.
     */
    private long tripId;
    private TripBean tripBean;
    private TeamInfoBean myTeam;
    /**
     * Defaults to 1 when the extra is absent, and is forwarded to ThemeLauncher and
     * GrabTraceActivity. The game-over path computes its own value from the team instead.
     */
    private int mCreatedType;
    private String tripData;
    private int traceStyle;
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_receive_task_layout);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Registered here and unregistered in onDestroy; the scanResultEvent handler depends on
        // it.
        EventBus.getDefault().register(this);
        bac = findViewById(R.id.bac);
        acceptTask = findViewById(R.id.acceptTask);
        title = findViewById(R.id.title);
        centerRl = findViewById(R.id.centerRl);
        bottomRl = findViewById(R.id.bottomRl);
        trace_envelope_bac = findViewById(R.id.trace_envelope_bac);
        // INVISIBLE rather than GONE keeps their layout space, so the blocks appear in place once
        // their animations start.
        centerRl.setVisibility(View.INVISIBLE);
        bottomRl.setVisibility(View.INVISIBLE);
        acceptTask.setOnClickListener(this);
        // Loads the drawable as an animated GIF into the background image.
        Glide.with(this)
                .asGif()
                .load(R.drawable.receive_job)
                .into(bac);
        // initView must run before requestData, because it loads the tripData that requestData
        // parses.
        initView();
        requestData();
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            tripData = intent.getStringExtra("data");
            mCreatedType = intent.getIntExtra("mCreatedType", 1);
            traceStyle = intent.getIntExtra("traceStyle", -1);
        }
        SoundManager.getInstance(this).playSoundEffect(11);
        // The intro runs in stages, each started from the previous stage's end callback. First the
        // title slides in over 600 ms; then the center block scales in; then the envelope
        // background spins while the bottom block fades in.
        AnimationHelper.slideInFromOffsetWithListener(title, 600, 0,
                new AnimationHelper.OnAnimationEndListener() {
                    @Override
                    public void onAnmiationEnd() {
                        SoundManager.getInstance(GrabReceiveTaskActivity.this).playSoundEffect(2);
                        Animation animation = AnimationUtils.loadAnimation(GrabReceiveTaskActivity.this,
                                R.anim.scale_trans_anim);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Made visible only as its animation starts, so the block never
                                // appears in its final state before animating.
                                centerRl.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // One full turn every 3000 ms about the view's own center,
                                // repeating forever at constant speed. With setFillAfter(false),
                                // no final transform is kept if the animation stops.
                                RotateAnimation rotateAnimation = new RotateAnimation(0,
                                        360,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.5f
                                );
                                rotateAnimation.setFillAfter(false);
                                rotateAnimation.setDuration(3000);
                                rotateAnimation.setRepeatCount(Animation.INFINITE);
                                rotateAnimation.setInterpolator(new LinearInterpolator());
                                trace_envelope_bac.startAnimation(rotateAnimation);
                                // Fades the bottom block from transparent to opaque over 600 ms,
                                // and makes it visible as the fade begins.
                                Animation animation1 = AnimationHelper.createFadeAnimation(0, 1,
                                        600);
                                animation1.setAnimationListener(new Animation.AnimationListener() {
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
                                bottomRl.startAnimation(animation1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        centerRl.startAnimation(animation);
                    }
                }, 1.2F);
    }

    private void requestData() {
        try {
            // A malformed trip JSON is only logged. tripId then stays 0 and both times stay null,
            // so the later trip request uses id 0.
            JSONObject jsonObject = new JSONObject(tripData);
            tripId = jsonObject.optLong("id");
            startTime = jsonObject.optString("startTime");
            endTime = jsonObject.optString("endTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptTask:
                // Taps within 2000 ms of the previous one on this view are ignored.
                if (ClickUtils.isFastClick(v, 2000)) {
                    return;
                } else {
                    SoundManager.getInstance(GrabReceiveTaskActivity.this).loadSound(R.raw.button_click);
                    // All seven permissions are requested together, and onGranted receives all as
                    // true only when every one was granted.
                    XXPermissions.with(this)
                            .permission(Permission.RECORD_AUDIO)
                            .permission(Permission.ACCESS_FINE_LOCATION)
                            .permission(Permission.ACCESS_COARSE_LOCATION)
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .permission(Permission.BLUETOOTH_SCAN)
                            .permission(Permission.BLUETOOTH_CONNECT)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant does nothing, which leaves the button
                                    // enabled for another try.
                                    if (!all) {
                                        return;
                                    } else {
                                        if (NetworkUtils.isConnected()) {
                                            // Disabling the button and switching to the
                                            // unclickable background keeps a second chain from
                                            // starting. onError, onBadNetwork and the trace-begin
                                            // failure cases restore both.
                                            acceptTask.setEnabled(false);
                                            acceptTask.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                                            HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, GrabReceiveTaskActivity.this);
                                        } else {
                                            // Without a connection, no request is made; a toast
                                            // asks the user to check the network.
                                            XToastUtil.showTraceTextToast(GrabReceiveTaskActivity.this,
                                                    "请检查网络");
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    // Shows a dialog listing the refused permissions; never tells
                                    // it whether they were permanently denied.
                                    PopupUtils.showPermissionRefuseDialog(GrabReceiveTaskActivity.this,
                                            permissions, never);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onError(String response, String url, int method) {
        super.onError(response, url, method);
        // Re-enables the accept button after a failed request, so the user can tap again.
        acceptTask.setEnabled(true);
        acceptTask.setBackgroundResource(R.drawable.person_record_save_click_btn);
    }

    @Override
    public void onRequest(String url, boolean showDialog, boolean cancelable) {
        super.onRequest(url, showDialog, cancelable);

    }

    @Override
    public boolean onServiceMessage(MessageBaseBean messageBaseBean) {
        return false;
    }

    @Override
    public void onSuccess(String response, String url, int method) {
        super.onSuccess(response, url, method);
        // Responses are routed by URL prefix. The trip detail is kept in tripBean because the team
        // step and both theme methods read it.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            HttpRequestHelper.getInstance().getMyTeam(tripBean, this);
        } else if (url.startsWith("api/mobile/teams")) {
            myTeam = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
            if (myTeam != null) {
                // A finished trip skips the theme and opens GrabGameOverActivity, with the trip
                // and team stored in AppConfig.
                if (tripBean.getFinish()) {
                    AppConfig.getInstance().put("bundle.trip", tripBean);
                    AppConfig.getInstance().put("bundle.my.team", myTeam);
                    // This local shadows the field: 1 for a test team, 0 otherwise.
                    int mCreatedType = myTeam.isTest() ? 1 : 0;
                    Intent intent = new Intent(GrabReceiveTaskActivity.this, GrabGameOverActivity.class);
                    intent.putExtra("traceType", traceStyle);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                    finish();
                    // Posted after finish() with value 2. It also closes any subscriber that
                    // finishes on every value, including GrabGroupListActivity.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                } else {
                    // A test team goes straight to the theme with no end time. A regular team
                    // begins the trace on the server only when the trip has no end time yet, and
                    // that response returns through the trace-begin branch below. With an end
                    // time, it goes straight to the theme as well.
                    if (myTeam.getTest()) {
                        showThemeNoEndTime();
                    } else {
                        if (tripBean.getEndTime() == null) {
                            HttpRequestHelper.getInstance().beginFugitiveTrace(tripBean, this);
                        } else {
                            showThemeNoEndTime();
                        }
                    }
                    // Sent in every unfinished case, after the branch above has run, including the
                    // cases where that branch has already called finish().
                    HttpRequestHelper.getInstance().startFugitiveGoIn(myTeam.getId(), tripBean.getId(), this);
                }
            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-begin")) {
            LogUtils.e(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The default of -1 keeps a response without "code" from counting as success. Any
                // non-zero code re-enables the button.
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    // The data object supplies the optional end time that showTheme passes to
                    // ThemeLauncher.
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    showTheme(dataObj);
                } else {
                    acceptTask.setEnabled(true);
                    acceptTask.setBackgroundResource(R.drawable.person_record_save_click_btn);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON also restores the button.
                e.printStackTrace();
                acceptTask.setEnabled(true);
                acceptTask.setBackgroundResource(R.drawable.person_record_save_click_btn);
            }
        }
    }

    /**
     * Reads the trip's cover settings and passes them to ThemeLauncher.showThemeTraceOnce,
     * together with the trip, team, created type and end time. The returned flag decides whether
     * GrabTraceActivity is started here.
     */
    private void showTheme(JSONObject jsonObject) {
        CoverConfig cover = tripBean.getCoverConfig();
        int coverType = cover.getCoverType();
        String coverImg = cover.getCoverImg();
        String coverAudio = cover.getCoverAudio();
        String coverVideo = cover.getCoverVideo();
        boolean coverSkip = cover.getCoverSkip();
        // The end time comes from the trace-begin data when it has an "endTime" key; otherwise an
        // empty string is passed.
        boolean isOverlay = ThemeLauncher.showThemeTraceOnce(this, tripBean, myTeam,
                mCreatedType, jsonObject.has("endTime") ? jsonObject.optString("endTime") : "",
                "GrabReceiveTaskActivity",
                coverType, coverVideo, coverImg, coverAudio, coverSkip);

        // When ThemeLauncher returns false, this screen posts CampSelectionFinshEvent(2) and
        // closes without opening GrabTraceActivity.
        if (!isOverlay) {
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
            return;
        }

        // The trip and team are stored in AppConfig under the same keys that serve as the intent
        // extra names below.
        AppConfig.getInstance().put("bundle.trip", tripBean);
        AppConfig.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(this, GrabTraceActivity.class);
        intent.putExtra("mCreatedType", mCreatedType);
        intent.putExtra("bundle.trip", tripBean);
        intent.putExtra("bundle.my.team", myTeam);
        intent.putExtra("mapStyle", tripBean.getMapStyle());
        // This activity is itself subscribed, so the post also reaches its own scanResultEvent,
        // which calls finish().
        EventBus.getDefault().post(new CampSelectionFinshEvent(1));
        startActivity(intent);
        // Cross-fades from this screen to GrabTraceActivity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Same steps as showTheme, except that an empty end time is always passed. It is used for test
     * teams and for trips that already have an end time.
     */
    private void showThemeNoEndTime() {
        CoverConfig cover = tripBean.getCoverConfig();
        int coverType = cover.getCoverType();
        String coverImg = cover.getCoverImg();
        String coverAudio = cover.getCoverAudio();
        String coverVideo = cover.getCoverVideo();
        boolean coverSkip = cover.getCoverSkip();
        boolean isOverlay = ThemeLauncher.showThemeTraceOnce(this, tripBean, myTeam,
                mCreatedType, "",
                "GrabReceiveTaskActivity",
                coverType, coverVideo, coverImg, coverAudio, coverSkip);

        if (!isOverlay) {
            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
            finish();
            return;
        }

        AppConfig.getInstance().put("bundle.trip", tripBean);
        AppConfig.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(this, GrabTraceActivity.class);
        intent.putExtra("mCreatedType", mCreatedType);
        intent.putExtra("bundle.trip", tripBean);
        intent.putExtra("bundle.my.team", myTeam);
        intent.putExtra("mapStyle", tripBean.getMapStyle());
        EventBus.getDefault().post(new CampSelectionFinshEvent(1));
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onBadNetwork(String url) {
        // A network failure restores the accept button, as onError does.
        super.onBadNetwork(url);
        acceptTask.setEnabled(true);
        acceptTask.setBackgroundResource(R.drawable.person_record_save_click_btn);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
