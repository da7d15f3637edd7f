/*
 * Read-only envelope of trip id, team id and the newcomer's user id, name, avatar and oid, with no
 * setters, so only reflection fills it.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 新的逃亡者进入游戏。
 */
public class NewFugitiverClickGoInEvent {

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

        /**
         * userid is a long; fields left unfilled keep 0 or null.
         */
        private long userid;
        private String username;
        private String avatar;
        private String oid;

        public long getUserid() {
            return userid;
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
