/*
 * Holds an escape or finish event made of a team envelope and a nested action payload. The payload
 * carries an action name, head counts, a winner marker and one typed fugitive without coordinates.
 * The tracker, tracker list and several other members are stored only as Object. The layout
 * follows GrabTraceCatchUserEvent, but the nested classes are separate types with different
 * fields, so values cannot be cast from one to the other. Every member is a plain property with no
 * checks.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * Envelope for the event; its ActiondataBean is null until setActiondata is called.
 */
public class GrabTraceFinishScapeEvent {

    private ActiondataBean actiondata;
    /**
     * Leader and team name are Object fields, so whatever was stored comes back unchanged and must
     * be cast by the reader.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * Team and trip ids are ints that read as 0 when never set.
     */
    private int teamid;
    private Object teamname;
    private int tripid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public Object getLeaderid() {
        return leaderid;
    }

    public Object getLeadername() {
        return leadername;
    }

    public int getTeamid() {
        return teamid;
    }

    public Object getTeamname() {
        return teamname;
    }

    public int getTripid() {
        return tripid;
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

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setTeamname(Object teamname) {
        this.teamname = teamname;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    /**
     * Payload for this event; unlike the catch event's payload, tracker is an untyped Object and
     * trackerList is added, also untyped.
     */
    public static class ActiondataBean {

        private String action;
        private int allFugitiveNum;
        private int allTrackerNum;
        private FugitiveBean fugitive;
        private Object mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        /**
         * Stored without a concrete type, so reading tracker details needs a runtime type check or
         * a cast decided by the caller.
         */
        private Object tracker;
        private Object trackerList;
        /**
         * Winner marker kept as a String, with no allowed values enforced here.
         */
        private String winnerObj;

        public String getAction() {
            return action;
        }

        public int getAllFugitiveNum() {
            return allFugitiveNum;
        }

        public int getAllTrackerNum() {
            return allTrackerNum;
        }

        public FugitiveBean getFugitive() {
            return fugitive;
        }

        public Object getMine() {
            return mine;
        }

        public Object getNewFugitive() {
            return newFugitive;
        }

        public Object getOldFugitive() {
            return oldFugitive;
        }

        public Object getRescueFugitive() {
            return rescueFugitive;
        }

        public Object getTracker() {
            return tracker;
        }

        public Object getTrackerList() {
            return trackerList;
        }

        public String getWinnerObj() {
            return winnerObj;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setAllFugitiveNum(int allFugitiveNum) {
            this.allFugitiveNum = allFugitiveNum;
        }

        public void setAllTrackerNum(int allTrackerNum) {
            this.allTrackerNum = allTrackerNum;
        }

        public void setFugitive(FugitiveBean fugitive) {
            this.fugitive = fugitive;
        }

        public void setMine(Object mine) {
            this.mine = mine;
        }

        public void setNewFugitive(Object newFugitive) {
            this.newFugitive = newFugitive;
        }

        public void setOldFugitive(Object oldFugitive) {
            this.oldFugitive = oldFugitive;
        }

        public void setRescueFugitive(Object rescueFugitive) {
            this.rescueFugitive = rescueFugitive;
        }

        public void setTracker(Object tracker) {
            this.tracker = tracker;
        }

        public void setTrackerList(Object trackerList) {
            this.trackerList = trackerList;
        }

        public void setWinnerObj(String winnerObj) {
            this.winnerObj = winnerObj;
        }

        /**
         * Fugitive identity with avatar, oid, userid and username but no lat or lon, unlike the
         * fugitive in GrabTraceCatchUserEvent.
         */
        public static class FugitiveBean {

            private String avatar;
            private String oid;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getOid() {
                return oid;
            }

            public int getUserid() {
                return userid;
            }

            public String getUsername() {
                return username;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
