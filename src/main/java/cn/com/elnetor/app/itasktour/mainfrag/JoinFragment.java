/*
 * Drives the join screen. It shows a status card for the stored trip and a server-controlled ad
 * banner, and turns scanned or WeChat-forwarded trip codes into a join flow. A camera scan arrives
 * on EventBus as a ScanResultBean and is filtered by login, link prefix and server environment.
 * Its query is parsed, base64-decoding non-numeric values, and createdType is set before
 * fetchTripAndJoin hands over to TripLoadCallback. That callback and the team and summary
 * callbacks in this package read the package-visible fields trip, createdType and
 * traceLoadingDialog and call back into this class. Replies to requests sent with the fragment
 * itself as callback are dispatched by URL prefix in onSuccess.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.activity.CoachWebActivity;
import cn.com.elnetor.app.itasktour.activity.CustomCaptureActivity;
import cn.com.elnetor.app.itasktour.activity.TripListActivity;
import cn.com.elnetor.app.itasktour.activity.UnityPlayerTestActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.SelectTripBean;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.AdBannerBean;
import cn.com.elnetor.app.itasktour.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.WxScanTripCodeBean;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.ArSupportHelper;
import cn.com.elnetor.app.itasktour.util.ArSupportParser;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.WaveView;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import listener.TripRefreshListener;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 加入活动的功能界面
 */
public class JoinFragment extends BaseFragment {
    /**
     * Set only by newInstance and cleared in onDetach; onStart notifies it when no trip is stored.
     */
    private TripRefreshListener listener;
    private RelativeLayout bottomLayout;
    private RelativeLayout tipLayout;
    private Banner banner;
    /**
     * Trip most recently parsed by TripLoadCallback; the team, summary and permission callbacks
     * and the onSuccess branches read it directly, so it must be set before they run.
     */
    TripBean trip;
    /**
     * Built once in onCreate and shared by every status-card click; that request's outcome
     * callbacks dismiss it.
     */
    private LoadingPopupView loadingPopup2;
    private ImageView coverImageView;
    private TextView statusView;
    private TextView tripDescView;
    /**
     * Written from the scan's istest value before each trip fetch, reset to the team type by
     * TeamInfoCallback, and read throughout the join flow to choose between formal and test
     * handling.
     */
    int createdType = 0;//0 OK  1 Test
    private long tripId;
    /**
     * Raw text of the last accepted scan, kept so the flow can be replayed after a successful
     * LEAVE reply or an AR event with flag 1.
     */
    private String scanResult;
    private WaveView waveView;
    /**
     * Created lazily by TripLoadCallback for TRACE trips where the user already has a team;
     * hideTraceLoading closes it at each end of that callback chain.
     */
    TraceLoadingDialog traceLoadingDialog;

    /**
     * Opens a scanned coach link in CoachWebActivity. It first checks that a token exists and that
     * the link suits the current server environment, then appends the token with a _coach suffix,
     * the platform and, if absent, appSource=1.
     */
    private void openCoachWeb(String targetUrl) {
        String token = CommonUtil.getToken();
        // Without a token the web page cannot be authenticated, so the user is told to log in
        // again and nothing opens.
        if (StringUtils.isEmpty(token)) {
            ToastUtil.show("token信息错误，请重新登录");
            return;
        }
        // 正式环境
        if (HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
            // On the production base URL, links with the cd prefix are refused; on any other base
            // URL, links with the coach prefix are refused.
            if (targetUrl.startsWith("https://www.service.example/cd")) {
                ToastUtil.show(getString(R.string.invalid_string));
                return;
            }
        } else {
            if (targetUrl.startsWith("https://www.service.example/coach")) {
                ToastUtil.show(getString(R.string.invalid_string));
                return;
            }
        }
        // 拼接token
        if (targetUrl.contains("?")) {
            // The separator depends on whether the link already has a query, e.g. a link ending in
            // ?id=5 becomes ?id=5&at=<token>_coach&platform=android.
            targetUrl = targetUrl + "&at=" + token + "_coach&platform=android";
        } else {
            targetUrl = targetUrl + "?at=" + token + "_coach&platform=android";
        }

        // The token step always adds a query, so appSource can safely be joined with &.
        if (!targetUrl.contains("appSource=")) {
            targetUrl = targetUrl + "&appSource=1";
        }
        startActivity(new Intent(getContext(), CoachWebActivity.class).putExtra("url_key", targetUrl));
    }

