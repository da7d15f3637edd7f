/*
 * show() starts the looping animation, the 500 ms tick and the window sizing, and dismiss() stops
 * the tick, so each visible period sits between those two calls. The trip, team, beacon and user
 * id fields are shared by the click gate and the reply handler. The constructor fills them, and
 * setInfo can swap them later without rebuilding views. The reply handler reads the trip and team
 * ids from those fields when the reply arrives, not when the tap happened.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.BarUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * Full-screen intercept dialog. Tapping the icon sends a trace status change, and the JSON reply
 * becomes an event posted through EventBus.getDefault().post. While the dialog shows, a loop vibrates and plays a
 * sound every 500 ms.
 */
public class InterceptDialog extends Dialog {

    /**
     * Held as an Activity because the tick loop, the sound manager, the resource lookup in show()
     * and ImmersionBar.destroy all use it.
     */
    private Activity mContext;
    private LottieAnimationView bling;
    private ImageView intercept_icon;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private Vibrator vibrator;
    private String trackerIbeacon;
    private int userId;
    private RelativeLayout tracker_intercept;

    /**
     * The no-argument Handler runs on the Looper of the thread that creates the dialog. Each
     * message vibrates for 20 ms, plays sound id 8 and queues another what=1 message 500 ms later,
     * so the chain never ends by itself; only removeMessages(1) in dismiss() breaks it.
     */
    private Handler interceptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            SoundManager.getInstance(mContext).playSound(8);
            interceptHandler.sendEmptyMessageDelayed(1, 500);
        }
    };

    /**
     * Views are built here, so the icon's click handler exists before show() is called.
     */
    public InterceptDialog(Activity context, TripBean trip, TeamInfoBean team, String trackerIbeacon, int userId) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mTrip = trip;
        this.mTeam = team;
        this.trackerIbeacon = trackerIbeacon;
        this.userId = userId;
        initViews();
    }

    /**
     * Combines flags that hide the status and navigation bars in sticky immersive mode and lay the
     * content out behind them with stable insets.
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
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_intercept, null);
        setContentView(rootView);
        // Blocks cancelling by outside touch and by the default back handling; onBackPressed below
        // still calls cancel() directly.
        setCancelable(false);

        bling = rootView.findViewById(R.id.bling);

        tracker_intercept = rootView.findViewById(R.id.tracker_intercept);
        intercept_icon = rootView.findViewById(R.id.intercept_icon);

        intercept_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Taps that ClickUtils reports as within 2000 ms of the previous one on this view
                // are dropped, so a quick double tap does not send two requests.
                if (ClickUtils.isFastDoubleClick(v, 2000L)) {
                    return;
                }

                // The beacon string only gates the request and is not sent. A null, empty or
                // literal "null" value means no request and no feedback to the user.
                if (mTrip != null && mTeam != null && trackerIbeacon != null && !trackerIbeacon.equals("null") && !trackerIbeacon.equals("")) {
                    HttpRequestHelper.getInstance().changeTraceStatus(mTrip, mTeam, userId, 1, false, listener);
                }
            }
        });
    }

    private ApiCallback listener = new ApiCallback() {
        @Override
        @RequiresApi(api = 24)
        public void onSuccess(String result, String requestUrl, int code) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt yields 0 when "code" is missing or not a number, so such a reply takes
                // this first branch and is only logged.
                int status = jsonObject.optInt("code");
                if (status == 0) {
                    LogUtils.e("请求成功");
                } else if (status == 1) {
                    JSONObject resultNode = jsonObject.optJSONObject("data");
                    if (resultNode != null) {
                        // A missing fugitiveStatus reads as 0 and matches no branch, so no event
                        // is posted. Missing names or images read as empty strings.
                        int changeStatus = resultNode.optInt("fugitiveStatus");
                        String fugitiveName = resultNode.optString("fugitiveName");
                        String fugitiveImage = resultNode.optString("fugitiveImage");
                        if (changeStatus == 1) {
                            //捉住了
                            String trackerName = resultNode.optString("catchName");
                            String trackerAvatar = resultNode.optString("catchImage");

                            TraceCatchUserEvent catchUserEvent = new TraceCatchUserEvent();
                            // toIntExact throws ArithmeticException when an id does not fit in an
                            // int, and the catch below does not cover it. Example: an id of 42
                            // becomes 42, while 3000000000 throws.
                            catchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            catchUserEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                            TraceCatchUserEvent.ActiondataBean ab = new TraceCatchUserEvent.ActiondataBean();
                            ab.setAction("tracecatchuser");
                            ab.setAvatar(fugitiveImage);
                            ab.setUsername(fugitiveName);
                            ab.setTrackerUsername(trackerName);
                            ab.setTrackerAvatar(trackerAvatar);
                            catchUserEvent.setActiondata(ab);
                            EventBus.getDefault().post(catchUserEvent);

                        } else if (changeStatus == 2) {
                            //完成逃离
                            TraceFinishScapeEvent tShapeEvent = new TraceFinishScapeEvent();
                            tShapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            tShapeEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                            TraceFinishScapeEvent.ActiondataBean ab2 = new TraceFinishScapeEvent.ActiondataBean();
                            ab2.setAction("tracefinishescape");
                            ab2.setAvatar(fugitiveImage);
                            ab2.setUsername(fugitiveName);
                            tShapeEvent.setActiondata(ab2);
                            EventBus.getDefault().post(tShapeEvent);
                        } else if (changeStatus == 3 || changeStatus == 4 || changeStatus == 5 || changeStatus == 6 || changeStatus == 7) {
                            //逃离失败
                            BreakRuleEvent breakRuleEvent = new BreakRuleEvent();
                            breakRuleEvent.setTripid(Math.toIntExact(mTrip.getId()));
                            breakRuleEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                            BreakRuleEvent.ActiondataBean ab3 = new BreakRuleEvent.ActiondataBean();
                            ab3.setAction("tracefinishwrong");
                            ab3.setAvatar(fugitiveImage);
                            ab3.setUsername(fugitiveName);
                            breakRuleEvent.setActiondata(ab3);
                            EventBus.getDefault().post(breakRuleEvent);

                        }
                    }
                } else if (status == -2) {
                    LogUtils.e("兔子已经被抓捕");
                } else if (status == -3) {
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String requestUrl, String errorMsg, int code) {
            ToastUtil.show("抓捕失败，网络请求错误");
        }

        @Override
        public void onBadNetwork(String requestUrl) {

        }

        @Override
        public void onRequest(String requestUrl, boolean isDing, boolean isHQ) {

        }
    };

    /**
     * Removes every queued what=1 message, ending the tick loop, then releases the ImmersionBar
     * state kept for this dialog. Dialog.cancel also reaches this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        interceptHandler.removeMessages(1);
        ImmersionBar.destroy(mContext, this);

    }

    /**
     * Closes even though the dialog is not cancelable, because it calls cancel() instead of going
     * through the default check.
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
     * Views are not rebuilt; a reply still in flight will use the new trip and team.
     */
    public void setInfo(TripBean trip, TeamInfoBean team, String trackerIbeacon, int userId) {
        this.mTrip = trip;
        this.mTeam = team;
        this.trackerIbeacon = trackerIbeacon;
        this.userId = userId;
    }

    /**
     * super.show() runs first so the window and views exist before the animation, the tick loop
     * and the size are set.
     */
    @Override
    public void show() {
        super.show();
        bling.setAnimation("bling.json");
        bling.loop(true);
        bling.setSpeed(2.0f);
        bling.playAnimation();

        // The first tick fires at once, then every 500 ms.
        interceptHandler.sendEmptyMessage(1);


        Window win = getWindow();
        // lp is the window's own attribute object, so the MATCH_PARENT values from setLayout land
        // in it and stay as the height when the lookup below finds nothing.
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bling.getLayoutParams();

        params.bottomMargin = -62;
        bling.setLayoutParams(params);


        final Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the platform has no such resource, and the height then
        // stays MATCH_PARENT.
        final int resourceId
                = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (resourceId != 0) {
            // 2 means gesture navigation
            int mode = resources.getInteger(resourceId);
            // Example: a 2400 px screen with a 66 px navigation bar gives 2334 px here; other
            // modes use the app-area height from ScreenUtils.
            if (mode == 2) {
                lp.height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight();
            } else {
                lp.height = ScreenUtils.getAppScreenHeight();
            }
        }
        // The full screen width in pixels replaces the MATCH_PARENT from setLayout, and
        // setAttributes applies both sizes.
        lp.width = ScreenUtils.getScreenWidth();

        win.setAttributes(lp);
    }

}
