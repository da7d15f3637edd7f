/*
 * Opens the group list once a trace team summary returns. TeamInfoCallback.onSuccess requests that
 * summary on the non-formal, non-zero-team-type route for an unfinished trip with no TRACE_COMMAND
 * flag for the user. When the code is 0, the summary's myType becomes traceStyle and the target is
 * picked by the trip's trace type. The trip id, the fragment's createdType and the trip serialised
 * back to JSON go along as extras. The trace loading dialog is closed in each callback except
 * onRequest.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.content.Intent;

import cn.com.elnetor.app.itasktour.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;

import com.google.gson.Gson;

import app.net.ApiCallback;

class GrabGroupListCallback implements ApiCallback {
    final TeamInfoCallback teamInfoCallback;

    GrabGroupListCallback(TeamInfoCallback teamInfoCallback) {
        this.teamInfoCallback = teamInfoCallback;
    }

    @Override
    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

    }

    @Override
    public void onSuccess(String response, String url, int requestID) {
        Gson gson = new Gson();
        TraceTeamTripSummary fromJson = gson.fromJson(response, TraceTeamTripSummary.class);
        // A non-zero code opens nothing and only closes the loading dialog.
        if (fromJson.getCode() == 0) {
            int traceStyle;
            traceStyle = fromJson.getData().getMyType();
            Intent intent = new Intent();
            // Type 1 opens GrabGroupListActivity and 0 opens GroupListActivity; other values leave
            // the class unset.
            if (teamInfoCallback.tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
                intent.setClass(teamInfoCallback.tripLoadCallback.joinFragment.getActivity(), GrabGroupListActivity.class);
            } else if (teamInfoCallback.tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
                intent.setClass(teamInfoCallback.tripLoadCallback.joinFragment.getActivity(), GroupListActivity.class);
            }
            intent.putExtra("tripId", teamInfoCallback.tripLoadCallback.joinFragment.trip.getId());
            intent.putExtra("traceStyle", traceStyle);
            intent.putExtra("mCreatedType", teamInfoCallback.tripLoadCallback.joinFragment.createdType);
            // The list screen receives the fragment's current trip as Gson JSON, not the raw
            // server response.
            intent.putExtra("data", new Gson().toJson(teamInfoCallback.tripLoadCallback.joinFragment.trip));
            teamInfoCallback.tripLoadCallback.joinFragment.startActivity(intent);
        }
        teamInfoCallback.tripLoadCallback.joinFragment.hideTraceLoading();
    }

    @Override
    public void onBadNetwork(String url) {
        teamInfoCallback.tripLoadCallback.joinFragment.hideTraceLoading();
    }

    @Override
    public void onError(String url, String message, int state) {
        teamInfoCallback.tripLoadCallback.joinFragment.hideTraceLoading();
    }
}