    /**
     * Shows the trip list limited to recent joins (SHOW_ALL false) when logged in, otherwise the
     * login chooser; the View parameter only fits the click-listener method reference.
     */
    private void openRecentJoinList(View v) {
        if (CommonUtil.isLogin()) {
            Intent intent = new Intent(getContext(), TripListActivity.class);
            intent.putExtra("SHOW_ALL", false);
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    /**
     * Same as the recent list but with SHOW_ALL true, so every trip is listed; logged-out users go
     * to the login chooser.
     */
    private void openAllTripList(View v) {
        if (CommonUtil.isLogin()) {
            Intent intent = new Intent(getContext(), TripListActivity.class);
            intent.putExtra("SHOW_ALL", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    /**
     * Banner click handler. The item is cast to AdBannerBean.Data because that is the adapter's
     * item type, and its user name, path and type fill a WeChat mini-program launch request.
     */
    private void onBannerItemClick(Object data, int position) {
        AdBannerBean.Data adInfo = (AdBannerBean.Data) data;
        IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), AppConstants.WX_APP_ID);
        // The request is sent only when WeChat is installed; otherwise a toast asks the user to
        // install it.
        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = adInfo.getWxAppUserName();
            req.path = adInfo.getWxPath();
            req.miniprogramType = adInfo.getWxType();
            api.sendReq(req);
        } else {
            ToastUtil.show(getString(R.string.please_to_install_wechat));
        }
    }

    /**
     * Closes the popup; its shape fits the click-listener lambda used for the cancel button in
     * confirmLeaveTestTrip.
     */
    private static void dismissPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    /**
     * Factory that stores the refresh listener on the new fragment; a fragment built any other way
     * has a null listener, which onStart tolerates.
     */
    public static JoinFragment newInstance(TripRefreshListener listener) {
        JoinFragment fragment = new JoinFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Requests the trip's simple detail with source app, and lets TripLoadCallback carry the link,
     * trip id and team id into the next step.
     */
    private void fetchTripAndJoin(String targetUrl, String tripId, String teamId, String userId) {
        HttpRequestHelper.getInstance().getSimpleTripDetailFrom(tripId, "app",
                new TripLoadCallback(this, targetUrl, tripId, teamId));
    }

    /**
     * Tags the capture screen with this class's simple name; scanResultEvent later compares that
     * tag to accept only this fragment's own scan results.
     */
    private void openCaptureScanner() {
        Intent intent_source = new Intent(getActivity(), CustomCaptureActivity.class);
        intent_source.putExtra("SOURCE", JoinFragment.this.getClass().getSimpleName());
        startActivity(intent_source);
        requireActivity().overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
    }

    /**
     * Fills the bottom card with the title, a status label, the cover image and a click handler
     * that reloads the trip and posts it for selection.
     */
    private void showTripStatus(TripBean trip) {
        int localStatus;
        // The card views exist only after onCreateView, so a call before then does nothing.
        if (bottomLayout == null) {
            return;
        }
        // A null trip hides the card but leaves its previous content in place.
        if (trip == null) {
            bottomLayout.setVisibility(View.INVISIBLE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        tripDescView.setText(trip.getTitle());
        // 计算当前活动状态
        if ("TRACE".equals(trip.getAttribute())) {
            // 判断活动是否完成，否则判断当前状态

            int status = 0;
            // For an unfinished TRACE trip, IN_PROGRESS maps to 0, both sign-up states map to 1,
            // FINISH maps to 2 and any other status keeps 0; a finished flag forces 2.
            if (!trip.getFinish()) {
                if ("IN_PROGRESS".equals(trip.getTripStatus())) {
                    // 活动进行中
                    status = 0;
                } else if ("SIGN_UP_NOW".equals(trip.getTripStatus())
                        || "SIGN_UP_OVER".equals(trip.getTripStatus())) {
                    // 活动未开始
                    status = 1;
                } else if ("FINISH".equals(trip.getTripStatus())) {
                    // 活动已结束
                    status = 2;
                }
            } else {
                // 已完成
                status = 2;
            }
            // 再判断是否在开始时间前
            if (trip.getStartTime().after(new Date())) {
                // A start time still in the future overrides the status computed above, e.g. a
                // computed 2 becomes 1.
                status = 1;
            }
            // Statuses 0, 1 and 2 map to the in-progress red, not-started blue and finished gray
            // labels.
            if (status == 0) {
                statusView.setText(R.string.trip_is_in_progress);
                statusView.setBackgroundResource(R.drawable.circle_100_red_gradient);
            } else if (status == 1) {
                // 活动未开始
                statusView.setText(R.string.trip_is_not_start);
                statusView.setBackgroundResource(R.drawable.circle_100_blue_gradient);
            } else if (status == 2) {
                // 已完成
                statusView.setText(R.string.trip_is_finish);
                statusView.setBackgroundResource(R.drawable.circle_100_gray);
            }
        } else {
            // 非追踪活动，按本地状态判断
            localStatus = trip.getLocalTripStatus();
            // Non-TRACE trips use the locally computed status with the same 0/1/2 mapping; any
            // other value leaves the label and background unchanged.
            if (localStatus == 0) {
                statusView.setText(R.string.trip_is_in_progress);
                statusView.setBackgroundResource(R.drawable.circle_100_red_gradient);
            } else if (localStatus == 1) {
                statusView.setText(R.string.trip_is_not_start);
                statusView.setBackgroundResource(R.drawable.circle_100_blue_gradient);
            } else if (localStatus == 2) {
                statusView.setText(R.string.trip_is_finish);
                statusView.setBackgroundResource(R.drawable.circle_100_gray);
            }
        }
        // 设置封面
        CommonUtil.showOneRadioImage(getContext(), coverImageView, trip.getCoverImg());

        // 设置活动按钮
        tipLayout.setOnClickListener(view -> HttpRequestHelper.getInstance().getSimpleTripDetailById(String.valueOf(trip.getId()),
                new ApiCallback() {

                    // Used by onBadNetwork on the UI thread; the other outcomes have their own
                    // identical dismiss helpers.
                    private void dismissWait() {
                        loadingPopup2.dismiss();
                    }

                    @Override
                    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {
                        // The popup is shared, so a second click while a request is loading does
                        // not show it again.
                        if (loadingPopup2.isShow()) {
                            return;
                        }
                        loadingPopup2.show();
                    }

                    @Override
                    public void onSuccess(String response, String url, int requestID) {
                        // Dismissal is posted first, so the popup closes even when a check below
                        // returns early.
                        getActivity().runOnUiThread(this::dismissWaitOnSuccess);
                        TripBean tempTrip = TasktourApplication.getGson()
                                .fromJson(response, TripBean.class);
                        // Basic平台的活动需可进入
                        if (TripBean.PLATFORM_BASIC.equals(tempTrip.getPlatform())) {
                            // Basic-platform trips must allow entry; otherwise the flow stops with
                            // a toast.
                            if (!tempTrip.isCanIntoBase()) {
                                ToastUtil.show(getString(R.string.base_trip_not_be));
                                return;
                            }
                        }

                        // AR相关任务判断
                        if (handleArRequirement(tempTrip, 1)) {
                            return;
                        }
                        // Once the platform and AR checks pass, the freshly loaded trip, not the
                        // stored one, is posted as a SelectTripBean.
                        EventBus.getDefault().post(new SelectTripBean(tempTrip));
                    }

                    @Override
                    public void onBadNetwork(String url) {
                        getActivity().runOnUiThread(this::dismissWait);
                    }

                    @Override
                    public void onError(String url, String message, int state) {
                        getActivity().runOnUiThread(this::dismissWaitOnError);
                        // The toast is shown directly, while the popup dismissal goes through the
                        // UI thread.
                        ToastUtil.show("请求数据失败");
                    }

                    private void dismissWaitOnError() {
                        loadingPopup2.dismiss();
                    }

                    private void dismissWaitOnSuccess() {
                        loadingPopup2.dismiss();
                    }
                }));
    }

    /**
     * Builds the shared loading popup as a square whose side is 24% of the screen width, capped at
     * 102.72dp. For example, on a 1080px screen at density 3 the side is 259px, under the cap of
     * about 308px.
     */
    private void initLoadingPopup() {
        int loadingWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int loadingHeight = com.lxj.xpopup.util.XPopupUtils.dp2px(getActivity(), 102.72f);
        XPopup.Builder builder = new XPopup.Builder(getActivity())
                .popupWidth(loadingWidth)
                .maxWidth(loadingHeight)
                .popupHeight(loadingWidth)
                .maxHeight(loadingHeight)
                .shadowBgColor(Color.parseColor("#40000000"));
        Boolean falseFlag = Boolean.FALSE;
        // Back press closes the popup, outside touches do not, and hasShadowBg false turns the
        // dimmed background off.
        loadingPopup2 = builder.hasShadowBg(falseFlag).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(falseFlag)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    /**
     * TeamInfoCallback calls this for a formal scan (createdType 0) when the user's team type is
     * non-zero. Cancel only closes the popup. Confirm sends a LEAVE for that team; on errorCode 0
     * it marks the trip SIGN_UP_NOW in the local database, clears TRACE_COMMAND and opens the
     * trace detail screen with the original trip JSON.
     */
    final void confirmLeaveTestTrip(TripBean trip, TeamInfoBean team, int createdType, String tripJson) {
        BasePopupView baseDialog = PopupUtils.showContentCopyBtn(getContext(), "", "检测到您加入过测试活动，加入正式活动将清除你的测试数据，是否继续?", 240, 30);
        TextView btnLeft = baseDialog.findViewById(R.id.tv_left);
        TextView btnRight = baseDialog.findViewById(R.id.tv_right);
        btnLeft.setText("取消");
        btnRight.setText("加入正式活动");
        btnLeft.setOnClickListener(view -> dismissPopup(baseDialog, view));
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                baseDialog.dismiss();
                // A one-element array lets the anonymous callback clear the dialog reference,
                // because captured locals must be effectively final.
                Dialog[] dialogs = new TraceLoadingDialog[1];
                dialogs[0] = new TraceLoadingDialog(getActivity());
                dialogs[0].setCancelable(false);
                dialogs[0].setCanceledOnTouchOutside(false);
                if (!dialogs[0].isShowing()) {
                    dialogs[0].show();
                }
                HttpRequestHelper.getInstance().teamActionById("LEAVE", team.getId(), trip.getId(), new ApiCallback() {
                    @Override
                    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

                    }

                    @Override
                    public void onSuccess(String response, String url, int requestID) {
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            int code = resultJson.optInt("errorCode");
                            if (code == 0) {
                                try {
                                    // A database failure is only logged, so navigation still goes
                                    // ahead.
                                    DBManager.getInsatance().updateTrip(trip, "SIGN_UP_NOW");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Clearing the whole TRACE_COMMAND store removes the per-trip
                                // flags that TeamInfoCallback checks, so a later scan goes through
                                // the summary route again.
                                SPUtils.getInstance("TRACE_COMMAND").clear();
                                Intent intent = new Intent();
                                // Trace type 1 opens GrabTraceDetailActivity and 0 opens
                                // TraceDetailActivity; other values set no class.
                                if (trip.getTraceType() == 1) {
                                    intent.setClass(getActivity(), GrabTraceDetailActivity.class);
                                } else if (trip.getTraceType() == 0) {
                                    intent.setClass(getActivity(), TraceDetailActivity.class);
                                }
                                intent.putExtra("mCreatedType", createdType);
                                intent.putExtra("data", tripJson);
                                startActivity(intent);
                            } else {
                                ToastUtil.show(getString(R.string.clear_trip_fail));
                            }
                            // The dialog is closed after either error code, and the reference is
                            // nulled so later callbacks skip it.
                            if (dialogs[0] != null && dialogs[0].isShowing()) {
                                dialogs[0].dismiss();
                                dialogs[0] = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBadNetwork(String url) {
                        if (dialogs[0] != null && dialogs[0].isShowing()) {
                            dialogs[0].dismiss();
                            dialogs[0] = null;
                        }
                    }

                    @Override
                    public void onError(String url, String message, int state) {
                        if (dialogs[0] != null && dialogs[0].isShowing()) {
                            dialogs[0].dismiss();
                            dialogs[0] = null;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy. Because wxScanTripCodeEvent is sticky, the last
        // forwarded trip code is delivered as soon as this runs.
        EventBus.getDefault().register(this);
        // The popup is built here, before any view exists, so the status-card click can rely on
        // it.
        initLoadingPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a context nothing can be inflated, so no view is returned.
        if (getContext() == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_join, container, false);
        banner = view.findViewById(R.id.banner);
        ImageView iv_more = view.findViewById(R.id.iv_scan_icon_big);
        bottomLayout = view.findViewById(R.id.bottomRl);
        tipLayout = view.findViewById(R.id.rl_bottom_tip);
        tripDescView = view.findViewById(R.id.tv_trip_des);
        statusView = view.findViewById(R.id.tv_bottom_trip_status);
        waveView = view.findViewById(R.id.iv_scale_img);
        coverImageView = view.findViewById(R.id.cover_image);

        // The banner width starts at 92.5% of the screen. Widths from 428dp to 713dp are clamped
        // down to 428dp and wider ones are scaled to 60%; the height is 21.9% of the result. For
        // example, at density 2 a 1200px screen gives 1110px, which lies within 856–1426px, so the
        // banner becomes 856 by 187px.
        int realWidth = (int) (ScreenUtils.getScreenWidth() * 0.925);

        int minWidthPx = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 400 + 28);
        int maxWidthPx = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 665 + 48);
        if (realWidth >= minWidthPx && realWidth <= maxWidthPx) {
            realWidth = minWidthPx;
        } else if (realWidth > maxWidthPx) {
            realWidth *= 0.6;
        }
        int realHeight = (int) (realWidth * 0.219);
        RelativeLayout.LayoutParams layoutParam = ((RelativeLayout.LayoutParams) banner.getLayoutParams());
        layoutParam.width = realWidth;
        layoutParam.height = realHeight;
        layoutParam.topMargin = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 40);
        banner.setLayoutParams(layoutParam);

        CommonUtil.showLocalImage(getContext(), iv_more, R.drawable.home_scan_icon_big);
        iv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quick repeat clicks, judged by ClickUtils with an 800 ms window, are dropped so
                // the permission request is not started twice.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                if (CommonUtil.isLogin()) {
                    XXPermissions.with(JoinFragment.this)
                            .permission(Manifest.permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> granted, boolean all) {
                                    // The scanner opens only when every requested permission, here
                                    // just the camera, is granted.
                                    if (!all) {
                                        return;
                                    }
                                    openCaptureScanner();
                                }

                                @Override
                                public void onDenied(List<String> denied, boolean never) {
                                    // The library's default denial handling runs first, then the
                                    // app's refusal dialog, which is told whether the denial is
                                    // permanent.
                                    OnPermissionCallback.super.onDenied(denied, never);
                                    PopupUtils.showPermissionRefuseDialog(getActivity(), denied, never);
                                }
                            });
                } else {
                    startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                }
            }
        });
        view.findViewById(R.id.recent_join).setOnClickListener(this::openRecentJoinList);
        view.findViewById(R.id.check_all).setOnClickListener(this::openAllTripList);
        // The wave animation is started each time the view is created.
        startCircleScaleAnimation();
        return view;
    }

    /**
     * Expands filled white_10 circles from an 80dp to a 140dp radius at speed 1000 on the wave
     * view; a context is needed for the dp conversion and the color lookup.
     */
    private void startCircleScaleAnimation() {
        if (getContext() == null) {
            return;
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 80));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 140));
        waveView.setColor(getContext().getResources().getColor(R.color.white_10));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed(1000);
        waveView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener set by newInstance once the fragment leaves its host.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored trip is read on every start, so the card reflects changes made on other
        // screens. With no trip, the card is hidden and the listener is told there is none.
        TripBean myTrip = AppConfig.getInstance().getMyTrip();
        if (myTrip == null) {
            bottomLayout.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onNoTrip();
            }
        } else {
            showTripStatus(myTrip);
        }
    }

    /**
     * Handles replies to requests sent with this fragment as callback, chosen by URL prefix. The
     * generic teams prefix also matches the join, create and leave URLs, so the specific prefixes
     * must be tested before it.
     */
    @Override
    public void onSuccess(String response, String url, int requestID) {
        super.onSuccess(response, url, requestID);

        // A QR-join reply with errorCode 0 and a positive tripId fetches the team through
        // requestTeamInfo, which chooses the next screen.
        if (url.startsWith("api/mobile/teams/app-qr-join")) {
            try {
                JSONObject data = new JSONObject(response);
                String msg = data.optString("message");
                int i = data.optInt("errorCode");
                if (i == 0) {
                    long tripId = data.optLong("tripId");
                    // A missing or zero tripId ends the reply handling silently, with no toast.
                    if (tripId > 0) {

                        String teamName = data.optString("teamName");
                        String teamId = data.optString("teamId");

                        requestTeamInfo(teamId);

                    }
                } else {
                    showToastMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams/create/new")) {
            try {
                JSONObject data = new JSONObject(response);
                int i = data.optInt("errorCode");
                if (i == 0) {
                    TeamInfoBean team = TasktourApplication.getGson()
                            .fromJson(response, TeamInfoBean.class);
                    // The creation dialog lives on BaseActivity, so with any other host the
                    // created team is not shown.
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).createTeamSuccessDialog(trip, team);
                    }
                } else {
                    showToastMessage(data.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject object = new JSONObject(response);
                // 转换
                long errorCode = object.optInt("errorCode", -1);
                // errorCode defaults to -1, so a reply without it counts as a failure.
                if (errorCode == 0) {
                    long tripId = trip.getId();
                    // The theme video key joins trip, team, createdType and user id with
                    // underscores, e.g. 12_34_0_56 for trip 12, team 34, formal mode and user 56.
                    // The clue, step, aside and light-item stores for this trip are reset next.
                    SPUtils.getInstance("THEME_VIDEO_PIC").remove(tripId + "_" + trip.getMyTeamId() + "_" + createdType + "_" + UserInfoBean.getMyInfo().getId());
                    MMKV.mmkvWithID("clue").encode("clueSize_" + tripId, 0);
                    MMKV.mmkvWithID("clue").encode("clueShow_" + tripId, false);
                    MMKV.mmkvWithID("step").remove("step_" + tripId);
                    MMKV.mmkvWithID("showAside" + tripId).clear();
                    MMKV.mmkvWithID("asideHandled_" + tripId).clear();
                    MMKV.mmkvWithID("showLightItem" + tripId).clear();
                    // The trip's recorded final video, finallyVideo_<tripId>.mp4 under the record
                    // folder, is deleted if present; requireNonNull throws if the external folder
                    // is unavailable.
                    File externalFilesDir = JoinFragment.this.requireActivity().getExternalFilesDir("record");
                    Objects.requireNonNull(externalFilesDir);
                    String videoPath = externalFilesDir.getPath() + "/finallyVideo_" + tripId + ".mp4";
                    if (FileUtils.isFileExists(videoPath)) {
                        FileUtils.delete(videoPath);
                    }
                    // Replays the stored scan through scanResultEvent, so the join flow restarts
                    // now that the old team has been left.
                    ScanResultBean bean1 = new ScanResultBean();
                    bean1.setResult(scanResult);
                    bean1.setSource(getClass().getSimpleName());
                    scanResultEvent(bean1);
                } else {
                    ToastUtil.show(object.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("api/mobile/teams")) {

            // 转换
            TeamInfoBean team = TasktourApplication.getGson().fromJson(response,
                    TeamInfoBean.class);
            // Any other teams reply is parsed as a team and shown in the host's team-success
            // dialog for the current trip.
            if (team != null) {
                ((BaseActivity) getContext()).createTeamSuccessDialog(trip, team);
            }
        } else if (url.startsWith("api/mobile/wxShopShow")) {
            // The banner is visible only when the server enables it and sends at least one item; a
            // missing or empty list hides it.
            AdBannerBean adBean = new Gson().fromJson(response, AdBannerBean.class);
            if (adBean.isWxShowShareBanner()) {
                banner.setVisibility(View.VISIBLE);
                List<AdBannerBean.Data> bannerData = adBean.getData();
                if (bannerData != null && bannerData.size() > 0) {
                    // The lifecycle observer, adapter, circle indicator and click handler are
                    // attached together each time this reply arrives.
                    banner.addBannerLifecycleObserver(JoinFragment.this)
                            .setAdapter(new TripBannerAdapter(bannerData, getActivity()))
                            .setIndicator(new CircleIndicator(getActivity()))
                            .setOnBannerListener(this::onBannerItemClick);
                } else {
                    banner.setVisibility(View.GONE);
                }
            } else {
                banner.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner data is requested once the view exists, because the reply handled in
        // onSuccess changes the banner view.
        HttpRequestHelper.getInstance().getWxShop(JoinFragment.this);
    }

    /**
     * Main-thread EventBus handler for scan results. It is also called directly to replay
     * scanResult. Results whose source differs from this class's simple name belong to other
     * screens and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean resultBean) {
        if (resultBean.getSource().equals(JoinFragment.this.getClass().getSimpleName())) {
            // The scan is stored before the login and format checks, so the last result is
            // available for replay even if this attempt stops.
            scanResult = resultBean.getResult();
            String targetUrl = resultBean.getResult();
            if (!CommonUtil.isLogin()) {
                startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                return;
            }

            if (StringUtils.isEmpty(targetUrl)) {
                return;
            }

            // pgy二维码直接用系统浏览器打开
            if ("https://www.pgyer.com/nFzM".equals(targetUrl)) {
                Uri uri = Uri.parse(targetUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }

            // 查看活动监控请使用WEB端二维码
            if (targetUrl.startsWith("https://deve.service.example/api/mobile/coach-teams-qr-join") ||
                    targetUrl.startsWith("https://v3.service.example/api/mobile/coach-teams-qr-join")) {
                ToastUtil.show("查看活动监控请使用web端二维码进行扫描");
                return;
            }

            // 二维码为离线路书链接
            if ((targetUrl.startsWith("https://www.service.example/cd")
                    || targetUrl.startsWith("https://www.service.example/coach"))) {
                // Takes the text after the first ?, removes every # and splits on &. For example,
                // a?x=1&appSource=2# yields x=1 and appsource=2, with keys lower-cased.
                String[] split11 = targetUrl.split("\\?");
                String substring = split11.length > 1 ? split11[1] : "";
                if (substring.contains("#")) {
                    substring = substring.replace("#", "");
                }
                String[] countNumbers = substring.split("\\&");
                Map<String, String> parameters = new HashMap<>();

                if (countNumbers.length > 0) {
                    for (String number : countNumbers) {
                        String[] split2 = number.split("=");
                        // Pieces with no value are skipped, and for a=b=c only b is kept.
                        if (split2.length > 1) {
                            parameters.put(split2[0].toLowerCase(), split2[1]);
                        }
                    }
                }
                String appSource = parameters.get("appsource");
                // A missing appsource is accepted; only an explicit value other than 1 is
                // rejected.
                if (appSource != null && !"1".equals(appSource)) {
                    ToastUtil.show(getString(R.string.invalid_string));
                    return;
                }

                List<String> authorities = UserInfoBean.getMyInfo().authorities;

                // 链接正常的情况下才进行权限判断
                if (authorities == null || authorities.size() == 0) {
                    ToastUtil.show("账号信息错误，请重新登录");
                    return;
                }
                // The account also needs an authority that CommonUtil.canEnterCoachWeb accepts
                // before the coach page opens.
                boolean mogoFlag = CommonUtil.canEnterCoachWeb(authorities);
                if (!mogoFlag) {
                    ToastUtil.show(getString(R.string.authority_qr_code));
                    return;
                }

                // openCoachWeb repeats the token and environment checks before launching.
                openCoachWeb(targetUrl);
                return;
            }

            // 判断链接
            if (!(targetUrl.toLowerCase().contains("mobile/official-trip-c.html?")
                    || targetUrl.contains("mobile/official-trip-invite.html"))) {
                // Only links containing official-trip-c.html? (in any case) or
                // official-trip-invite.html go on; any other link gets an invalid-code toast after
                // 500 ms.
                waveView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getString(R.string.invalid_string));
                    }
                }, 500L);
                return;
            }

            // Each server environment refuses links that point at the other environment's host.
            if (HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
                if (targetUrl.startsWith("https://deve.service.example/")) {
                    //不是测试环境
                    ToastUtil.show(getString(R.string.invalid_string));
                    return;
                }

            } else {
                if (targetUrl.startsWith("https://v3.service.example/")) {
                    //不是正式环境
                    ToastUtil.show(getString(R.string.invalid_string));
                    return;
                }
            }

            // 手机扫码的二维码需要解析
            String[] split = targetUrl.split("\\?");
            // Parsed like the coach link above, except that values are decoded before they are
            // stored.
            String substring = split.length > 1 ? split[1] : "";
            if (substring.contains("#")) {
                substring = substring.replace("#", "");
            }
            String[] countNumbers = substring.split("\\&");
            Map<String, String> parameters = new HashMap<>();

            if (countNumbers.length > 0) {
                for (String number : countNumbers) {
                    String[] split2 = number.split("=");
                    if (split2.length > 1) {
                        String key = split2[1];
                        // A value that parses as a long is kept as is. Any other value is
                        // base64-decoded and cut at the first @, e.g. decoded text 123@abc becomes
                        // 123.
                        try {
                            // 如果可以转换long，说明没加密
                            Long.parseLong(split2[1]);
                        } catch (Exception e) {
                            key = new String(com.blankj.utilcode.util.EncodeUtils.base64Decode(split2[1]));
                            key = key.contains("@") ? key.substring(0, key.indexOf("@")) : key;
                        }

                        parameters.put(split2[0].toLowerCase(), key);
                    }
                }
            }

            String userId = parameters.get("shareuserid");

            // The trip and team keys take precedence over tripid and teamid; because keys are
            // lower-cased, tripId in a link also matches.
            String tripId = parameters.get("trip");
            if (StringUtils.isEmpty(tripId)) {
                tripId = parameters.get("tripid");
            }
            String teamId = parameters.get("team");
            if (StringUtils.isEmpty(teamId)) {
                teamId = parameters.get("teamid");
            }
            String istest = parameters.get("istest");
            // The trip id must be present, non-zero and all digits before Long.parseLong below
            // reads it.
            if (StringUtils.isEmpty(tripId)
                    || "0".equals(tripId) || !TextUtils.isDigitsOnly(tripId)) {
                ToastUtil.show("你所扫的活动不存在");
                return;
            }
            JoinFragment.this.tripId = Long.parseLong(tripId);
            // 判断是否为正式或测试模式
            if (!StringUtils.isEmpty(istest) && istest.equals("1")) {
                // Only istest=1 selects test mode; any other or missing value selects formal mode.
                JoinFragment.this.createdType = 1;
            } else {
                JoinFragment.this.createdType = 0;
            }
            // 获取活动详情
            fetchTripAndJoin(targetUrl, tripId, teamId, userId);
        }
    }

    /**
     * Sticky handler for a trip code forwarded from WeChat. It skips the link checks that camera
     * scans go through and uses the fields already split out, with istest 1 meaning test mode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void wxScanTripCodeEvent(WxScanTripCodeBean resultBean) {
        createdType = "1".equals(resultBean.getIstest()) ? 1 : 0;
        fetchTripAndJoin(resultBean.getResult(), resultBean.getTripid(), resultBean.getTeamId(), resultBean.getShareuserid());
    }

    /**
     * Acts on the AR check outcome by flag. Flag 0 launches the Unity probe with request code
     * 10000, 1 replays the stored scan and 2 posts the trip as a SelectTripBean; other flags do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkARIsSupportEvent(CheckARIsSupportEvent event) {
        int flag = event.getFlag();
        if (flag == 0) {
            TripBean tripBean = event.getTripBean();
            if (tripBean == null) {
                ToastUtil.show("活动数据为空");
                return;
            }
            Intent intent = new Intent(getContext(), UnityPlayerTestActivity.class);
            intent.putExtra("assetInfo", tripBean.getArMegaScanInfo());
            intent.putExtra("isHasMegaTask", tripBean.getIsHasMegaTask());
            intent.putExtra("isHasPlaneTask", tripBean.getIsHasPlaneTask());
            intent.putExtra("isHasSpatialTask", tripBean.getIsHasSpatialTask());
            intent.putExtra("from", event.getFrom());
            // The probe gets the user id, server URL and the trip itself, and onActivityResult
            // reads the trip back from the result as checkTrip.
            intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
            intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
            intent.putExtra("checkTrip", tripBean);
            startActivityForResult(intent, 10000);
        } else if (flag == 1) {
            ScanResultBean bean = new ScanResultBean();
            bean.setResult(scanResult);
            bean.setSource(getClass().getSimpleName());
            scanResultEvent(bean);
        } else if (flag == 2) {
            TripBean tripBean = event.getTripBean();
            if (tripBean != null) {
                EventBus.getDefault().post(new SelectTripBean(tripBean));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the AR probe's result is handled; a non-OK result or missing data leaves the stored
        // support values unchanged.
        if (requestCode == 10000) {
            // AR检测返回值
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            String msg = data.getStringExtra("msg");
            int from = data.getIntExtra("from", -1);
            TripBean tripBean = data.getParcelableExtra("checkTrip");
            // 解析msg
            ArSupportParser.ArSupportResult result = ArSupportParser.parse(msg);
            // 放入内存
            MMKV.mmkvWithID("supportARInfo").encode("supportAR", result.supportAR);
            // The three parsed support values are saved in supportARInfo, where later checks can
            // read them.
            MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", result.supportAREngine);
            MMKV.mmkvWithID("supportARInfo").encode("supportARCore", result.supportARCore);
            // The popup reports support unless the parsed supportAR text is None, and it receives
            // the original from value and trip.
            ArSupportHelper.showArSupportPopup(getActivity(), !"None".equals(result.supportAR), from, tripBean);
            LogUtils.e(result.toString());
        }
    }

    // 含AR任务时判断设备支持情况，需要拦截后续流程时返回true
    final boolean handleArRequirement(TripBean bean, int from) {
        // A trip with no mega, plane or spatial task needs no check and never blocks.
        if (!bean.getIsHasMegaTask() && !bean.getIsHasPlaneTask() && !bean.getIsHasSpatialTask()) {
            return false;
        }
        // When all three AR backends are flagged in the ARBlackList store, the device is reported
        // unsupported without probing.
        boolean arCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        boolean arEngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        boolean motionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        if (arCoreBlack && arEngineBlack && motionTrackerBlack) {
            ArSupportHelper.showArSupportPopup(getActivity(), false, from, bean);
            return true;
        }
        // Spatial-only trips are checked on any SDK level. Trips with mega or plane tasks need
        // Android 8.0 (API 26) or later; otherwise they get the unsupported popup.
        if (!bean.getIsHasMegaTask() && !bean.getIsHasPlaneTask() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A leftover isSupportAR key wipes the whole supportARInfo store before
            // isHasSpecialARTask is set.
            if (MMKV.mmkvWithID("supportARInfo").contains("isSupportAR")) {
                MMKV.mmkvWithID("supportARInfo").clearAll();
            }
            MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);
            String savedDeviceInfo = MMKV.mmkvWithID("supportARInfo").decodeString("supportARInfo");
            // The saved fingerprint joins the SDK version name, ROM name, app version code and
            // ARCore package version code with underscores and is compared ignoring case. A match
            // reuses stored results; a mismatch wipes the store and probes again.
            if (!StringUtils.isEmpty(savedDeviceInfo)) {
                // 设备信息未变化时沿用已保存的检测结果
                if ((DeviceUtils.getSDKVersionName() + "_" + RomUtils.getRomInfo().getName() + "_" + AppUtils.getAppVersionCode() + "_" + AppUtils.getAppVersionCode("com.google.ar.core"))
                        .equalsIgnoreCase(savedDeviceInfo)) {
                    // Mega trips read isSupportMegaAR and all other trips read isSupportOtherAR;
                    // when the needed key is missing, the availability check runs and the flow is
                    // blocked.
                    boolean hasMegaResult = MMKV.mmkvWithID("supportARInfo").contains("isSupportMegaAR");
                    boolean hasOtherResult = MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR");
                    boolean supported;
                    if (bean.getIsHasMegaTask()) {
                        if (!hasMegaResult) {
                            ArSupportHelper.checkArCoreAvailability(getActivity(), from, bean);
                            return true;
                        }
                        supported = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportMegaAR");
                    } else {
                        if (!hasOtherResult) {
                            ArSupportHelper.checkArCoreAvailability(getActivity(), from, bean);
                            return true;
                        }
                        supported = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
                    }
                    if (!supported) {
                        ArSupportHelper.showArSupportPopup(getActivity(), false, from, bean);
                    }
                    // Blocks only when the cached result is false, after the unsupported popup has
                    // been shown.
                    return !supported;
                }
                MMKV.mmkvWithID("supportARInfo").clearAll();
            }
            // With no usable cache, the availability check is started and true is returned to stop
            // the current flow.
            ArSupportHelper.checkArCoreAvailability(getActivity(), from, bean);
            return true;
        }
        ArSupportHelper.showArSupportPopup(getActivity(), false, from, bean);
        return true;
    }

    /**
     * Shared end step for TripLoadCallback and the team and summary callbacks; it does nothing
     * when no dialog exists or the dialog is already hidden.
     */
    final void hideTraceLoading() {
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
        }
    }

    /**
     * Loads the team, checks its capacity and, if there is room, sends the app-qr-join request;
     * the reply returns to onSuccess. Invite joins compare members with the trip's team maximum
     * whatever the trip's limit flag says. Other joins compare only when the trip limits team
     * size, e.g. a maximum of 4 with 4 members stops with a team-full toast.
     */
    final void requestTeamJoin(final TripBean trip, final String targetUrl, String tripId, String teamId, boolean invite) {
        // The team id must be non-empty and all digits before Long.parseLong reads it.
        if (StringUtils.isEmpty(teamId) || !TextUtils.isDigitsOnly(teamId)) {
            ToastUtil.show("队伍信息不存在");
            return;
        }
        HttpRequestHelper.getInstance().getTeam(trip, Long.parseLong(teamId), new ApiCallback() {

            @Override
            public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

            }

            @Override
            public void onSuccess(String response, String url, int requestID) {
                TeamInfoBean teamInfo = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
                int teamMaxpeople = trip.getTeamMaxpeople();
                List<UserInfoBean> hasMembers = teamInfo.hasMembers;// 已加入组队的人员
                if (invite) {
                    if (hasMembers != null && hasMembers.size() >= teamMaxpeople) {
                        ToastUtil.show(getString(R.string.team_full_msg));
                        return;
                    }
                    // 提交请求加入对应的活动
                    if (StringUtils.isEmpty(teamId)
                            || "0".equals(teamId) || !TextUtils.isDigitsOnly(teamId)) {
                        ToastUtil.show("队伍信息不存在");
                        return;
                    }
                    // The join URL carries the team and trip ids as query parameters on the
                    // current base URL.
                    String url1 = HttpRequestHelper.baseUrl + "api/mobile/teams/app-qr-join?teamId=" + teamId + "&tripId=" + tripId;
                    HttpRequestHelper.getInstance().getByUrl(url1, JoinFragment.this);
                } else {
                    // 限制组队人数时判断是否已满
                    if (trip.getLimitTeampeople()) {
                        if (hasMembers != null && hasMembers.size() >= teamMaxpeople) {
                            ToastUtil.show(getString(R.string.team_full_msg));
                            return;
                        }

                    }
                    // 提交请求加入对应的活动
                    if (StringUtils.isEmpty(teamId)
                            || "0".equals(teamId) || !TextUtils.isDigitsOnly(teamId)) {
                        ToastUtil.show("队伍信息不存在");
                        return;
                    }
                    String url1 = HttpRequestHelper.baseUrl + "api/mobile/teams/app-qr-join?teamId=" + teamId + "&tripId=" + tripId;
                    HttpRequestHelper.getInstance().getByUrl(url1, JoinFragment.this);
                }
            }

            @Override
            public void onBadNetwork(String url) {
            }

            @Override
            public void onError(String url, String message, int state) {
                // Only the error path shows a toast; a bad network ends silently.
                ToastUtil.show("队伍信息请求失败");
            }
        });
    }

    /**
     * Server failure messages appear in a content popup that closes itself after 1500 ms.
     */
    protected void showToastMessage(String message) {
        PopupUtils.showOnlyContent(getContext(), message)
                .delayDismiss(1500);
    }

    /**
     * Lets the host redraw the card from AppConfig's current trip, whereas onStart uses the stored
     * my-trip.
     */
    public void refreshCurrentTrip() {
        showTripStatus(AppConfig.getInstance().getCurrentTrip());
    }

    /**
     * Runs after a successful QR join. A trip whose team maximum is 1 goes straight to the event
     * detail screen. Otherwise a team leader first sees a captain popup and a member goes straight
     * there; the team id is then recorded on the trip, which becomes AppConfig's my-trip. scanTrip
     * is cleared before each navigation.
     */
    public void requestTeamInfo(String teamId) {
        HttpRequestHelper.getInstance().getTeam(trip, Long.parseLong(teamId), new ApiCallback() {
            @Override
            public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

            }

            @Override
            public void onSuccess(String response, String url, int requestID) {
                TeamInfoBean teamInfo = TasktourApplication.getGson()
                        .fromJson(response, TeamInfoBean.class);
                // 分组数量为1直接进
                if (trip.getTeamMaxpeople() == 1) {
                    AppConfig.getInstance().scanTrip = null;
                    EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
                } else {
                    if (teamInfo.amILeader()) {
                        // 提示责任人
                        BasePopupView popupView = PopupUtils.showIconContentPopup(getActivity(),
                                R.drawable.team_you_are_the_captain,
                                getString(R.string.team_be_leader_msg));
                        TextView btnLeft = popupView.findViewById(R.id.tv_left);
                        TextView btnRight = popupView.findViewById(R.id.tv_right);
                        btnLeft.setVisibility(View.GONE);
                        btnRight.setText(getString(R.string.i_got_it));
                        // The captain popup keeps only its confirm button, and onConfirm closes it
                        // before opening the detail screen.
                        btnRight.setOnClickListener(view -> onConfirm(popupView, view));
                    } else {
                        // 进入组队详情
                        AppConfig.getInstance().scanTrip = null;
                        EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
                    }
                    // Only the multi-member branch records the team id and stores the trip as
                    // my-trip.
                    trip.setMyTeamId(teamInfo.id);
                    AppConfig.getInstance().setMyTrip(trip);
                }

            }

            private void onConfirm(BasePopupView basePopupView, View view) {
                basePopupView.dismiss();
                // 进入队伍详情
                AppConfig.getInstance().scanTrip = null;
                EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
            }

            @Override
            public void onBadNetwork(String url) {

            }

            @Override
            public void onError(String url, String message, int state) {
                ToastUtil.show("队伍信息请求错误");
            }
        });
    }

    /**
     * Shows each banner item's image URL in a full-size, centre-cropped ImageView, using the
     * context the fragment passes in for loading.
     */
    private class TripBannerAdapter extends BannerAdapter<AdBannerBean.Data, TripBannerAdapter.BannerViewHolder> {
        /**
         * Context used for Glide loads; the fragment passes its activity.
         */
        private Context context;

        //轮播图的构造函数，将数据源通过构造函数传递给它
        public TripBannerAdapter(List<AdBannerBean.Data> datas, Context context) {
            super(datas);
            this.context = context;
        }

        @Override
        //绑定轮播图数据
        public void onBindView(BannerViewHolder holder, AdBannerBean.Data data, int position, int size) {

            // 限定图片加载尺寸
            com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions requestSize = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(2000);
            // Each image fades in over 2000 ms.
            com.bumptech.glide.Glide.with(context).load(data.getWxImgUrl()).transition(requestSize).into(holder.imageView);
        }


        @Override
        public TripBannerAdapter.BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            //创建布局方式
            ImageView imageView = new ImageView(parent.getContext());
            // Each page's view fills the banner, and the image is cropped to fit.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return new BannerViewHolder(imageView);
        }


        //Viewholder
        class BannerViewHolder extends RecyclerView.ViewHolder {
            /**
             * The item view itself, kept so onBindView can load into it directly.
             */
            ImageView imageView;

            public BannerViewHolder(@NonNull ImageView itemView) {
                super(itemView);
                imageView = itemView;
            }
        }
    }
}
