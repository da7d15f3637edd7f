/*
 * Value holder for an event in which a new player joins the activity. The outer object keeps trip
 * and team numbers, untyped leader and team fields, and one ActiondataBean. Within that bean, only
 * the fugitive record has a concrete type, FugitiveBean, which adds a string oid to the name, id
 * and avatar. Every member only stores and returns what it is given, so any field never set stays
 * null or 0.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * 抓捕活动中-玩家加入活动事件
 */

public class GrabNewFugitiverJoinEvent {

    /**
     * Null until setActiondata is called. Reaching getActiondata().getFugitive() needs a null
     * check at both steps.
     */
    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object and accept any value, so a reader must
     * check the type before casting.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * tripid and teamid are ints that default to 0, indistinguishable from a real zero.
     */
    private int    tripid;
    private int    teamid;
    private Object teamname;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public Object getLeaderid() {
        return leaderid;
    }

    public Object getLeadername() {
        return leadername;
    }

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public Object getTeamname() {
        return teamname;
    }

    public void setActiondata(ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }

    public void setLeaderid(Object leaderid) {
        this.leaderid = leaderid;
    }

    public void setLeadername(Object leadername) {
        this.leadername = leadername;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setTeamname(Object teamname) {
        this.teamname = teamname;
    }

    public static class ActiondataBean {

        /**
         * Stored as given. No value is checked or mapped, and null is accepted.
         */
        private String          action;
        /**
         * The only typed record in this bean. tracker, newFugitive, oldFugitive, mine and
         * rescueFugitive are all Object and need a type check before use.
         */
        private FugitiveBean    fugitive;
        private Object          tracker;
        private Object          newFugitive;
        private Object          oldFugitive;
        /**
         * Both counts are kept as set and default to 0. Nothing keeps them consistent with other
         * fields.
         */
        private int             allTrackerNum;
        private int             allFugitiveNum;
        private Object          mine;
        private Object          rescueFugitive;

        public String getAction() {
            return action;
        }

        public FugitiveBean getFugitive() {
            return fugitive;
        }

        public Object getTracker() {
            return tracker;
        }

        public Object getNewFugitive() {
            return newFugitive;
        }

        public Object getOldFugitive() {
            return oldFugitive;
        }

        public int getAllTrackerNum() {
            return allTrackerNum;
        }

        public int getAllFugitiveNum() {
            return allFugitiveNum;
        }

        public Object getMine() {
            return mine;
        }

        public Object getRescueFugitive() {
            return rescueFugitive;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setFugitive(FugitiveBean fugitive) {
            this.fugitive = fugitive;
        }

        public void setTracker(Object tracker) {
            this.tracker = tracker;
        }

        public void setNewFugitive(Object newFugitive) {
            this.newFugitive = newFugitive;
        }

        public void setOldFugitive(Object oldFugitive) {
            this.oldFugitive = oldFugitive;
        }

        public void setAllTrackerNum(int allTrackerNum) {
            this.allTrackerNum = allTrackerNum;
        }

        public void setAllFugitiveNum(int allFugitiveNum) {
            this.allFugitiveNum = allFugitiveNum;
        }

        public void setMine(Object mine) {
            this.mine = mine;
        }

        public void setRescueFugitive(Object rescueFugitive) {
            this.rescueFugitive = rescueFugitive;
        }

        /**
         * Has the same name as the FugitiveBean nested in GrabNewTrackerJoinEvent and GrabRescue,
         * but each is a separate type. An instance of one cannot be passed where another is
         * expected.
         */
        public static class FugitiveBean {

            private String username;
            private int    userid;
            private String avatar;
            /**
             * oid is a String held apart from the int userid. The bean neither links nor checks
             * the two.
             */
            private String oid;

            public String getUsername() {
                return username;
            }

            public int getUserid() {
                return userid;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }
        }
    }
}
