/*
 * Read-only envelope of trip and team ids plus a payload with the mine's equipment id, its
 * position and the list of trackers it caught.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

import java.util.List;

/**
 * 地雷被触发（消息 tracemine）：地雷位置和踩中的追踪者。
 */
public class TraceMineEvent {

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
         * lat and lon are strings here, unlike the double coordinates in UseMineTraceMine, so they
         * need parsing before any distance maths.
         */
        private String lat;
        private String lon;
        private List<TrackersBean> trackers;

        public String getEquipId() {
            return equipId;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        public static class TrackersBean {

            /**
             * userId is an int in this tracker type, while the tracker types in UseMineTraceMine
             * and TraceMineTeamNotTraceOtherEvent use long.
             */
            private int userId;
            private String username;
            private String avatar;
            private String oid;

            public int getUserId() {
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
