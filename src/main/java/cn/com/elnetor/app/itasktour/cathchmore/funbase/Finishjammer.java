/*
 * Plain data holder with getters and setters for a message that names a trip, a team and a leader.
 * It also holds a nested Actiondata with an action string, fugitive and tracker counts, a nested
 * Fugitive that has only a user id, and several fields typed Object. Each setter just stores its
 * value and each getter returns it, so nothing here validates or derives data.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class Finishjammer {

    private Actiondata actiondata;
    /**
     * leaderid, leadername and teamname are typed Object, so a reader must check the runtime type
     * before casting.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * teamid and tripid are int, so they read 0 until set, while the Object fields read null.
     */
    private int teamid;
    private Object teamname;
    private int tripid;

    public Actiondata getActiondata() {
        return actiondata;
    }

    public void setActiondata(Actiondata actiondata) {
        this.actiondata = actiondata;
    }

    public Object getLeaderid() {
        return leaderid;
    }

    public void setLeaderid(Object leaderid) {
        this.leaderid = leaderid;
    }

    public Object getLeadername() {
        return leadername;
    }

    public void setLeadername(Object leadername) {
        this.leadername = leadername;
    }

    public int getTeamid() {
        return teamid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public Object getTeamname() {
        return teamname;
    }

    public void setTeamname(Object teamname) {
        this.teamname = teamname;
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }


    /**
     * Groups the details of one action: its name, the counts, one fugitive and further untyped
     * slots.
     */
    public static class Actiondata {
        private String action;
        /**
         * Both counts are int and read 0 until a setter fills them.
         */
        private int allFugitiveNum;
        private int allTrackerNum;
        private Fugitive fugitive;
        /**
         * mine through trackerList are Object, so this class fixes no type for their contents.
         */
        private Object mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private Object tracker;
        private Object trackerList;
        /**
         * winnerObj is a String held as given; nothing here checks its value.
         */
        private String winnerObj;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getAllFugitiveNum() {
            return allFugitiveNum;
        }

        public void setAllFugitiveNum(int allFugitiveNum) {
            this.allFugitiveNum = allFugitiveNum;
        }

        public int getAllTrackerNum() {
            return allTrackerNum;
        }

        public void setAllTrackerNum(int allTrackerNum) {
            this.allTrackerNum = allTrackerNum;
        }

        public Fugitive getFugitive() {
            return fugitive;
        }

        public void setFugitive(Fugitive fugitive) {
            this.fugitive = fugitive;
        }

        public Object getMine() {
            return mine;
        }

        public void setMine(Object mine) {
            this.mine = mine;
        }

        public Object getNewFugitive() {
            return newFugitive;
        }

        public void setNewFugitive(Object newFugitive) {
            this.newFugitive = newFugitive;
        }

        public Object getOldFugitive() {
            return oldFugitive;
        }

        public void setOldFugitive(Object oldFugitive) {
            this.oldFugitive = oldFugitive;
        }

        public Object getRescueFugitive() {
            return rescueFugitive;
        }

        public void setRescueFugitive(Object rescueFugitive) {
            this.rescueFugitive = rescueFugitive;
        }

        public Object getTracker() {
            return tracker;
        }

        public void setTracker(Object tracker) {
            this.tracker = tracker;
        }

        public Object getTrackerList() {
            return trackerList;
        }

        public void setTrackerList(Object trackerList) {
            this.trackerList = trackerList;
        }

        public String getWinnerObj() {
            return winnerObj;
        }

        public void setWinnerObj(String winnerObj) {
            this.winnerObj = winnerObj;
        }

        /**
         * Holds only a user id; no other fugitive field is kept in this type.
         */
        public static class Fugitive {
            private int userid;

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }
        }
    }
}
