/*
 * Holds one event as a mutable bean whose top-level fields match GrabTraceRepairEvent: two int ids
 * and three Object fields, with the payload in a nested ActiondataBean. The payload differs in
 * which slots are typed. Here the fugitive is a FugitiveBean with avatar, oid, user id, name and
 * two string fields named hideCooling and hideOver, while mine, tracker and trackerList are plain
 * Object. No class in the file does more than store and return its fields, so any parsing,
 * checking or defaulting happens in the code that fills and reads it.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabUseJammerEvent {
    private ActiondataBean actiondata;
    /**
     * Typed Object, so whatever value is stored comes back unconverted and the reader must cast
     * it; null until set.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * Unset int ids read as 0, the Java default, rather than null.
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
     * This ActiondataBean is a separate type from the one nested in GrabTraceRepairEvent despite
     * the same simple name, so an instance of one cannot be assigned to the other.
     */
    public static class ActiondataBean {
        private String action;
        private int allFugitiveNum;
        private int allTrackerNum;
        /**
         * Only slot in this payload typed as a nested bean; getFugitive returns null until
         * setFugitive is called.
         */
        private FugitiveBean fugitive;
        private Object mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private Object tracker;
        /**
         * trackerList is an Object here, while GrabUseMineTraceMine declares the same field as a
         * List of TrackerListBean.
         */
        private Object trackerList;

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

        public static class FugitiveBean {
            private String avatar;
            /**
             * hideCooling and hideOver are kept as String, so any numeric or time meaning they
             * carry must be parsed by the reader; an unset value is null.
             */
            private String hideCooling;
            private String hideOver;
            /**
             * oid is a String separate from the int userid, so the two must be set independently
             * and nothing keeps them consistent.
             */
            private String oid;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getHideCooling() {
                return hideCooling;
            }

            public String getHideOver() {
                return hideOver;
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

            public void setHideCooling(String hideCooling) {
                this.hideCooling = hideCooling;
            }

            public void setHideOver(String hideOver) {
                this.hideOver = hideOver;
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
