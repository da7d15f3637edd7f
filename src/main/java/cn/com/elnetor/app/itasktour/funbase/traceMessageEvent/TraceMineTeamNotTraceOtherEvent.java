/*
 * Read-only envelope of trip and team ids plus a payload holding the mine's equipment id and the
 * trackers involved, with no position for the mine.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

import java.util.List;

/**
 * 地雷触发了队伍的其他成员（消息 tracemine_team_not_other）。
 */
public class TraceMineTeamNotTraceOtherEvent {

    private ActiondataBean actiondata;
    private int tripid;
    private int teamid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public static class ActiondataBean {

        private String equipId;
        /**
         * trackers stays null when not filled, so guard before iterating.
         */
        private List<TrackersBean> trackers;

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        public String getEquipId() {
            return equipId;
        }

        public static class TrackersBean {

            /**
             * userId is a long here, matching UseMineTraceMine but not TraceMineEvent.
             */
            private long userId;
            private String username;
            private String avatar;
            private String oid;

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

        }

    }

}
