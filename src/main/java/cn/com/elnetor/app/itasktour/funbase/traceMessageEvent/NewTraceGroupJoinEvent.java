/*
 * Read-only envelope of trip and team ids plus the joining user's id, name, avatar and oid, the
 * same payload shape as the fugitive and tracker entry events.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 有人加入追踪游戏的分组。
 */
public class NewTraceGroupJoinEvent {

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
         * An unfilled userid reads as 0, and unfilled strings as null.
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
