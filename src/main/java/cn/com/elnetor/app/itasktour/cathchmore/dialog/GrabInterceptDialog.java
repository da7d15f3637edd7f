/*
 * Shows a full-screen, non-cancelable prompt to intercept one nearby fugitive, and sends the
 * capture request when its icon is tapped. The constructor builds the views and fills them from
 * the trip, team and fugitive data, and setInfo can later swap in another fugitive. show starts a
 * looping animation and a half-second vibrate-and-sound loop driven by interceptHandler. dismiss
 * stops that loop and zeroes every beacon RSSI in the activity's shared map. A tap reads the
 * fugitive's position from the fragment's static location map and calls changeTraceStatus. The
 * listener turns the change-status reply into one of three EventBus events, and
 * requestInterceptTag stops a second request from starting while one is pending.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.itasktour.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 我要拦截弹窗
 */

public class GrabInterceptDialog extends Dialog {

    private DiscussionAvatarView daview;
    private TextView nameTv;
    private TextView oidTv;
    private TextView interceptDesc;
    private LottieAnimationView bling;
    private RelativeLayout tracker_intercept;
    private ImageView intercept_icon;
    private Activity mContext;
    private Vibrator vibrator;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private int userId;
    private String name;
    private String oid;
    private String avatar;
    private String trackerIbeacon;
    /**
     * True while a capture request is in flight. It is set before sending and cleared on each
     * early return in the tap handler, on each change-status or fallback reply, and on errors from
     * those paths; while it stays true, every tap is ignored.
     */
    private boolean requestInterceptTag;


