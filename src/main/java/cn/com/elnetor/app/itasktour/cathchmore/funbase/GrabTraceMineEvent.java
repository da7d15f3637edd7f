/*
 * Describes an event tied to a placed item. The envelope carries team and trip identifiers, and
 * the action payload holds the item's equipment id and position, one tracker, a list of trackers
 * and a fugitive identified only by user id. Positions here are Strings rather than numbers, so a
 * reader that needs arithmetic must parse them. Every type is a mutable bean without validation,
 * and the list getter returns the stored list itself.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import java.util.List;

/**
 * Envelope whose ActiondataBean is null until set; leader and team name are untyped Object fields.
 */
public class GrabTraceMineEvent {

    private ActiondataBean actiondata;
    private Object leaderid;
    private Object leadername;
    /**
     * Int ids default to 0 when never set.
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
        private int allFugitiveNum;
        private int allTrackerNum;
        private FugitiveBean fugitive;
        /**
         * Typed MineBean here, whereas the other event payloads in this package keep this member
         * as an Object.
         */
        private MineBean mine;
        private Object newFugitive;
        private Object oldFugitive;
        private Object rescueFugitive;
        private TrackerBean tracker;
        /**
         * Typed list of tracker rows; the payload has no winnerObj member, unlike the catch and
         * finish payloads.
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
         * Item location record; equipId, lat and lon are all Strings.
         */
        public static class MineBean {

            private String equipId;
            /**
             * Coordinates are text, so using them as numbers needs a parse; Double.parseDouble
             * throws NumberFormatException on non-numeric text and NullPointerException on null.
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
         * Fugitive reduced to a single int user id, which defaults to 0 when unset.
         */
        public static class FugitiveBean {

            private int userid;

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }
        }

        /**
         * Single tracker with String coordinates, parsed the same way as MineBean's.
         */
        public static class TrackerBean {

            private String avatar;
            private String lat;
            private String lon;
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

        /**
         * Has exactly the same fields as TrackerBean, but it is a separate class, so a list
         * element cannot be used as a TrackerBean without copying its fields.
         */
        public static class TrackerListBean {

            private String avatar;
            private String lat;
            private String lon;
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
