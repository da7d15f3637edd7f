/*
 * Shows a full-screen card with a fugitive's avatar, name and id and a lock button, animated in
 * with a sound. What the button does depends on from. When from is "TraceActivity" it posts a
 * ClickPursuitOrderContinueBean event and closes. Otherwise it runs a chain of three requests
 * through one shared callback, each success starting the next: trip detail, then my team, then
 * entering the trace. The callback keeps the parsed trip and team in mTrip and myTeam for the
 * later steps, and ends in GameOverActivity for a finished trip, in TraceActivity, or in
 * ThemeLauncher.
 */
package cn.com.elnetor.app.itasktour.catchone.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.catchone.funbase.ClickPursuitOrderContinueBean;
import cn.com.elnetor.app.itasktour.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.itasktour.funbase.CoverConfig;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ThemeLauncher;

import com.blankj.utilcode.util.SpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class PursuitOrderDialog extends Dialog {
    private ImageView avatar_icon;
    private Activity mActivity;
    private int mCreatedType;
    private TripBean mTrip;
    private long tripId;
    private PropertyValuesHolder animator1;
    private PropertyValuesHolder animator2;
    private PropertyValuesHolder animator3;
    private RelativeLayout cardview;
    private Button startTraceBtn;
    private TextView name;
    private TextView oidTv;
    private TextView targetNumTv;
    private TeamInfoBean myTeam;
    private String from;
    private String image;//被追捕者的头像
    private String fugivateName = "";//被追捕者的名字
    private String fugivateOid = "";//被追捕者的oid
    private String tripData;
    /**
     * A single callback serves every request of the chain and tells the steps apart by url prefix,
     * so any other request routed here must use a prefix these branches do not match.
     */
    private ApiCallback httpRequestHelperListener = new ApiCallback() {
        // The failure hooks do nothing, so a failed or offline request leaves the dialog showing
        // and the chain stopped at that step.
        @Override
        public void onBadNetwork(String url) {
        }

        @Override
        public void onError(String result, String url, int code) {
        }

        @Override
        public void onRequest(String url, boolean refreshState, boolean isNetWorkError) {
        }

        @Override
        public void onSuccess(String result, String url, int status) {
            // 获取行程详情并缓存，然后请求我的队伍
            if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
                // This is step one. A null parse ends the chain. Otherwise the trip is also stored
                // as the app-wide current trip.
                mTrip = TasktourApplication.getGson().fromJson(result, TripBean.class);
                if (mTrip == null) return;
                AppConfig.getInstance().currentTrip = mTrip;
                // The chain goes on only for a trip whose attribute is "TRACE" and that already
                // has a team id above zero. Otherwise nothing more happens and the dialog stays
                // open.
                if (mTrip.getAttribute().equals("TRACE")) {
                    if (mTrip.getMyTeamId() > 0) {
                        HttpRequestHelper.getInstance().getMyTeam(mTrip, httpRequestHelperListener);
                    }
                }
            } else if (url.startsWith("api/mobile/teams")) {
                // This is step two. It relies on mTrip from step one, which is why the team
                // request is only issued from there.
                myTeam = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                if (myTeam != null) {
                    // A finished trip skips entering the trace. Trip and team go into AppConfig,
                    // and the game-over screen gets traceType 2 and mCreatedType 1 for a test team
                    // or 0 otherwise, replacing the host activity.
                    if (mTrip.getFinish()) {
                        AppConfig.getInstance().put("bundle.trip", mTrip);
                        AppConfig.getInstance().put("bundle.my.team", myTeam);
                        boolean mIsTestTeam = myTeam.isTest();
                        Intent intent = new Intent(mActivity, GameOverActivity.class);
                        intent.putExtra("traceType", 2);
                        intent.putExtra("mCreatedType", mIsTestTeam ? 1 : 0);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                        dismiss();
                        EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                    } else {
                        HttpRequestHelper.getInstance().startGoInTrace(myTeam.getId(), mTrip.getId(), httpRequestHelperListener);
                    }
                }
            } else if (url.startsWith("api/mobile/traceStartGoIn")) {
                // This is step three. Only a response whose code field is 0 moves on. Any other
                // code, or a body that is not JSON, leaves the dialog open.
                try {
                    JSONObject oo = new JSONObject(result);
                    if (oo.optInt("code") == 0) {
                        // Coming from the game-over screen skips the trip cover and goes straight
                        // to TraceActivity. Trip and team are passed both in AppConfig and as
                        // extras, together with the map style.
                        if ("GameOverActivity".equals(from)) {
                            AppConfig.getInstance().put("bundle.trip", mTrip);
                            AppConfig.getInstance().put("bundle.my.team", myTeam);
                            Intent intent = new Intent(mActivity, TraceActivity.class);
                            intent.putExtra("mCreatedType", mCreatedType);
                            intent.putExtra("bundle.trip", mTrip);
                            intent.putExtra("bundle.my.team", myTeam);
                            intent.putExtra("mapStyle", mTrip.getMapStyle());
                            EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            mActivity.finish();
                            dismiss();
                        } else {
                            // Otherwise the trip's cover settings and the response's endTime (""
                            // when absent) are handed to ThemeLauncher.showThemeTraceOnce, whose
                            // boolean result picks the next branch.
                            CoverConfig coverConfig = mTrip.getCoverConfig();
                            int coverType = coverConfig.getCoverType();
                            String coverImg = coverConfig.getCoverImg();
                            String coverAudio = coverConfig.getCoverAudio();
                            String coverVideo = coverConfig.getCoverVideo();
                            boolean coverSkip = coverConfig.getCoverSkip();
                            String endTime = oo.has("endTime") ? oo.optString("endTime") : "";
                            boolean showThemeTraceOnce = ThemeLauncher.showThemeTraceOnce(mActivity, mTrip, myTeam, mCreatedType, endTime, "PursuitOrderDialog",
                                    coverType, coverVideo, coverImg, coverAudio, coverSkip);
                            // On false, the event is posted and the dialog and host activity close
                            // without opening TraceActivity. On true, TraceActivity is opened here
                            // exactly as in the game-over branch above.
                            if (!showThemeTraceOnce) {
                                EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                                dismiss();
                                mActivity.finish();
                            } else {
                                AppConfig.getInstance().put("bundle.trip", mTrip);
                                AppConfig.getInstance().put("bundle.my.team", myTeam);
                                Intent intent = new Intent(mActivity, TraceActivity.class);
                                intent.putExtra("mCreatedType", mCreatedType);
                                intent.putExtra("bundle.trip", mTrip);
                                intent.putExtra("bundle.my.team", myTeam);
                                intent.putExtra("mapStyle", mTrip.getMapStyle());
                                EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                mActivity.finish();
                                dismiss();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * from selects the mode: "TraceActivity" and "GameOverActivity" each change behaviour, and any
     * other value takes the cover path. tripId is the trip requested on lock; image, fugivateName
     * and fugivateOid only fill the card.
     */
    public PursuitOrderDialog(Activity activity, String from, long tripId, String image, String fugivateName, String fugivateOid, String tripData, int mCreatedType) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.from = from;
        this.tripId = tripId;
        this.image = image;
        this.fugivateName = fugivateName;
        this.fugivateOid = fugivateOid;
        this.tripData = tripData;
        this.mCreatedType = mCreatedType;
        initViews();
    }

    /**
     * Starts the request chain; each result comes back through httpRequestHelperListener.
     */
    private void goToGame() {
        HttpRequestHelper.getInstance().getSimpleTripDetail(tripId, httpRequestHelperListener);
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.pursuit_order_dialog, null);
        setContentView(inflate);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        cardview = (RelativeLayout) inflate.findViewById(R.id.cardview);
        startTraceBtn = (Button) inflate.findViewById(R.id.startTraceBtn);
        name = (TextView) inflate.findViewById(R.id.name);
        oidTv = (TextView) inflate.findViewById(R.id.oidTv);
        targetNumTv = (TextView) inflate.findViewById(R.id.targetNumTv);
        avatar_icon = (ImageView) inflate.findViewById(R.id.avatar_icon);//头像
        //头像 姓名 oid
        name.setText(fugivateName);
        oidTv.setText(fugivateOid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        // The avatar path comes from CommonUtil.getImagePath, and the default head image shows
        // while loading and on error.
        com.bumptech.glide.Glide.with(mActivity).asBitmap().load(CommonUtil.getImagePath(image, null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar_icon);

        // In trace mode a target line is shown with a fixed count of 1 in blue; in any other mode
        // that line is hidden.
        if ("TraceActivity".equals(from)) {
            startTraceBtn.setText("锁定");
            targetNumTv.setVisibility(View.VISIBLE);
            SpanUtils.with(targetNumTv)
                    .append("追踪目标：")
                    .append(String.valueOf(1))
                    .setForegroundColor(Color.parseColor("#63BCF8"))
                    .append("人")
                    .create();
        } else {
            startTraceBtn.setText("锁定");
            targetNumTv.setVisibility(View.GONE);
        }

        startTraceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat click within 800 ms is dropped before the sound plays, so one tap
                // cannot start the request chain twice.
                if (ClickUtils.isFastClick(view, 800L)) return;
                SoundManager.getInstance(mActivity).loadSound(R.raw.button_click);
                // In trace mode no request is made: the event is posted for its subscribers and
                // the dialog closes.
                if ("TraceActivity".equals(from)) {
                    EventBus.getDefault().post(new ClickPursuitOrderContinueBean());
                    dismiss();
                } else {
                    // A created type of 0 clears AppConfig.firstTrace before the chain starts.
                    if (mCreatedType == 0) {
                        AppConfig.getInstance().firstTrace = false;
                    }
                    goToGame();
                }
            }
        });

        // The content is set a second time with match-parent size and zero decor padding so the
        // card layer fills the whole window.
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        setContentView(inflate, lp);


        //设置播放音效
        SoundManager.getInstance(mActivity).playDoubleSound();
        //实现动画效果
        animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // Over 500 ms the card turns in from -80 degrees about its vertical axis while growing
        // from zero to full size.
        ObjectAnimator.ofPropertyValuesHolder(cardview, animator1, animator2, animator3).setDuration(500).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The immersive flags hide the status and navigation bars and are applied again each time
        // the dialog starts.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Keeps the default, which honours setCancelable(false), so the back key does not close this
     * dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
