/*
 * Shows a transition screen that cannot be left with back, plays a sound after 500 ms, and after
 * 3000 ms loads the trip by the string id from the intent. One shared callback then routes
 * responses by URL prefix: the trip detail leads to a request for the user's team, and the team
 * response opens either the game-over screen for a finished trip or the trace screen for an
 * ongoing one. Both paths store the trip and team in AppConfig first. Any request error shows a
 * toast and closes the screen 1500 ms later.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.SoundPlayer;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 感染替换人谈窗过渡页面
 */
public class InfectMiddlePageActivity extends BaseActivity implements View.OnClickListener {

    private TeamInfoBean myTeam;
    /**
     * Created during construction on the main thread, so every delayed action below runs there.
     */
    private Handler handler = new Handler();
    private TripBean tripBean;
    private int mCreatedType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infect_middle_page_layout);
        // Reads the extras only when the 3000 ms delay ends; mCreatedType defaults to 1 and tripId
        // is read as a String.
        handler.postDelayed(() -> {
            Intent intent = getIntent();
            if (intent != null) {
                mCreatedType = intent.getIntExtra("mCreatedType", 1);
                String mTripId = intent.getStringExtra("tripId");
                HttpRequestHelper.getInstance().getSimpleTripDetailById(mTripId, listener);
            }

        }, 3000);
        handler.postDelayed(() -> {
            SoundPlayer.play(this, "infect.mp3");
        }, 500);
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * With back ignored, this screen closes only through the team response or the error path.
     */
    @Override
    public void onBackPressed() {
        //感染过渡页面 禁止back事件
    }


    /**
     * One instance serves the trip-detail, team and go-in requests, so onSuccess tells them apart
     * by URL.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onBadNetwork(String url) {
            // Passes the URL in the message position; onError ignores its arguments, so the result
            // is the same toast and delayed exit.
            onError(url, null, 0);
        }

        @Override
        public void onRequest(String url, boolean refresh, boolean showLoading) {

        }

        @Override
        public void onSuccess(String message, String url, int showLoading) {
            if (url.startsWith("api/mobile/trips/simpleTripDetail")) {//获取trip详情
                tripBean = TasktourApplication.getGson().fromJson(message, TripBean.class);
                // The team request takes the trip just parsed, so it always follows the detail
                // response.
                HttpRequestHelper.getInstance().getMyTeam(tripBean, listener);
            } else if (url.startsWith("api/mobile/teams")) {//获取我的队伍
                myTeam = TasktourApplication.getGson().fromJson(message, TeamInfoBean.class);
                if (myTeam != null) {
                    // tripBean is the one set by the earlier detail response in this chain.
                    if (tripBean.getFinish()) {//trip已经结束
                        AppConfig.getInstance().put("bundle.trip", tripBean);
                        AppConfig.getInstance().put("bundle.my.team", myTeam);
                        boolean isTest = myTeam.isTest();
                        Intent intent = new Intent(InfectMiddlePageActivity.this, GrabGameOverActivity.class);
                        intent.putExtra("traceType", 2);
                        // The game-over screen gets 1 for a test team and 0 otherwise, not the
                        // mCreatedType from the intent.
                        intent.putExtra("mCreatedType", isTest ? 1 : 0);
                        startActivity(intent);
                        finish();
                    } else {
                        AppConfig.getInstance().put("bundle.trip", tripBean);
                        AppConfig.getInstance().put("bundle.my.team", myTeam);
                        Intent intent = new Intent(InfectMiddlePageActivity.this, GrabTraceActivity.class);
                        intent.putExtra("mCreatedType", mCreatedType);
                        intent.putExtra("bundle.trip", tripBean);
                        intent.putExtra("bundle.my.team", myTeam);
                        intent.putExtra("mapStyle", tripBean.getMapStyle());
                        // Clears any activities above an existing trace screen and reuses it if it
                        // is already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        //完成 通知服务器

                        HttpRequestHelper.getInstance().startFugitiveGoIn(myTeam.getId(), tripBean.getId(), listener);
                    }
                }
            }

        }

        @Override
        public void onError(String message, String url, int showLoading) {
            // Every request error exits after 1500 ms. onBadNetwork exits the same way.
            ToastUtil.show("数据请求错误，即将退出，请重新进入");
            handler.postDelayed(() -> {
                finish();
            }, 1500);
        }
    };
}
