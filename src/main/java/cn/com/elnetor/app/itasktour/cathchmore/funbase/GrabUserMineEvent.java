/*
 * Holds one event as a mutable bean with the same top-level fields as the other Grab event classes
 * and a nested ActiondataBean payload. In this shape fugitive and mine are typed beans:
 * FugitiveBean has avatar, oid, user id and name, and MineBean has an equipment id and string
 * coordinates. Tracker, trackerList and the other fugitive slots are plain Object. Each member
 * only stores or returns a field, so the classes hold no derived state and enforce no relation
 * between fields.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabUserMineEvent {
    private ActiondataBean actiondata;
    /**
     * Object-typed fields store any value unconverted and are null until set; callers cast them.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * Unassigned int ids read as 0.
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

    public static class ActiondataBean {
        private String action;
        /**
         * The two counts are stored as given and are not tied to any list or slot in this payload.
         */
        private int allFugitiveNum;
        private int allTrackerNum;
        /**
         * getFugitive and getMine return null until their setters are called. Readers that go
         * straight to a nested field, e.g. getMine().getLat(), throw NullPointerException on a
         * payload without them.
         */
        private FugitiveBean fugitive;
        private MineBean mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        /**
         * tracker and trackerList are untyped here, whereas GrabUseMineTraceMine types them as
         * TrackerBean and a List of TrackerListBean.
         */
        private Object tracker;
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

        public void setTracker(Object tracker) {
            this.tracker = tracker;
        }

        public void setTrackerList(Object trackerList) {
            this.trackerList = trackerList;
        }

        /**
         * This MineBean is its own type, separate from the same-named classes in the sibling
         * events; it has the same three String fields as the one in GrabUseMineTraceMine.
         */
        public static class MineBean {
            private String equipId;
            /**
             * lat and lon are Strings and must be parsed before use as numbers; an unset value is
             * null.
             */
            private String lat;
            private String lon;

            public String getEquipId() {
                return equipId;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }

            public void setEquipId(String equipId) {
                this.equipId = equipId;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public void setLon(String lon) {
                this.lon = lon;
            }
        }

        /**
         * This FugitiveBean has oid but lacks the two hide fields of the jammer event's fugitive.
         */
        public static class FugitiveBean {
            private String avatar;
            private String oid;
            /**
             * userid is an int and reads 0 when unset, while oid is a separate String.
             */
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
