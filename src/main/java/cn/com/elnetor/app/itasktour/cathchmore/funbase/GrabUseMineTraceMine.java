/*
 * Models one event as a mutable bean and is the most fully typed of these shapes. Its nested
 * ActiondataBean types the fugitive, mine and single tracker as beans and holds trackerList as a
 * List of TrackerListBean. Mine, tracker and list entries each carry lat and lon as strings,
 * alongside ids, names and avatars. Each class only stores and returns values through getters and
 * setters, with no validation or computed state, so what a reader gets is exactly what was last
 * set.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

public class GrabUseMineTraceMine {
    private ActiondataBean actiondata;
    /**
     * leaderid, leadername and teamname are typed Object and come back as stored, so callers cast
     * them; they stay null until set.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * teamid and tripid are ints and default to 0 when never assigned.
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
     * Static nested payload class; it is distinct from the ActiondataBean types in the sibling
     * event classes even though the name is the same.
     */
    public static class ActiondataBean {
        private String action;
        private int allFugitiveNum;
        /**
         * allTrackerNum is stored independently of trackerList, so nothing here keeps the count
         * equal to the list size; for example, a list of 3 entries can sit beside a count of 0.
         */
        private int allTrackerNum;
        private FugitiveBean fugitive;
        private MineBean mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private TrackerBean tracker;
        /**
         * setTrackerList stores the caller's List object itself and getTrackerList hands that same
         * object back, so changes made through either side show in the event. It is null until
         * set, so a reader that iterates it must handle null as well as an empty list.
         */
        private List<TrackerListBean> trackerList;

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

        public TrackerBean getTracker() {
            return tracker;
        }

        public List<TrackerListBean> getTrackerList() {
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

        public void setTracker(TrackerBean tracker) {
            this.tracker = tracker;
        }

        public void setTrackerList(List<TrackerListBean> trackerList) {
            this.trackerList = trackerList;
        }

        /**
         * This MineBean adds lat and lon to the equipment id, unlike the MineBean in
         * GrabTraceRepairEvent, which has only equipId.
         */
        public static class MineBean {
            private String equipId;
            /**
             * Coordinates are Strings, so a reader must parse them, e.g. with Double.parseDouble.
             * That call throws NumberFormatException on text that is not a number and
             * NullPointerException when the field was never set.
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
         * This FugitiveBean has no oid, unlike the fugitive types in the jammer and mine events.
         */
        public static class FugitiveBean {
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

        /**
         * TrackerBean describes a single tracker with position. TrackerListBean below has the same
         * fields plus oid and is the element type of trackerList, so the two cannot be used
         * interchangeably.
         */
        public static class TrackerBean {
            private String avatar;
            private String lat;
            private String lon;
            /**
             * userid is an int that reads 0 when unset.
             */
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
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

            public void setLat(String lat) {
                this.lat = lat;
            }

            public void setLon(String lon) {
                this.lon = lon;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        public static class TrackerListBean {
            private String avatar;
            private String lat;
            private String lon;
            /**
             * oid appears on list entries but not on the single TrackerBean.
             */
            private String oid;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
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

            public void setLat(String lat) {
                this.lat = lat;
            }

            public void setLon(String lon) {
                this.lon = lon;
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
