/*
 * Holds one catch-game message for a trip: the trip id and name, an action string and a list of
 * per-team GPS entries, all set from outside. parser() turns the action into display fields. An
 * empty action clears title, message and needShow. "gamestart" or "gameend" fills the title and a
 * localized message naming the trip, and sets needShow. Any other action only clears needShow.
 * Call parser() after action and tripname are set, because it reads both.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.text.TextUtils;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;

import java.util.Date;
import java.util.List;

/**
 * 新的抓人游戏JSON消息bean
 */
public class CatchPeopleBean extends MessageBaseBean {
    public static final String TEAM_ACTION_CATCH_GAME = "catchgame：";// 抓人游戏消息
    public static final String TEAM_ACTION_CATCH_START = "gamestart";// 抓人游戏开始消息
    public static final String TEAM_ACTION_CATCH_END = "gameend";// 抓人游戏结束消息

    private long tripId;
    private String tripname;
    private String action;
    private List<TeamGPSData> data;

    private String title;
    private String message;
    private boolean needShow;

    /**
     * 根据游戏阶段构造需要展示的消息字段
     */
    public void parser() {
        // TextUtils.isEmpty treats null and "" alike, so a bean with no action gets empty strings
        // rather than null.
        if (TextUtils.isEmpty(action)) {
            message = "";
            needShow = false;
            title = "";
        } else {
            // The title is set before the action is matched, so an unrecognized action such as
            // "pause" still gets the game title but leaves message as it was (null on a fresh
            // bean) with needShow false.
            title = TasktourApplication.getInstance().getString(R.string.trip_catch_game);
            if (TEAM_ACTION_CATCH_START.equals(action)) {// 游戏开始
                // The trip name fills the format argument of the string resource; Android formats
                // a null tripname as the text "null".
                message = TasktourApplication.getInstance().getString(R.string.trip_start_catch_msg, tripname);
                needShow = true;
            } else if (TEAM_ACTION_CATCH_END.equals(action)) {// 游戏结束
                message = TasktourApplication.getInstance().getString(R.string.trip_end_catch_msg, tripname);
                title = TasktourApplication.getInstance().getString(R.string.trip_catch_game);
                needShow = true;
            } else {
                needShow = false;
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public boolean getNeedShow() {
        return false;
    }

    @Override
    public Date getCreatetime() {
        return null;
    }

    @Override
    public int getFromType() {
        // Every catch-game message reports the SYSTEM_MESSAGE source type inherited from
        // MessageBaseBean.
        return SYSTEM_MESSAGE;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getTripname() {
        return tripname;
    }

    public void setTripname(String tripname) {
        this.tripname = tripname;
    }

    public List<TeamGPSData> getData() {
        return data;
    }

    public void setData(List<TeamGPSData> data) {
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * One team's position in the trip: latitude, longitude, team id and name, and whether it is
     * the leader. It exposes getters only.
     */
    private class TeamGPSData {
        private String teamname;
        private long tripId;
        private long teamId;
        private double lat;
        private double lon;
        private boolean leader;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public long getTeamId() {
            return teamId;
        }

        public long getTripId() {
            return tripId;
        }

        public boolean isLeader() {
            return leader;
        }

        public String getTeamname() {
            return teamname;
        }
    }

    @Override
    public int getMessageID() {
        return 0;
    }

}
