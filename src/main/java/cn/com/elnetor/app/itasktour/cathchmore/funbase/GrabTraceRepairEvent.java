/*
 * Carries one event as a mutable bean: trip and team ids at the top level, plus a nested
 * ActiondataBean with the action string, two counters and the participant slots. Each class here
 * has private fields with plain getters and setters and no logic, so values are read back exactly
 * as they were set. In this shape the mine and tracker slots are nested beans. MineBean holds an
 * equipment id and TrackerBean an avatar, user id and name, while each fugitive slot stays a plain
 * Object.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabTraceRepairEvent {
    private ActiondataBean actiondata;
    /**
     * The leader and team-name fields are typed Object, so any value can be stored and a caller
     * must check or cast it before use; they are null until set.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * Primitive int fields read 0 when never set, so a zero team or trip id cannot be told apart
     * from one that was never assigned.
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
     * Static nested class, created on its own and attached with setActiondata; getActiondata
     * returns null until then, so readers check it before calling its getters.
     */
    public static class ActiondataBean {
        private String action;
        /**
         * Both counters are plain ints with no check, so any value, negatives included, is kept as
         * set.
         */
        private int allFugitiveNum;
        private int allTrackerNum;
        /**
         * The four fugitive slots are untyped here, unlike mine and tracker, so readers get back
         * an Object to cast.
         */
        private Object fugitive;
        private MineBean mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private TrackerBean tracker;

        public String getAction() {
            return action;
        }

        public int getAllFugitiveNum() {
            return allFugitiveNum;
        }

        public int getAllTrackerNum() {
            return allTrackerNum;
        }

        public Object getFugitive() {
            return fugitive;
        }

        public MineBean getMine() {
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

        public TrackerBean getTracker() {
            return tracker;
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

        public void setFugitive(Object fugitive) {
            this.fugitive = fugitive;
        }

        public void setMine(MineBean mine) {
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

        public void setTracker(TrackerBean tracker) {
            this.tracker = tracker;
        }

        public static class MineBean {
            private String equipId;

            public String getEquipId() {
                return equipId;
            }

            public void setEquipId(String equipId) {
                this.equipId = equipId;
            }
        }

        public static class TrackerBean {
            private String avatar;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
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

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
