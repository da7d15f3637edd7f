/*
 * Value holder for an event in which a fugitive is unlocked. The outer object keeps trip and team
 * numbers, untyped leader and team fields, and one ActiondataBean. That bean types two records,
 * fugitive and rescueFugitive, each with name, id, avatar and oid, and leaves tracker, trackerList
 * and the other slots as Object. Every member only stores and returns what it is given, and unset
 * fields stay null or 0.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * 抓捕活动--罪犯被解锁事件
 */

public class GrabRescue {

    /**
     * Null until setActiondata is called. Reading getRescueFugitive() or getFugitive() needs a
     * null check here first.
     */
    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object and must be type-checked before casting.
     */
    private Object               leaderid;
    private Object               leadername;
    /**
     * tripid and teamid are ints that default to 0.
     */
    private int                  tripid;
    private int                  teamid;
    private Object               teamname;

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
         * Stored as given, with no check on its value and null allowed.
         */
        private String               action;
        /**
         * Object here, unlike the typed tracker in GrabNewTrackerJoinEvent, so a reader must test
         * its type first.
         */
        private Object               tracker;
        private FugitiveBean         fugitive;
        private Object               newFugitive;
        private Object               oldFugitive;
        /**
         * Both counts are kept exactly as set and default to 0.
         */
        private int                  allTrackerNum;
        private int                  allFugitiveNum;
        private Object               mine;
        /**
         * Typed as RescueFugitiveBean here, whereas the other event classes in this package
         * declare rescueFugitive as Object.
         */
        private RescueFugitiveBean   rescueFugitive;
        /**
         * Declared Object, not a List. A reader must check whether it holds a list, and of what
         * element type, before iterating.
         */
        private Object               trackerList;

        public String getAction() {
            return action;
        }

        public Object getTracker() {
            return tracker;
        }

        public FugitiveBean getFugitive() {
            return fugitive;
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

        public RescueFugitiveBean getRescueFugitive() {
            return rescueFugitive;
        }

        public Object getTrackerList() {
            return trackerList;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setTracker(Object tracker) {
            this.tracker = tracker;
        }

        public void setFugitive(FugitiveBean fugitive) {
            this.fugitive = fugitive;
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

        public void setRescueFugitive(RescueFugitiveBean rescueFugitive) {
            this.rescueFugitive = rescueFugitive;
        }

        public void setTrackerList(Object trackerList) {
            this.trackerList = trackerList;
        }

        /**
         * Holds the same four fields as RescueFugitiveBean but is a separate type. Passing data
         * from one to the other means copying each field.
         */
        public static class FugitiveBean {

            private String username;
            private int    userid;
            private String avatar;
            /**
             * oid is a String held next to the int userid, and nothing links or validates the two.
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

        /**
         * Same shape as FugitiveBean above. It is the type returned by getRescueFugitive.
         */
        public static class RescueFugitiveBean {

            private String username;
            private int    userid;
            private String avatar;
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
