/*
 * Plain holder without annotations for a message carrying trip and team ids, leader and team
 * fields typed Object, and a nested ActiondataBean. Inside that, a FugitiveBean gives one
 * fugitive's avatar, oid, status, user id and username. The shape matches Finishjammer field for
 * field, except that the action data has no trackerList and the fugitive carries more than a user
 * id. Only getters and setters appear, so nothing is validated.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabBreakRuleEvent {

    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object, so their runtime type must be checked
     * before casting.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * teamid and tripid are int and read 0 until set.
     */
    private int teamid;
    private Object teamname;
    private int tripid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public void setActiondata(ActiondataBean actiondata) {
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

    public static class ActiondataBean {
        private String action;
        /**
         * Both counts are int, so a missing value cannot be told apart from a real 0.
         */
        private int allFugitiveNum;
        private int allTrackerNum;
        /**
         * fugitive is the only action slot with a concrete type; mine through tracker stay Object.
         */
        private FugitiveBean fugitive;
        private Object mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private Object tracker;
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

        public FugitiveBean getFugitive() {
            return fugitive;
        }

        public void setFugitive(FugitiveBean fugitive) {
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

        public String getWinnerObj() {
            return winnerObj;
        }

        public void setWinnerObj(String winnerObj) {
            this.winnerObj = winnerObj;
        }

        /**
         * One fugitive's details, with status and userid as int and the rest as strings.
         */
        public static class FugitiveBean {
            private String avatar;
            private String oid;
            /**
             * status is an int code; this class defines no constants for its values.
             */
            private int status;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getOid() {
                return oid;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
