/*
 * Holds one event made of a team envelope (leader, team and trip identifiers) and a nested action
 * payload. The payload names an action, carries head counts, and holds one fugitive with
 * coordinates and one tracker. The outer object owns a single ActiondataBean, which in turn owns a
 * FugitiveBean and a TrackerBean. Every level is a mutable bean with plain getters and setters and
 * no checks, so any mix of nulls and zeros is accepted as it stands.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * Top-level envelope; a reader reaches the nested data through getActiondata(), which is null
 * until setActiondata is called.
 */
public class GrabTraceCatchUserEvent {

    private ActiondataBean actiondata;
    /**
     * Leader and team name fields are typed Object, so a caller gets no type guarantee and must
     * test the runtime type (for example with instanceof) before casting.
     */
    private Object leaderid;
    private Object leadername;
    /**
     * The int identifiers default to 0 when never set, so a 0 here cannot be told apart from a
     * missing value.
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
     * Payload of the event; its nested FugitiveBean and TrackerBean are separate from the
     * like-named classes in the other event files and cannot be passed where those are expected.
     */
    public static class ActiondataBean {

        private String action;
        /**
         * Head counts are plain ints with no range check, so negative values or counts that
         * disagree with the fugitive and tracker fields are stored unchanged.
         */
        private int allFugitiveNum;
        private int allTrackerNum;
        private FugitiveBean fugitive;
        /**
         * These four members are untyped Object holders with no typed accessor, so any structure
         * stored here must be cast by the reader.
         */
        private Object mine;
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

        public TrackerBean getTracker() {
            return tracker;
        }

        /**
         * Reads winnerObj, which is declared below; Java allows a method body to refer to a field
         * declared later in the class.
         */
        public String getWinnerObj() {
            return winnerObj;
        }

        /**
         * Winner marker kept as a raw String; the class attaches no meaning to its values and
         * compares nothing against them.
         */
        private String winnerObj;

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

        public void setTracker(TrackerBean tracker) {
            this.tracker = tracker;
        }

        public void setWinnerObj(String winnerObj) {
            this.winnerObj = winnerObj;
        }

        /**
         * Fugitive snapshot whose lat and lon are doubles defaulting to 0.0, so an unset position
         * reads as the point 0,0 rather than as missing.
         */
        public static class FugitiveBean {

            private String avatar;
            private double lat;
            private double lon;
            private String oid;
            private int userid;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public double getLat() {
                return lat;
            }

            public double getLon() {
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

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLon(double lon) {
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
         * Tracker snapshot with identity and display fields only; unlike FugitiveBean it carries
         * no coordinates.
         */
        public static class TrackerBean {
            private String avatar;
            private String oid;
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
