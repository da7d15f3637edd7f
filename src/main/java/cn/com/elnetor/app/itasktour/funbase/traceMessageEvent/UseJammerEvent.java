/*
 * Read-only envelope of team and trip ids plus a payload describing a jammer use: action, user,
 * oid, two timing strings and a display type.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 逃亡者使用了干扰器（消息 usejammer）。
 */
public class UseJammerEvent {

    private ActiondataBean actiondata;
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

    public static class ActiondataBean {
        private String action;
        /**
         * hideCooling and hideOver arrive as text, not numbers.
         */
        private String hideCooling;
        private String hideOver;
        /**
         * showType defaults to 0 when not filled.
         */
        private int showType;
        /**
         * userid is an int here, narrower than the long in UseJammer.
         */
        private int userid;
        private String username;
        private String oid;

        public String getAction() {
            return action;
        }

        public String getHideCooling() {
            return hideCooling;
        }

        public String getHideOver() {
            return hideOver;
        }

        public int getShowType() {
            return showType;
        }

        public int getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getOid() {
            return oid;
        }
    }
}
