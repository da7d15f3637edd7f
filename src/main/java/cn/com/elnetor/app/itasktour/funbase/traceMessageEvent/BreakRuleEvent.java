/*
 * Envelope of trip id, team id and an action payload naming the rule breaker with a result type.
 * Unlike most message classes in this package, every field but oid has a setter, so code can build
 * an instance directly rather than only by parsing.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 逃亡者违规（如离开区域、关闭信标），由消息 tracefinishwrong 或本机判定产生。
 */
public class BreakRuleEvent {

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

    /**
     * action is a free string; nothing here restricts its values.
     */
    public static class ActiondataBean {

        private String action;
        private String username;
        private String avatar;
        private String oid;
        private int resultType;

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
         * oid has no setter, so an instance built through the setters keeps oid null.
         */
        public String getOid() {
            return oid;
        }

        public int getResultType() {
            return resultType;
        }

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

    }

}
