/*
 * Envelope of trip id, team id and a payload naming both sides of a catch: username, avatar and
 * oid describe one party, trackerUsername and trackerAvatar the tracker. Setters on all fields but
 * oid let code build or edit an instance as well as read it.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 追踪者抓到逃亡者（消息 tracecatchuser）。
 */
public class TraceCatchUserEvent {

    private ActiondataBean actiondata;
    private int tripid;
    private int teamid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public void setActiondata(ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public static class ActiondataBean {

        /**
         * action is kept as a free string; nothing in this class limits its values.
         */
        private String action;
        private String username;
        private String avatar;
        private String oid;
        /**
         * The tracker side has no oid field, only a name and an avatar.
         */
        private String trackerUsername;
        private String trackerAvatar;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * oid has no setter, so instances built with the setters keep it null.
         */
        public String getOid() {
            return oid;
        }

        public String getTrackerUsername() {
            return trackerUsername;
        }

        public void setTrackerUsername(String trackerUsername) {
            this.trackerUsername = trackerUsername;
        }

        public String getTrackerAvatar() {
            return trackerAvatar;
        }

        public void setTrackerAvatar(String trackerAvatar) {
            this.trackerAvatar = trackerAvatar;
        }

    }

}
