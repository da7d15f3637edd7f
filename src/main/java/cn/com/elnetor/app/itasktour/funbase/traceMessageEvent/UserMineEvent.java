/*
 * Read-only envelope of trip and team ids plus where a mine was placed, its equipment id, and who
 * placed it by name and oid.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 逃亡者放置了地雷（消息 usermine）。
 */
public class UserMineEvent {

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
         * Coordinates are strings, matching TraceMineEvent but not the double fields of
         * UseMineTraceMine.
         */
        private String lat;
        private String lon;
        private String username;
        private String oid;

        public String getEquipId() {
            return equipId;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getUsername() {
            return username;
        }

        public String getOid() {
            return oid;
        }

    }

}
