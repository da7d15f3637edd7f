/*
 * Handles the summary reply when a user who was shown the already-in-trip popup taps its detail
 * button on a finished trip whose trace type is 1. TeamInfoCallback.openTraceOrSummary sends the
 * request. This class stores the trip and team in AppConfig, parses TraceTeamTripSummary and, when
 * the code is 0, opens the game-over screen for the trip's trace type. It passes myType as
 * traceType and the team's test flag as mCreatedType. Every non-request callback closes the
 * fragment's trace loading dialog.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import android.content.Intent;

import cn.com.elnetor.app.itasktour.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;

import com.google.gson.Gson;

import config.AppConfig;

import app.net.ApiCallback;

/**
 * Reaches the fragment and its trip through the TeamInfoCallback it is given; bean is the team
 * from that callback.
 */
class GrabFinishedTripRetryCallback implements ApiCallback {
    final TeamInfoCallback teamInfoCallback;
    final TeamInfoBean bean;

    GrabFinishedTripRetryCallback(TeamInfoCallback teamInfoCallback, TeamInfoBean bean) {
        this.teamInfoCallback = teamInfoCallback;
        this.bean = bean;
    }

    @Override
    public void onRequest(String url, boolean showErrorMsg, boolean blockOperation) {

    }

    @Override
    public void onSuccess(String response, String url, int requestID) {
        // The AppConfig entries are written before the code check, so they are set even when no
        // screen opens.
        AppConfig.getInstance().put("bundle.trip", teamInfoCallback.tripLoadCallback.joinFragment.trip);
        AppConfig.getInstance().put("bundle.my.team", bean);
        Gson gson = new Gson();
        TraceTeamTripSummary fromJson = gson.fromJson(response, TraceTeamTripSummary.class);
        if (fromJson.getCode() == 0) {
            int finishData = fromJson.getData().getMyType();
            // The mode comes from the team, e.g. a test team gives 1, instead of from the
            // fragment's createdType.
            int i = bean.isTest() ? 1 : 0;
            Intent intent = new Intent();
            // Trace type 1 targets GrabGameOverActivity and 0 targets GameOverActivity; other
            // values set no class.
            if (teamInfoCallback.tripLoadCallback.joinFragment.trip.getTraceType() == 1) {
                intent.setClass(teamInfoCallback.tripLoadCallback.joinFragment.getActivity(), GrabGameOverActivity.class);
            } else if (teamInfoCallback.tripLoadCallback.joinFragment.trip.getTraceType() == 0) {
                intent.setClass(teamInfoCallback.tripLoadCallback.joinFragment.getActivity(), GameOverActivity.class);
            }
            intent.putExtra("traceType", finishData);
            intent.putExtra("mCreatedType", i);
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
