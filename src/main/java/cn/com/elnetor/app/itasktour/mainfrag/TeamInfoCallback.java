/*
 * Handles the user's existing team in a TRACE trip; TripLoadCallback requests it and passes along
 * the raw trip JSON. A team of type 0 resets createdType to 0 and shows an already-in-trip popup
 * whose detail button runs openTraceOrSummary. A non-zero type with a test scan routes directly,
 * while a non-zero type with a formal scan goes to confirmLeaveTestTrip. Routing sends finished
 * trips to a summary request by trace type. Trips with no TRACE_COMMAND flag for this trip and
 * user go to a group-list summary, and the rest go straight to the trace screen.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.core.BasePopupView;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

class TeamInfoCallback implements ApiCallback {
    final TripLoadCallback tripLoadCallback;
    /**
     * The trip response exactly as received, kept so confirmLeaveTestTrip can hand it to the
     * detail screen.
     */
    final String tripJson;

    TeamInfoCallback(TripLoadCallback parent, String tripJson) {
        this.tripLoadCallback = parent;
        this.tripJson = tripJson;
    }

    @Override
    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

    }

    @Override
    public void onSuccess(String response, String url, int requestID) {
        // 转换
        TeamInfoBean team = TasktourApplication.getGson().fromJson(response,
                TeamInfoBean.class);
        // A reply that parses to null asks the user to scan again and closes the loading dialog.
        if (team == null) {
            XToastUtil.showTraceTextToast(tripLoadCallback.joinFragment.getActivity(), "发生错误，请重新扫码");
            tripLoadCallback.joinFragment.hideTraceLoading();
            return;
        }
        int i = team.getType();
        if (i == 0) {
            // createdType takes the team type, 0 on this branch, so the screens opened afterwards
            // treat the trip as formal.
            tripLoadCallback.joinFragment.createdType = i;

            tripLoadCallback.joinFragment.hideTraceLoading();
            BasePopupView baseDialog = PopupUtils.showContentCopyBtn(tripLoadCallback.joinFragment.getContext(), "", "您已在活动中", 240, 30);
            TextView btnLeft = baseDialog.findViewById(R.id.tv_left);
            TextView btnRight = baseDialog.findViewById(R.id.tv_right);
            btnLeft.setText(tripLoadCallback.joinFragment.getString(R.string.i_got_it));
            btnRight.setText(tripLoadCallback.joinFragment.getString(R.string.go_look_detail));

            // The detail button closes the popup and routes through openTraceOrSummary; the other
            // button only closes it.
            btnRight.setOnClickListener(view -> openTraceOrSummary(baseDialog, team, view));
            btnLeft.setOnClickListener(view -> dismissPopupView(baseDialog, view));

        } else {
            if (tripLoadCallback.joinFragment.createdType != 0) {
                // amILeader is false on this route and set to true in openTraceOrSummary.
                AppConfig.getInstance().amILeader = false;

                // Finished trips request a summary: type 1 through getFugitiveTeamTripSummary with
                // GrabFinishedTripCallback, and type 0 through getTraceTeamTripSummary with
                // TraceFinishedTripCallback; those callbacks close the loading dialog.
                if (tripLoadCallback.joinFragment.trip.getFinish()) {
                    if (tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
                        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new GrabFinishedTripCallback(this, team));
                    } else if (tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new TraceFinishedTripCallback(this, team));
                    }
                    return;
                }

                // 未记录追踪指令时先查询汇总
                if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(tripLoadCallback.joinFragment.trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                    // The flag key joins trip id and user id, e.g. 12_56. While it is false, the
                    // group list is opened through GrabGroupListCallback, which also closes the
                    // loading dialog.
                    HttpRequestHelper.getInstance().getTraceTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new GrabGroupListCallback(this));
                    return;
                }
                // 否则跳到追踪界面
                AppConfig.getInstance().put("bundle.trip", tripLoadCallback.joinFragment.trip);
                AppConfig.getInstance().put("bundle.my.team", team);
                // The trip and team are passed both through AppConfig and as extras, together with
                // createdType and the map style; trace type 1 picks GrabTraceActivity and 0 picks
                // TraceActivity.
                Intent intent = new Intent();
                if (tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
                    intent.setClass(tripLoadCallback.joinFragment.getActivity(), GrabTraceActivity.class);
                } else if (tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
                    intent.setClass(tripLoadCallback.joinFragment.getActivity(), TraceActivity.class);
                }
                intent.putExtra("mCreatedType", tripLoadCallback.joinFragment.createdType);
                intent.putExtra("bundle.trip", tripLoadCallback.joinFragment.trip);
                intent.putExtra("bundle.my.team", team);
                intent.putExtra("mapStyle", tripLoadCallback.joinFragment.trip.getMapStyle());
                tripLoadCallback.joinFragment.startActivity(intent);
                tripLoadCallback.joinFragment.hideTraceLoading();
                return;
            }

            // A formal scan by a user whose team type is non-zero must confirm leaving that team
            // first.
            tripLoadCallback.joinFragment.hideTraceLoading();
            tripLoadCallback.joinFragment.confirmLeaveTestTrip(tripLoadCallback.joinFragment.trip, team, tripLoadCallback.joinFragment.createdType, tripJson);
        }
    }

    @Override
    public void onBadNetwork(String url) {
        tripLoadCallback.joinFragment.hideTraceLoading();
    }

    @Override
    public void onError(String url, String message, int state) {
        tripLoadCallback.joinFragment.hideTraceLoading();
    }

    private static void dismissPopupView(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    /**
     * Same routing as the non-zero branch of onSuccess, but it marks the user as leader and uses
     * the Retry and TraceGroupListCallback callbacks. The direct trace-screen route here does not
     * close the loading dialog, because onSuccess has already closed it.
     */
    private void openTraceOrSummary(BasePopupView baseDialog, TeamInfoBean team, View view) {
        baseDialog.dismiss();
        AppConfig.getInstance().amILeader = true;
        if (tripLoadCallback.joinFragment.trip.getFinish()) {
            if (tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
                HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new GrabFinishedTripRetryCallback(this, team));
            } else if (tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
                HttpRequestHelper.getInstance().getTraceTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new TraceFinishedTripRetryCallback(this, team));
            }
            return;
        }

        // 未记录追踪指令时先查询汇总
        if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(tripLoadCallback.joinFragment.trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(tripLoadCallback.joinFragment.trip, team, 0, new TraceGroupListCallback(this));
            return;
        }
        AppConfig.getInstance().put("bundle.trip", tripLoadCallback.joinFragment.trip);
        AppConfig.getInstance().put("bundle.my.team", team);
        Intent intent = new Intent();
        if (tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
            intent.setClass(tripLoadCallback.joinFragment.getActivity(), GrabTraceActivity.class);
        } else if (tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
            intent.setClass(tripLoadCallback.joinFragment.getActivity(), TraceActivity.class);
        }
        intent.putExtra("mCreatedType", tripLoadCallback.joinFragment.createdType);
        intent.putExtra("bundle.trip", tripLoadCallback.joinFragment.trip);
        intent.putExtra("bundle.my.team", team);
        intent.putExtra("mapStyle", tripLoadCallback.joinFragment.trip.getMapStyle());
        tripLoadCallback.joinFragment.startActivity(intent);
    }
}
