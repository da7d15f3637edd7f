/*
 * Value holder for an event in which a tracker joins the activity. The outer object keeps trip and
 * team numbers, untyped leader and team fields, and one ActiondataBean. That bean gives tracker
 * and fugitive concrete types and leaves the other slots as Object. The fugitive record also
 * carries a list of TrackerListBean entries. Every member only stores and returns what it is
 * given; nothing is validated or copied, and unset fields stay null or 0.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

/**
 * 抓捕活动中-追捕者加入活动
 */

public class GrabNewTrackerJoinEvent {

    /**
     * Null until setActiondata is called, so chained getters starting here must check for null.
     */
    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object, so readers must check and cast them.
     */
    private Object         leaderid;
    private Object         leadername;
    /**
     * tripid and teamid are ints that read 0 when never set.
     */
    private int            tripid;
    private int            teamid;
    private Object         teamname;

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
         * The action string is kept as given, with no check against expected values.
         */
        private String      action;
        /**
         * tracker and fugitive are the typed members here. newFugitive, oldFugitive, mine and
         * rescueFugitive remain Object.
         */
        private TrackerBean tracker;
        private FugitiveBean fugitive;
        private Object      newFugitive;
        private Object      oldFugitive;
        /**
         * Counts are stored unchanged and default to 0. They are not derived from the size of
         * trackerList.
         */
        private int         allTrackerNum;
        private int         allFugitiveNum;
        private Object      mine;
        private Object      rescueFugitive;

        public String getAction() {
            return action;
        }

        public TrackerBean getTracker() {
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

        public Object getRescueFugitive() {
            return rescueFugitive;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setTracker(TrackerBean tracker) {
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

        public void setRescueFugitive(Object rescueFugitive) {
            this.rescueFugitive = rescueFugitive;
        }

        /**
         * Carries name, user id, avatar and a string oid. It is a separate type from the
         * TrackerListBean entries below, which have no oid.
         */
        public static class TrackerBean {

            private String username;
            private int    userid;
            private String avatar;
            /**
             * oid is a String, separate from the int userid. Neither is checked against the other.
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
         * Adds a tracker list to the name, id, avatar and oid of one fugitive. It is distinct from
         * the FugitiveBean types of the other event classes.
         */
        public static class FugitiveBean {

            private String                 username;
            private int                    userid;
            private String                 avatar;
            private String                 oid;
            /**
             * Held by reference. getTrackerList returns this same list, so edits through it change
             * the bean's state. It is null until set.
             */
            private List<TrackerListBean> trackerList;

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

            public List<TrackerListBean> getTrackerList() {
                return trackerList;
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

            public void setTrackerList(List<TrackerListBean> trackerList) {
                this.trackerList = trackerList;
            }

            /**
             * Has no oid field. Copying a TrackerBean into one of these therefore drops its oid,
             * and the types are not assignable to each other.
             */
            public static class TrackerListBean {

                private String username;
                private int    userid;
                private String avatar;

                public String getUsername() {
                    return username;
                }

                public int getUserid() {
                    return userid;
                }

                public String getAvatar() {
                    return avatar;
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
            }
        }
    }
}
