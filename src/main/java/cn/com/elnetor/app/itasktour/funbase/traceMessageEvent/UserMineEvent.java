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
        private double lat;
        private double lon;
        private String username;
        private String oid;

        public String getEquipId() {
            return equipId;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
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
