/*
 * Shows a popup for a push notification about an activity and, when the user chooses to go, sends
 * them to the screen that fits that activity. uploadData stores the current trip and the
 * notification, then getTripInfo decides whether to fetch trip detail before initViews builds the
 * popup. For trace activities the go-to-activity button shows a blocking loading dialog and
 * requests the user's team. The shared callback then picks a detail, group list, map or result
 * page from the team, the trace type, the finish flag, a saved per-user flag and a summary
 * request. The clicked trip is kept in scanedBean so the asynchronous callbacks can read it, and
 * most paths end by dismissing the loading dialog.
 */
package cn.com.elnetor.app.itasktour.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import java.util.List;

import transform.GlideTransforms;

import config.AppConfig;

import com.lxj.xpopup.XPopup;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class XpopupNoticeOutSideDialog {

    /**
     * Used to build the popup and loading dialog and to start every activity; one toast casts it
     * to Activity, so it must be an Activity on that path.
     */
    private Context context;

    /**
     * Trip the user chose to open; assigned on click before getMyTeam is sent, because every
     * callback below reads it.
     */
    private TripBean scanedBean;

    /**
     * Assigned only when the simple detail request succeeds, and before initViews runs, so the
     * popup's trip and this JSON come from the same response.
     */
    private String scanedTripJson; // 活动详情接口的原始返回，没有队伍时交给详情页

    /**
     * Parsed from the team response; the later summary callbacks read it, so they only work after
     * the team branch has filled it.
     */
    private TeamInfoBean teamInfoBean;

    /**
     * Created on the first click and reused for later clicks.
     */
    private TraceLoadingDialog loadingDialog;//用来显示加载等待

    /**
     * Compared by id with the notification's trip to decide whether trip detail must be fetched.
     */
    private TripBean mActivityTrip;

    /**
     * Source of the popup title, summary and trip id; uploadData must set it before getTripInfo or
     * initViews run.
     */
    private NotificationReceiver.NotificationInfo mNotificationBean;

    /**
     * Only stores the context; nothing is shown until uploadData is called.
     */
    public XpopupNoticeOutSideDialog(Context context) {
        this.context = context;
    }

    /**
     * The null and isShowing checks make repeated calls harmless, which matters because several
     * paths call this more than once.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * One listener serves the team request and the finished trace summary request, so onSuccess
     * routes by the extraTag prefix of the request.
     */
    private ApiCallback httpRequestHelperListener = new ApiCallback() {

        @Override
        public void onSuccess(String response, String extraTag, int id) {
            if (extraTag.startsWith("api/mobile/teams")) {
                // A null parse result stops the flow here, with only the loading dialog closed.
                teamInfoBean = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
                if (teamInfoBean == null) {
                    dismissLoadingDialog();
                    return;
                }

                // A test team gives 1 and any other team 0; the same value later sets isFormal and
                // is passed to every page as mCreatedType.
                int mCreatedType = teamInfoBean.isTest() ? 1 : 0;
                // A non-positive team id means the user has no team yet. The detail page receives
                // the trip detail response.
                if (scanedBean.getMyTeamId() <= 0) {
                    // Trace type 0 opens TraceDetailActivity and 1 opens GrabTraceDetailActivity.
                    Intent intent = new Intent();
                    if (scanedBean.getTraceType() == 0) {
                        intent.setClass(context, TraceDetailActivity.class);
                    } else if (scanedBean.getTraceType() == 1) {
                        intent.setClass(context, GrabTraceDetailActivity.class);
                    }
                    intent.putExtra("mCreatedType", mCreatedType);
                    // The raw detail response kept by getTripInfo is passed on, not a
                    // re-serialised TripBean.
                    intent.putExtra("data", scanedTripJson);
                    context.startActivity(intent);
                    dismissLoadingDialog();
                    return;
                } else {
                    // A failure while renaming the trip in the database is printed and swallowed
                    // so navigation still goes on.
                    try {
                        //更新DB中活动名称
                        DBManager.getInsatance().updateTripName(scanedBean, scanedBean.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isFormal is true only for a non-test team (mCreatedType 0).
                    if (mCreatedType == 0) {
                        AppConfig.getInstance().isFormal = true;
                    } else {
                        AppConfig.getInstance().isFormal = false;
                    }
                }

                // The trip becomes the app-wide current trip before any page for a team member is
                // opened.
                AppConfig.getInstance().currentTrip = scanedBean;
                if (scanedBean.getTraceType() == 0) {
                    // The finished case sends the summary request through this same listener, so
                    // its answer is handled by the summary branch further down.
                    if (scanedBean.getFinish()) {
                        // finished , get summary and jump
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(scanedBean, teamInfoBean, 0, httpRequestHelperListener);
                    } else if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(scanedBean.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                        // A dedicated callback keeps this summary answer out of the shared summary
                        // branch, which would open the result page instead.
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(scanedBean, teamInfoBean, 0, new ApiCallback() {
                            @Override
                            public void onError(String errorMsg, String extraTag, int id) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(String response, String extraTag, int id) {
                                TraceTeamTripSummary data = new Gson().fromJson(response, TraceTeamTripSummary.class);
                                // Only code 0 navigates; any other code just closes the loading
                                // dialog.
                                if (data.getCode() == 0) {
                                    int myType = data.getData().getMyType();
                                    //跳转到团队列表页
                                    Intent intent = new Intent();
                                    // Inside the trace type 0 branch, so this resolves to
                                    // GroupListActivity.
                                    if (scanedBean.getTraceType() == 0) {
                                        intent.setClass(context, GroupListActivity.class);
                                    } else if (scanedBean.getTraceType() == 1) {
                                        intent.setClass(context, GrabGroupListActivity.class);
                                    }
                                    intent.putExtra("tripId", scanedBean.getId());
                                    // The role returned by the summary (myType) is passed as
                                    // traceStyle.
                                    intent.putExtra("traceStyle", myType);
                                    intent.putExtra("mCreatedType", mCreatedType);
                                    intent.putExtra("data", new Gson().toJson(scanedBean));
                                    context.startActivity(intent);
                                    dismissLoadingDialog();
                                }
                                // Runs after the success path too; the guard in
                                // dismissLoadingDialog makes the second call a no-op.
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onBadNetwork(String exceptionMsg) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onRequest(String getUrl, boolean buildCache, boolean netCache) {
                            }
                        });
                    } else {
                        // The trip and team are stored in AppConfig and also sent as extras for
                        // the map page.
                        AppConfig.getInstance().put("bundle.trip", scanedBean);
                        AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                        Intent intent = new Intent();
                        if (scanedBean.getTraceType() == 0) {
                            intent.setClass(context, TraceActivity.class);
                        } else if (scanedBean.getTraceType() == 1) {
                            intent.setClass(context, GrabTraceActivity.class);
                        }
                        intent.putExtra("mCreatedType", mCreatedType);
                        intent.putExtra("bundle.trip", scanedBean);
                        intent.putExtra("bundle.my.team", teamInfoBean);
                        intent.putExtra("mapStyle", scanedBean.getMapStyle());
                        context.startActivity(intent);
                        dismissLoadingDialog();
                    }
                } else if (scanedBean.getTraceType() == 1) {
                    // Trace type 1 always asks for the fugitive summary first, whether or not the
                    // trip is finished.
                    HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(scanedBean, teamInfoBean, 0, new ApiCallback() {
                        @Override
                        public void onError(String errorMsg, String extraTag, int id) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String response, String extraTag, int id) {
                            LogUtils.e(response);
                            TraceTeamTripSummary data = new Gson().fromJson(response, TraceTeamTripSummary.class);
                            if (data.getCode() == 0) {
                                TraceTeamTripSummary.DataBean dataBean = data.getData();
                                int myType = dataBean.getMyType();
                                List<TraceTeamTripSummary.DataBean.FugitivesBean> listFugitive = dataBean.getFugitives();
                                // A finished trip goes to the result page whatever myType is.
                                if (scanedBean.getFinish()) {
                                    AppConfig.getInstance().put("bundle.trip", scanedBean);
                                    AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                                    int mCreatedType = 0;
                                    if (teamInfoBean.isTest()) {
                                        mCreatedType = 1;
                                    }
                                    //跳转到活动汇总页
                                    Intent intent = new Intent();
                                    intent.setClass(context, GrabGameOverActivity.class);
                                    intent.putExtra("traceType", myType);
                                    intent.putExtra("mCreatedType", mCreatedType);
                                    context.startActivity(intent);
                                    dismissLoadingDialog();
                                } else if (myType == 1) {
                                    if (listFugitive != null && listFugitive.size() > 0) {
                                        for (int i = 0; i < listFugitive.size(); i++) {
                                            TraceTeamTripSummary.DataBean.FugitivesBean fugitiveBean = listFugitive.get(i);
                                            // The user id is compared as an int through intValue.
                                            if (fugitiveBean.getUserId() == UserInfoBean.getMyInfo().getId().intValue()) {
                                                // Status 0 or 1 continues into the game; any other
                                                // status opens the result page.
                                                if (fugitiveBean.getStatus() == 0 || fugitiveBean.getStatus() == 1) {
                                                    // Same per-user flag as for trace type 0, e.g. key
                                                    // "42_7"; unset means the group list is shown first.
                                                    if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(scanedBean.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                                        Intent intent3 = new Intent();
                                                        intent3.setClass(context, GrabGroupListActivity.class);
                                                        intent3.putExtra("tripId", scanedBean.getId());
                                                        // traceStyle is fixed to 1 here instead of taken
                                                        // from myType.
                                                        intent3.putExtra("traceStyle", 1);
                                                        intent3.putExtra("mCreatedType", mCreatedType);
                                                        intent3.putExtra("data", new Gson().toJson(scanedBean));
                                                        context.startActivity(intent3);
                                                        dismissLoadingDialog();
                                                        return;
                                                    }
                                                    AppConfig.getInstance().put("bundle.trip", scanedBean);
                                                    AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, GrabTraceActivity.class);
                                                    intent.putExtra("mCreatedType", mCreatedType);
                                                    intent.putExtra("bundle.trip", scanedBean);
                                                    intent.putExtra("bundle.my.team", teamInfoBean);
                                                    intent.putExtra("mapStyle", scanedBean.getMapStyle());
                                                    context.startActivity(intent);
                                                    dismissLoadingDialog();
                                                } else {
                                                    AppConfig.getInstance().put("bundle.trip", scanedBean);
                                                    AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                                                    int mCreatedType = 0;
                                                    if (teamInfoBean.isTest()) {
                                                        mCreatedType = 1;
                                                    }
                                                    //跳转到活动结果页
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, GrabGameOverActivity.class);
                                                    intent.putExtra("traceType", myType);
                                                    intent.putExtra("mCreatedType", mCreatedType);
                                                    context.startActivity(intent);
                                                    dismissLoadingDialog();
                                                }
                                                // Returns after the first matching entry, so later
                                                // entries with the same user id are ignored.
                                                return;
                                            }
                                        }
                                    }
                                    // Reached when the list is null, empty or has no entry for the
                                    // current user; only the loading dialog is closed.
                                    dismissLoadingDialog();
                                } else if (myType == 2) {
                                    if (listFugitive != null && listFugitive.size() > 0) {
                                        //进入调查员地图页
                                        AppConfig.getInstance().put("bundle.trip", scanedBean);
                                        AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                                        Intent intent = new Intent();
                                        intent.setClass(context, GrabTraceActivity.class);
                                        intent.putExtra("mCreatedType", mCreatedType);
                                        intent.putExtra("bundle.trip", scanedBean);
                                        intent.putExtra("bundle.my.team", teamInfoBean);
                                        intent.putExtra("mapStyle", scanedBean.getMapStyle());
                                        context.startActivity(intent);
                                    } else {
                                        // Casts context to Activity to show the toast.
                                        XToastUtil.showTraceTextToast((Activity) context, "活动中无逃亡者");
                                    }
                                    dismissLoadingDialog();
                                }
                            }
                            // Also closes the loading dialog for a non-zero code or a myType other
                            // than 1 or 2.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onBadNetwork(String exceptionMsg) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onRequest(String getUrl, boolean buildCache, boolean netCache) {
                        }
                    });
                }
            } else if (extraTag.startsWith("api/mobile/trace-team-trip-summary") || extraTag.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {

                // Trip and team go into AppConfig before the code is checked, so they are stored
                // even when no page opens.
                AppConfig.getInstance().put("bundle.trip", scanedBean);
                AppConfig.getInstance().put("bundle.my.team", teamInfoBean);
                TraceTeamTripSummary data = new Gson().fromJson(response, TraceTeamTripSummary.class);
                if (data.getCode() == 0) {
                    // The role from the summary is passed on as the traceType extra.
                    int traceType = data.getData().getMyType();
                    int mCreatedType = 0;
                    if (teamInfoBean.isTest()) {
                        mCreatedType = 1;
                    }
                    // The class given here is replaced by the trace type check, with 1 switching
                    // to GrabGameOverActivity.
                    Intent intent = new Intent(context, GameOverActivity.class);
                    if (scanedBean.getTraceType() == 0) {
                        intent.setClass(context, GameOverActivity.class);
                    } else if (scanedBean.getTraceType() == 1) {
                        intent.setClass(context, GrabGameOverActivity.class);
                    }
                    intent.putExtra("traceType", traceType);
                    intent.putExtra("mCreatedType", mCreatedType);
                    context.startActivity(intent);
                }
                // Closes the loading dialog whether or not the code was 0.
                dismissLoadingDialog();
            }
        }

        @Override
        public void onError(String errorMsg, String extraTag, int id) {
            // Any request error through the shared listener only closes the loading dialog.
            dismissLoadingDialog();
        }

        @Override
        public void onBadNetwork(String exceptionMsg) {
            // A bad network result likewise only closes the loading dialog.
            dismissLoadingDialog();
        }

        @Override
        public void onRequest(String getUrl, boolean buildCache, boolean netCache) {

        }
    };

    /**
     * 通过活动id获取活动信息
     */
    private void getTripInfo() {
        // Fetches when there is no current trip and the notification names one, or when the
        // current trip differs. E.g. no current trip and tripId 15 fetches; a current trip with id
        // 15 and tripId 15 skips the fetch.
        if ((mActivityTrip == null && mNotificationBean.tripId != 0)
                ||  (mActivityTrip != null && mActivityTrip.getId() != mNotificationBean.tripId)) {
            HttpRequestHelper.getInstance().getSimpleTripDetail(mNotificationBean.tripId, new ApiCallback() {
                @Override
                public void onSuccess(String response, String extraTag, int id) {
                    // The parsed trip fills the popup; the raw response is kept for the detail
                    // page.
                    TripBean tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
                    scanedTripJson = response;
                    initViews(tripBean);
                }
                @Override
                public void onError(String errorMsg, String extraTag, int id) {
                    // A failed request still shows the popup, but without trip data.
                    initViews(null);
                }
                // On a bad network neither initViews call runs, so no popup is shown.
                @Override
                public void onBadNetwork(String exceptionMsg) {
                }
                @Override
                public void onRequest(String getUrl, boolean buildCache, boolean netCache) {
                }
            });
        }else {
            // Without a fetch the popup shows no trip, so its go-to-activity button only toasts
            // and closes.
            initViews(null);
        }
    }

    private void initViews(final TripBean tripBean) {
        // Width is 80% of the screen, capped by maxWidth at 342.4dp; e.g. a 1080px screen gives
        // 864.
        int popWidth = (int) (ScreenUtils.getScreenWidth() * .8);
        int maxPopWith = com.lxj.xpopup.util.XPopupUtils.dp2px(context,342.4f);
        final BasePopupView dialog = new XPopup.Builder(context)
                .popupWidth(popWidth)
                .maxWidth(maxPopWith)
                .autoOpenSoftInput(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(mNotificationBean.title, mNotificationBean.summary, "去活动", "我知道了", null, null, true,
                        R.layout.xpopup_notice_outside_dialog).show();

        MaxHeightScrollView scrollView =
                dialog.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Margins scale from a 339-unit design width, multiplying before the integer division.
        // E.g. width 864 gives left 864*24/339 = 61 and right 864*10/339 = 25.
        params.leftMargin = Math.min(popWidth, maxPopWith) * 24/339;
        params.rightMargin = Math.min(popWidth, maxPopWith) * 10/339;
        scrollView.setLayoutParams(params);

        TextView textView = dialog.getRootView().findViewById(R.id.tv_content);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) textView.getLayoutParams();
        // Same scaling; 864*2/339 gives 5.
        params1.rightMargin = Math.min(popWidth, maxPopWith) * 2/339;
        textView.setLayoutParams(params1);

        // The notification summary is also written into the scrolling content view.
        textView.setText(mNotificationBean.summary);

        TextView cancel_trip = (TextView) dialog.findViewById(R.id.cancel_trip);
        TextView go_to_trip = (TextView) dialog.findViewById(R.id.go_to_trip);
        // The view with id cancel_trip carries the go-to-activity label and runs navigation below;
        // go_to_trip carries the acknowledge label and only dismisses.
        cancel_trip.setText("去活动");
        go_to_trip.setText("我知道了");

        TextView notice_time_tv = (TextView) dialog.findViewById(R.id.notice_time_tv);

        TextView activity_title = dialog.findViewById(R.id.activity_title);
        // Without a trip, cover and title keep their layout defaults.
        if (tripBean != null) {
            // 活动封面
            RoundImageView activityCover = (RoundImageView) dialog.findViewById(R.id.activity_cover_img);
            RoundedCorners mTransformation = new RoundedCorners(15);

            // Platform 4 trips use a bundled image instead of the cover image.
            if (tripBean.getPlatform()  == 4) {
                (Glide.with(context)
                        .load(R.mipmap.trace_item_bac)
                        .placeholder(R.mipmap.trace_item_bac))
                        .into(activityCover);
            } else {
                (Glide.with(context)
                        .load(CommonUtil.getImagePath(tripBean.getCoverImg(), null, -1))
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_big)
                        .error(R.drawable.place_holder_big)
                        .apply(GlideTransforms.bitmapTransform(mTransformation)))
                        .into(activityCover);
            }
            activity_title.setText(tripBean.getTitle());
        }

        go_to_trip.setOnClickListener(v -> dialog.dismiss());
        cancel_trip.setOnClickListener(v -> { // 跳转活动界面
            // A popup built without trip data cannot navigate, so it toasts and closes.
            if (tripBean == null) {
                ToastUtil.show("活动信息为空");
                dialog.dismiss();
                return;
            }
            // 去参加活动
            if ("TRACE".equals(tripBean.getAttribute())) {
                // Stored before the team request, since the shared callback reads scanedBean when
                // the answer arrives.
                scanedBean = tripBean;
                if (loadingDialog == null) {
                    loadingDialog = new TraceLoadingDialog(context);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // The loading dialog cannot be cancelled by back or an outside touch while
                // requests run.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                // The answer arrives in httpRequestHelperListener under the team extraTag prefix.
                HttpRequestHelper.getInstance().getMyTeam(tripBean, httpRequestHelperListener);

            } else {
                // Any attribute other than TRACE opens the activity detail page, with NEW_TASK and
                // CLEAR_TOP flags.
                Intent intent = new Intent(context, EventDetailAty.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppConfig.getInstance().currentTrip = tripBean;
                // The trip id is passed as a String.
                intent.putExtra("bundle.trip.id", String.valueOf(tripBean.getId()));
                context.startActivity(intent);
            }
            // The popup closes as soon as navigation or the team request starts; the loading
            // dialog stays until a callback dismisses it.
            dialog.dismiss();
        });
    }


    /**
     * Entry point: sets the current trip and the notification, then starts the fetch-or-show
     * decision.
     */
    public void uploadData(TripBean mTripBean, NotificationReceiver.NotificationInfo mBean) {
        mActivityTrip = mTripBean;
        mNotificationBean = mBean; // 推送通知数据
        this.getTripInfo();
    }
}