    /**
     * Each message vibrates for 20 ms, plays sound 8 and reposts message 1 after 500 ms. Once show
     * sends the first message, the cue repeats about twice a second until dismiss removes pending
     * message 1.
     */
    private Handler interceptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            SoundManager.getInstance(mContext).playSound(8);
            interceptHandler.sendEmptyMessageDelayed(1, 500);
        }
    };

    /**
     * Fields are stored before initViews because initViews reads mTrip's play mode and the name,
     * oid and avatar at once; mTrip must be non-null here or the mode check throws.
     */
    public GrabInterceptDialog(Activity context, TripBean mTrip, TeamInfoBean mTeam, String trackerIbeacon, int userId, String name, String oid, String avatar) {
        super(context, R.style.CustomeDialog); // 样式
        this.mContext = context;
        this.mTrip = mTrip;
        this.mTeam = mTeam;
        this.trackerIbeacon = trackerIbeacon;
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        initViews();
    }

    /**
     * Lets content draw under hidden status and navigation bars; sticky immersive mode hides
     * swiped-in bars again.
     */
    private void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        view.setSystemUiVisibility(uiOptions);
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_grab_intercept, null);
        setContentView(v);
        // setCancelable(false) keeps outside touches from closing the dialog; the back key still
        // closes it through the onBackPressed override.
        setCancelable(false);
        daview = v.findViewById(R.id.daview);
        nameTv = v.findViewById(R.id.name);
        oidTv = v.findViewById(R.id.oidTv);
        interceptDesc = v.findViewById(R.id.interceptDesc);
        bling = v.findViewById(R.id.bling);
        tracker_intercept = v.findViewById(R.id.tracker_intercept);
        intercept_icon = v.findViewById(R.id.intercept_icon);
        // In zombie mode (any letter case) the icon and caption switch to the infection variant,
        // and any other or null mode gets the capture variant. This is only decided here, so
        // setInfo leaves it as is.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            intercept_icon.setImageResource(R.mipmap.icon_gr);
            interceptDesc.setText("感染TA");
        } else {
            intercept_icon.setImageResource(R.mipmap.intercept_samall_icon);
            interceptDesc.setText("在附近可立即抓捕");
        }
        intercept_icon.setOnClickListener(v1 -> {
            // Taps within 2000 ms of the previous one on this view are dropped before the
            // in-flight flag is checked.
            if (ClickUtils.isFastClick(v1, 2000L)) {
                return;
            }
            if (!requestInterceptTag) {
                requestInterceptTag = true;

                // The flag is already set at this point, so every return path below must clear it.
                if (null == mTrip || null == mTeam) {
                    requestInterceptTag = false;
                    return;
                }

                // A null, empty or literal "null" beacon string ends the tap with only the flag
                // cleared.
                if (null != trackerIbeacon && !trackerIbeacon.equals("null") && !trackerIbeacon.equals("")) {
                    // The position comes from a static map keyed by user id; a missing entry shows
                    // a toast instead of sending.
                    Map<Integer, LatLng> fugitiveLocationMap = GrabTraceFragment.fugitiveLocationMap;
                    if (fugitiveLocationMap.containsKey(userId)) {
                        LatLng fugitiveLatLng = fugitiveLocationMap.get(userId);
                        // A latitude or longitude of exactly 0 counts as an unset fix, so a point
                        // like (0, 116.4) is rejected even though one coordinate is real.
                        if (null == fugitiveLatLng || (fugitiveLatLng.latitude == 0 || fugitiveLatLng.longitude == 0)) {
                            requestInterceptTag = false;
                            ToastUtil.showInfo("逃亡者位置获取错误");
                            return;
                        }

                        // The reply arrives in listener.onSuccess under a change-status path, or
                        // in onError; the flag stays true until then.
                        HttpRequestHelper.getInstance().changeTraceStatus(
                                mTrip,
                                mTeam,
                                userId,
                                1,
                                fugitiveLatLng.latitude,
                                fugitiveLatLng.longitude,
                                avatar,
                                name,
                                false,
                                listener
                        );
                    } else {
                        requestInterceptTag = false;
                        ToastUtil.showInfo("未找到逃亡者位置信息");
                    }
                } else {
                    requestInterceptTag = false;
                }
            }
        });
        // Same binding as setInfo: a one-element avatar list drawn by daview with radius 100 and
        // colour #1E8CCE.
        nameTv.setText(name);
        oidTv.setText(oid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        ArrayList<String> list = new ArrayList<>();
        list.add(avatar);
        daview.setRadius(100);
        daview.initDatas(list, "#1E8CCE");
    }




    /**
     * Besides closing, this zeroes the RSSI of every beacon in the activity's shared map, removes
     * pending message 1 to end the vibrate loop, and releases the ImmersionBar bound to this
     * dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        for (FugitibeIbeaconBean fugitibeIbeaconBean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
            fugitibeIbeaconBean.setRssi(0);
        }
        interceptHandler.removeMessages(1);
        ImmersionBar.destroy(mContext, this);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Calls cancel directly because the base version does nothing while setCancelable(false) is
     * set; cancel ends in dismiss, so its cleanup still runs.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Rebinds the dialog to another fugitive without rebuilding views. The tap handler and
     * listener read these fields, so later requests use the new values.
     */
    public void setInfo(TripBean mTrip, TeamInfoBean mTeam, String trackerIbeacon, int userId, String name, String oid, String avatar) {
        this.mTrip = mTrip;
        this.mTeam = mTeam;
        this.trackerIbeacon = trackerIbeacon;
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        nameTv.setText(name);
        oidTv.setText(oid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        ArrayList<String> list = new ArrayList<>();
        list.add(avatar);
        daview.setRadius(100);
        daview.initDatas(list, "#1E8CCE");
    }


    @Override
    public void show() {
        super.show();
        // Picks the infection animation asset in zombie mode and the default one otherwise; mTrip
        // must be non-null.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            bling.setAnimation("infect_bling.json");
        } else {
            bling.setAnimation("bling.json");
        }
        bling.loop(true);
        bling.setSpeed(2);
        bling.playAnimation();
        // Starts the handler loop; it runs until dismiss removes message 1.
        interceptHandler.sendEmptyMessage(1);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) bling.getLayoutParams();
        // A negative bottom margin of 62 px lets the animation extend past the bottom edge of its
        // parent.
        lp2.bottomMargin = -62;
        bling.setLayoutParams(lp2);
        Resources resources = mContext.getResources();
        // The platform integer is looked up by name. getIdentifier returns 0 when it does not
        // exist, and then lp keeps the height that setLayout gave it.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (resourceId != 0) {
            // 导航模式 2 为全面屏手势
            if (resources.getInteger(resourceId) == 2) {
                // With gesture navigation the height is the full screen minus the nav bar, e.g.
                // 2400 - 48 = 2352 px. Other modes use the app-usable height from ScreenUtils.
                lp.height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight();
            } else {
                lp.height = ScreenUtils.getAppScreenHeight();
            }
        }
        lp.width = ScreenUtils.getScreenWidth();
        window.setAttributes(lp);
    }

    /**
     * Shared by the tap request and the fallback retry. It handles two path families and ignores
     * replies for any other path.
     */
    private ApiCallback listener = new ApiCallback() {

        // Math.toIntExact needs API 24, and it throws ArithmeticException if a trip or team id
        // exceeds int range; nothing here catches that.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onSuccess(String response, String path, int code) {
            // Team-locations reply: the flag clears, then a code-200 result is searched for this
            // dialog's userId, compared as strings (userId 57 matches "57"). The first match
            // resends change-status with that entry's coordinates and sets the flag again.
            if (path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl)) {
                requestInterceptTag = false;
                TeamUserLocationBean result = new Gson().fromJson(response, TeamUserLocationBean.class);
                if (result.getCode() == 200) {
                    List<TeamUserLocationBean.DataBean.ResultsBean> resultsBeanList = result.getData().getResults();
                    for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : resultsBeanList) {
                        if (resultsBean != null && resultsBean.getUserid().equals(String.valueOf(userId))) {
                            requestInterceptTag = true;
                            HttpRequestHelper.getInstance().changeTraceStatus(GrabInterceptDialog.this.mTrip,
                                    GrabInterceptDialog.this.mTeam,
                                    userId, 1,
                                    Double.parseDouble(resultsBean.getLatitude()),
                                    Double.parseDouble(resultsBean.getLongitude()),
                                    GrabInterceptDialog.this.avatar,
                                    GrabInterceptDialog.this.name, false,
                                    GrabInterceptDialog.this.listener
                            );
                            break;
                        }
                    }
                }
            } else if (path.startsWith("api/mobile/manyFugitives/trace-change-status") || path.startsWith("api/mobile/manyFugitives/zombie-fugitive-change-status")) {
                // Change-status reply for normal or zombie mode: the flag clears whatever the
                // outcome. Codes 0, -2 and -3 are only logged, and code 1 carries data whose
                // fugitiveStatus picks the event.
                requestInterceptTag = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int mCode = jsonObject.optInt("code");
                    if (mCode == 0) {
                        LogUtils.e("请求成功");
                    } else if (mCode == 1) {// 按逃亡者状态投递事件
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (null != data) {
                            // Status 1 posts a catch event that also carries the catcher's name
                            // and avatar, 2 posts an escape event, and 3 to 7 post a rule-break
                            // event. optInt gives 0 when the key is absent, and then nothing is
                            // posted.
                            int fugitiveStatus = data.optInt("fugitiveStatus");
                            String fugitiveName = data.optString("fugitiveName");
                            String fugitiveImage = data.optString("fugitiveImage");
                            // 抓捕成功
                            if (fugitiveStatus == 1) {
                                // 抓捕者名字
                                String catchName = data.optString("catchName");
                                // 抓捕者头像
                                String catchImage = data.optString("catchImage");
                                //投送event总线
                                TraceCatchUserEvent traceCatchUserEvent = new TraceCatchUserEvent();
                                traceCatchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                traceCatchUserEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                TraceCatchUserEvent.ActiondataBean actiondataBean = new TraceCatchUserEvent.ActiondataBean();
                                actiondataBean.setAction("tracecatchuser");
                                actiondataBean.setAvatar(fugitiveImage);
                                actiondataBean.setUsername(fugitiveName);
                                actiondataBean.setTrackerUsername(catchName);
                                actiondataBean.setTrackerAvatar(catchImage);
                                traceCatchUserEvent.setActiondata(actiondataBean);
                                EventBus.getDefault().post(traceCatchUserEvent);
                            } else if (fugitiveStatus == 2) {  //逃出
                                //投递逃出活动
                                TraceFinishScapeEvent traceFinishScapeEvent = new TraceFinishScapeEvent();
                                traceFinishScapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                traceFinishScapeEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                TraceFinishScapeEvent.ActiondataBean actiondataBean = new TraceFinishScapeEvent.ActiondataBean();
                                actiondataBean.setAction("tracefinishescape");
                                actiondataBean.setAvatar(fugitiveImage);
                                actiondataBean.setUsername(fugitiveName);
                                traceFinishScapeEvent.setActiondata(actiondataBean);
                                EventBus.getDefault().post(traceFinishScapeEvent);
                            } else if (fugitiveStatus == 3 || fugitiveStatus == 4 || fugitiveStatus == 5 || fugitiveStatus == 6 || fugitiveStatus == 7) {
                                //投递活动
                                BreakRuleEvent breakRuleEvent = new BreakRuleEvent();
                                breakRuleEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                breakRuleEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                BreakRuleEvent.ActiondataBean actiondataBean = new BreakRuleEvent.ActiondataBean();
                                actiondataBean.setAction("tracefinishwrong");
                                actiondataBean.setAvatar(fugitiveImage);
                                actiondataBean.setUsername(fugitiveName);
                                breakRuleEvent.setActiondata(actiondataBean);
                                EventBus.getDefault().post(breakRuleEvent);
                            }

                        }
                    } else if (mCode == -2) {
                        LogUtils.e("兔子已经被抓捕");
                    } else if (mCode == -3) {
                        LogUtils.e("兔子已完成活动");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the flag was already cleared above.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error, String path, int code) {
            ToastUtil.showError("抓捕失败，网络请求错误");
            // The toast shows for any failed path, but the flag is cleared only for change-status.
            // A failed location fallback clears it too.
            if (path.startsWith("api/mobile/manyFugitives/trace-change-status") || path.startsWith("api/mobile/manyFugitives/zombie-fugitive-change-status")
                    || path.startsWith(HttpRequestHelper.teamLocationsFallbackUrl)) {
                requestInterceptTag = false;
            }
        }

        // Empty, so a bad-network callback leaves requestInterceptTag as it was.
        @Override
        public void onBadNetwork(String path) {

        }

        @Override
        public void onRequest(String message, boolean CLeft, boolean CRight) {

        }
    };


}
