/*
 * Represents an action for the case named in its comment. It holds only team and trip ids and a
 * payload made of an action name and a list of trackers. Each tracker entry carries an avatar, oid
 * and username but no numeric user id or coordinates, so entries can be told apart only by those
 * strings. Everything is a mutable bean with no checks.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

/**
 * 自己所在车队未追踪
 */
public class GrabTraceMineTeamNotTraceOtherEvent {

    private ActiondataBean actiondata;
    /**
     * Team and trip ids are ints that read as 0 when never set; this envelope has no leader or
     * team name fields.
     */
    private int teamid;
    private int tripid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public int getTeamid() {
        return teamid;
    }

    public int getTripid() {
        return tripid;
    }

    public void setActiondata(ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public static class ActiondataBean {

        private String action;
        /**
         * Null until set; the getter returns the stored list itself, so changes made through it
         * reach this payload.
         */
        private List<TrackersBean> trackers;

        public String getAction() {
            return action;
        }

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setTrackers(List<TrackersBean> trackers) {
            this.trackers = trackers;
        }

        /**
         * Tracker entry keyed only by strings; nothing here enforces that oid values are unique
         * across the list.
         */
        public static class TrackersBean {

            private String avatar;
            private String oid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public String getUsername() {
                return username;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
