/*
 * Decides what happens once a scanned trip's detail loads. It stores the parsed trip on the
 * fragment and rejects trips with another app source and closed basic-platform trips; formal scans
 * also reject unpublished trips. It then records the trip as AppConfig's scanTrip and may stop for
 * an AR check. TRACE trips either load the user's team through TeamInfoCallback behind a loading
 * dialog or, after end-time and capacity checks, open a trace detail screen. Other trips route by
 * membership, visible flag and team-set mode to leaving, entering, creating or joining a team, and
 * replies sent with the fragment as callback return to JoinFragment.onSuccess.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.Manifest;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.event.EventDetailAty;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;

import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.XXPermissions;

import java.util.Date;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

// 活动信息请求回调
class TripLoadCallback implements ApiCallback {
    final JoinFragment joinFragment;
    /**
     * The scanned link, checked for the invite page to decide whether to join the scanned team
     * directly.
     */
    final String targetUrl;
    /**
     * Raw trip and team ids from the scan, passed on unchanged to requestTeamJoin.
     */
    final String tripId;
    final String teamId;

    TripLoadCallback(JoinFragment joinFragment, String targetUrl, String tripId, String teamId) {
        this.joinFragment = joinFragment;
        this.targetUrl = targetUrl;
        this.tripId = tripId;
        this.teamId = teamId;
    }

    @Override
    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

    }

    @Override
    public void onSuccess(String response, String url, int requestID) {
        // The fragment's trip is overwritten before any check, so later callbacks and
        // JoinFragment.onSuccess see this trip even when a check below rejects it.
        joinFragment.trip = TasktourApplication.getGson().fromJson(response, TripBean.class);
        if (joinFragment.trip == null) {
            return;
        }
        String appSource = joinFragment.trip.getAppSource();
        // A null, empty or literal null app source, or the value 1, passes; any other value stops
        // the flow with a toast.
        if (appSource != null
                && !"null".equals(appSource)
                && !"".equals(appSource)
                && !"1".equals(appSource)) {
            ToastUtil.show(joinFragment.getString(R.string.scan_mftg_trip));
            return;
        }
        // Basic平台的活动需可进入
        if (TripBean.PLATFORM_BASIC.equals(joinFragment.trip.getPlatform())) {
            if (!joinFragment.trip.isCanIntoBase()) {
                ToastUtil.show(joinFragment.getString(R.string.base_trip_not_be));
                return;
            }
        }
        // Only formal scans require PUBLISH status, so test scans may open unpublished trips.
        if (joinFragment.createdType == 0
                && !"PUBLISH".equals(joinFragment.trip.getStatus())) {
            ToastUtil.show(joinFragment.getString(R.string.trip_has_not_publish));
            return;
        }
        // Set before the AR check, so it holds this trip even when that check takes over the flow.
        AppConfig.getInstance().scanTrip = joinFragment.trip;
        // AR相关任务判断
        if (joinFragment.handleArRequirement(joinFragment.trip, 0)) {
            // A true result means a popup or availability check has taken over; this path passes
            // from value 0, while the status card passes 1.
            return;
        }


        // TRACE trips follow their own route and always return inside this branch.
        if (joinFragment.trip.getAttribute().equals("TRACE")) {
            // A positive my-team id sends the user to team handling instead of the join checks.
            if (joinFragment.trip.getMyTeamId() > 0) {

                try {
                    // Refreshing the stored title is best effort; a database failure is only
                    // logged.
                    DBManager.getInsatance().updateTripName(joinFragment.trip, joinFragment.trip.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is created once and reused. Because it cannot be cancelled, only
                // hideTraceLoading in the team and summary callbacks closes it.
                if (joinFragment.traceLoadingDialog == null) {
                    joinFragment.traceLoadingDialog = new TraceLoadingDialog(joinFragment.getActivity());
                }
                if (!joinFragment.traceLoadingDialog.isShowing()) {
                    joinFragment.traceLoadingDialog.show();
                }
                joinFragment.traceLoadingDialog.setCancelable(false);
                joinFragment.traceLoadingDialog.setCanceledOnTouchOutside(false);

                // The raw response travels with TeamInfoCallback so confirmLeaveTestTrip can hand
                // it on.
                HttpRequestHelper.getInstance().getMyTeam(joinFragment.trip, new TeamInfoCallback(this, response));
                return;
            } else {
                // 是否结束
                Date endTime = joinFragment.trip.getEndTime();
                if (endTime != null) {
                    // Milliseconds since the end time, computed via a string round-trip; zero or
                    // more means the trip has ended, e.g. an end one minute ago gives 60000.
                    long between = TimeUtils.getNowMills() - TimeUtils
                            .string2Millis(StringUtils.dateToString(endTime));
                    if (between >= 0) {
                        // 已结束
                        if (joinFragment.getContext() instanceof BaseActivity) {
                            ((BaseActivity) joinFragment.getContext()).showTipDialog(
                                    joinFragment.getContext().getString(R.string.trip_has_alread_finished),
                                    joinFragment.getContext().getString(R.string.can_not_join_trip));
                        } else {
                            ToastUtil.show(
                                    joinFragment.getString(R.string.trip_has_alread_finished) + "，"
                                            + joinFragment.getString(R.string.can_not_join_trip));
                        }
                        return;
                    }
                }
                // 名额已满无法进入
                if (joinFragment.trip.getMaxPeople() <= joinFragment.trip.getCountJoins()
                        && joinFragment.createdType == 0) {
                    // Capacity applies only to formal scans: joins equal to or above the maximum,
                    // e.g. 50 of 50, stop the flow, while test scans ignore the limit.
                    if (joinFragment.getContext() instanceof BaseActivity) {
                        ((BaseActivity) joinFragment.getContext()).showTipDialog(
                                joinFragment.getContext().getString(R.string.trip_has_alread_full),
                                joinFragment.getContext().getString(R.string.can_not_join_trip));
                    } else {
                        ToastUtil.show(joinFragment.getString(R.string.trip_has_alread_full) + "，"
                                + joinFragment.getString(R.string.can_not_join_trip));
                    }
                    return;
                }
            }
            // Trace type 1 opens GrabTraceDetailActivity and 0 opens TraceDetailActivity, each
            // with createdType and the raw response.
            if (joinFragment.trip.getTraceType() == 1) {
                Intent intent = new Intent(joinFragment.getActivity(), GrabTraceDetailActivity.class);
                intent.putExtra("mCreatedType", joinFragment.createdType);
                intent.putExtra("data", response);
                joinFragment.startActivity(intent);
            } else if (joinFragment.trip.getTraceType() == 0) {
                Intent intent = new Intent(joinFragment.getActivity(), TraceDetailActivity.class);
                intent.putExtra("mCreatedType", joinFragment.createdType);
                intent.putExtra("data", response);
                joinFragment.startActivity(intent);
            }
            return;
        }

        // 是否已加入活动
        if (joinFragment.trip.getMyTeamId() > 0) {
            // For a non-TRACE trip the user already has a team in, visible flag 0 sends a LEAVE,
            // whose reply clears local data and replays the scan. Otherwise the team is loaded and
            // the generic teams branch of JoinFragment.onSuccess handles the reply.
            if (joinFragment.trip.getVisibleFlag() == 0) {
                HttpRequestHelper.getInstance().teamActionById("LEAVE", joinFragment.trip.getMyTeamId(), joinFragment.trip.getId(), joinFragment);

            } else {
                // 直接进入
                HttpRequestHelper.getInstance().getMyTeam(joinFragment.trip, joinFragment);
            }
            return;
        }
        // 是否结束
        if (joinFragment.trip.isFinish()) {
            ToastUtil.show(joinFragment.getString(R.string.trip_has_alread_finished)); // 已结束，无法进入
            return;
        }

        // 名额是否已满，已满无法进入
        if (joinFragment.createdType == 0 && joinFragment.trip.getMaxPeople() <= joinFragment.trip
                .getCountJoins()) {
            ToastUtil.show(joinFragment.getString(R.string.trip_has_alread_full)); // 已满无法进入
            return;
        }
        // Visible flag 0 requests location and storage permissions, and ScanPermissionCallback
        // creates a team once all are granted.
        if (joinFragment.trip.getVisibleFlag() == 0) {
            XXPermissions.with(joinFragment)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new ScanPermissionCallback(this));
            return;
        }
        // 是否为邀请方式邀请加入
        if (targetUrl.contains("mobile/official-trip-invite.html")
                && (joinFragment.trip.getTeamset() == 1
                || joinFragment.trip.getTeamset() == 2)) {
            // 直接调用加入组队
            joinFragment.requestTeamJoin(joinFragment.trip, targetUrl, tripId, teamId, true);
            // Invite links to trips with team-set 1 or 2 skip the mode switch below and join the
            // scanned team directly, with the team maximum checked.
            return;
        }

        // Team-set 1 stores createdType as bundle.team.type and opens the event detail page.
        // Team-set 2 creates a team named with the user's first name using the formal or test
        // message, and team-set 3 joins the scanned team. Any other value only shows a toast.
        if (joinFragment.trip.getTeamset() == 1) {
            // 进入组队详情页
            AppConfig.getInstance().put("bundle.team.type", joinFragment.createdType);
            EventDetailAty.start2(
                    joinFragment.requireContext(), String.valueOf(joinFragment.trip.getId()));
        } else if (joinFragment.trip.getTeamset() == 2) {
            // 自动创建队伍
            String name = "";
            if (joinFragment.createdType == 0) {
                // 正式
                name = joinFragment.getString(R.string.team_auto_create_team_msg,
                        UserInfoBean.getMyInfo().getFirstName());
            }
            if (joinFragment.createdType == 1) {
                // 测试
                name = joinFragment.getString(R.string.team_auto_create_test_team_msg,
                        UserInfoBean.getMyInfo().getFirstName());
            }
            HttpRequestHelper.getInstance().createTeam(name, joinFragment.trip, null,
                    "队名", joinFragment.createdType, joinFragment);
        } else if (joinFragment.trip.getTeamset() == 3) {
            joinFragment.requestTeamJoin(joinFragment.trip, targetUrl, tripId, teamId, false);
        } else {
            // 数据错误,无组队方式
            ToastUtil.show("组队方式为空");
        }
    }

    @Override
    public void onBadNetwork(String url) {
        // Only the host's wait dialog is hidden here; unlike onError, no toast is shown.
        if (joinFragment.getContext() instanceof BaseActivity) {
            ((BaseActivity) joinFragment.getContext()).hideWaitDialog();
        }
    }

    @Override
    public void onError(String url, String message, int state) {
        ToastUtil.show("活动信息请求失败");
        if (joinFragment.getContext() instanceof BaseActivity) {
            ((BaseActivity) joinFragment.getContext()).hideWaitDialog();
        }
    }
}
