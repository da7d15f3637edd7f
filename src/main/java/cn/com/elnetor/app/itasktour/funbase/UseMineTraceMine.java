/*
 * Carries one mine event: trip, team and leader ids with names, plus action data describing the
 * mine and the trackers it affects. actiondata separates the single tracker who set it off
 * (touchTracker) from the list of trackers, and both use the same TrackersBean type. All fields
 * are read-only, so only reflection fills them.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.List;

/**
 * 使用地雷并触发（消息 usemine_tracemine）：地雷和踩中的追踪者。
 */
public class UseMineTraceMine {

    private ActiondataBean actiondata;
    private int tripid;
    private int teamid;
    private int leaderid;
    private String leadername;
    private String teamname;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public int getLeaderid() {
        return leaderid;
    }

    public String getLeadername() {
        return leadername;
    }

    public String getTeamname() {
        return teamname;
    }

    public static class ActiondataBean {

        private MineBean mine;
        private TrackersBean touchTracker;
        private List<TrackersBean> trackers;

        public MineBean getMine() {
            return mine;
        }

        public TrackersBean getTouchTracker() {
            return touchTracker;
        }

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        /**
         * Position here is lat and lon as double, so a missing value reads as 0.0 rather than
         * null.
         */
        public static class TrackersBean {

            /**
             * userId is a long, while the tracker type in TraceMineEvent uses int.
             */
            private long userId;
            private String username;
            private String avatar;
            private String oid;
            private double lat;
            private double lon;

            public long getUserId() {
                return userId;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

        }

        public static class MineBean {

            /**
             * equipId is a string here, not a number, so compare it with equals.
             */
            private String equipId;
            private double lat;
            private double lon;

            public String getEquipId() {
                return equipId;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

        }

    }

}
