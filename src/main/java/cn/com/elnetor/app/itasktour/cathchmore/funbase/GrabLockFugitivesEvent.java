/*
 * A plain value holder for one event. The outer object keeps trip and team numbers, leader and
 * team fields, and one ActiondataBean. That bean carries an action string, a tracker, new and old
 * fugitive records (each with its own tracker list), two counts and several untyped slots. Every
 * member only stores and returns what it is given, and nothing is validated, copied or derived.
 * Callers reach nested data by chaining getters, such as
 * getActiondata().getNewFugitive().getTrackerList(). Any link in that chain is null if that part
 * was never set.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

public class GrabLockFugitivesEvent {

    /**
     * Stays null until setActiondata is called, so every getter chain that starts here needs a
     * null check first.
     */
    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object, so any value can be stored in them. A
     * reader must check the runtime type before casting, or a wrong guess throws
     * ClassCastException.
     */
    private Object                  leaderid;
    private Object                  leadername;
    /**
     * tripid and teamid are primitive ints. They read 0 when never set, which cannot be told apart
     * from a real zero.
     */
    private int                     tripid;
    private int                     teamid;
    private Object                  teamname;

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

    /**
     * Declared static, so an instance can be created and filled without an enclosing
     * GrabLockFugitivesEvent.
     */
    public static class ActiondataBean {

        /**
         * The action string is stored as given. Nothing here compares it with known values or
         * rejects null.
         */
        private String           action;
        private TrackerBean      tracker;
        /**
         * fugitive, mine and rescueFugitive are plain Object here, while tracker, newFugitive and
         * oldFugitive have concrete nested types. Readers must test and cast only the untyped
         * ones.
         */
        private Object           fugitive;
        private NewFugitiveBean  newFugitive;
        private OldFugitiveBean  oldFugitive;
        /**
         * Both counts are kept exactly as set. They are never checked against the size of any
         * tracker list, and they default to 0.
         */
        private int              allTrackerNum;
        private int              allFugitiveNum;
        private Object           mine;
        private Object           rescueFugitive;

        public String getAction() {
            return action;
        }

        public TrackerBean getTracker() {
            return tracker;
        }

        public Object getFugitive() {
            return fugitive;
        }

        public NewFugitiveBean getNewFugitive() {
            return newFugitive;
        }

        public OldFugitiveBean getOldFugitive() {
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

        public void setFugitive(Object fugitive) {
            this.fugitive = fugitive;
        }

        public void setNewFugitive(NewFugitiveBean newFugitive) {
            this.newFugitive = newFugitive;
        }

        public void setOldFugitive(OldFugitiveBean oldFugitive) {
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
         * Holds the same three fields as TrackerListBeanX and TrackerListBean, but all three are
         * separate types. None can be assigned to another, so moving data between them means
         * copying field by field.
         */
        public static class TrackerBean {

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

        /**
         * Groups one fugitive's name, avatar and user id with the list of trackers tied to that
         * record.
         */
        public static class NewFugitiveBean {

            private String                username;
            private String                avatar;
            private int                   userid;
            /**
             * The list is held by reference. getTrackerList returns that same list, so changes
             * made through it are seen by every holder of this bean. It is null, not empty, until
             * setTrackerList is called.
             */
            private List<TrackerListBeanX> trackerList;

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getUserid() {
                return userid;
            }

            public List<TrackerListBeanX> getTrackerList() {
                return trackerList;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setTrackerList(List<TrackerListBeanX> trackerList) {
                this.trackerList = trackerList;
            }

            /**
             * Its fields match OldFugitiveBean.TrackerListBean, but it is a distinct type. A
             * List<TrackerListBeanX> cannot be passed where a List<TrackerListBean> is expected.
             */
            public static class TrackerListBeanX {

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

        /**
         * Mirrors NewFugitiveBean field for field, but its list element type is TrackerListBean.
         * Lists from the new and old records cannot be swapped without converting each element.
         */
        public static class OldFugitiveBean {

            private String                 username;
            private String                 avatar;
            private int                    userid;
            /**
             * Stored and returned by reference like the list in NewFugitiveBean. It is null until
             * set, and an empty list set by a caller stays distinct from null.
             */
            private List<TrackerListBean> trackerList;

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getUserid() {
                return userid;
            }

            public List<TrackerListBean> getTrackerList() {
                return trackerList;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setTrackerList(List<TrackerListBean> trackerList) {
                this.trackerList = trackerList;
            }

            /**
             * A plain three-field record. Its userid is an int and defaults to 0 when it is never
             * set.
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
