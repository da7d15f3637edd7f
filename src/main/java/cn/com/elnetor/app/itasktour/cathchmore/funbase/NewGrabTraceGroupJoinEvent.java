/*
 * Describes one event for Gson, with @SerializedName tying each field to a JSON key. The top level
 * has actiondata, teamid and tripid, and actiondata holds an action string plus a fugitive and a
 * tracker object. FugitiveDTO and TrackerDTO declare the same four keys, oid, username, userid and
 * avatar, but are separate classes. The classes only store and return values.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import com.google.gson.annotations.SerializedName;

public class NewGrabTraceGroupJoinEvent {

    /**
     * Each annotation names the JSON key explicitly, so renaming the Java field keeps the key
     * bound, while changing the string changes which key Gson reads and writes.
     */
    @SerializedName("actiondata")
    private ActiondataDTO actiondata;
    /**
     * When Gson reads JSON without teamid or tripid, these ints keep the default 0.
     */
    @SerializedName("teamid")
    private int teamid;
    @SerializedName("tripid")
    private int tripid;

    public ActiondataDTO getActiondata() {
        return actiondata;
    }

    public int getTeamid() {
        return teamid;
    }

    public int getTripid() {
        return tripid;
    }

    public void setActiondata(ActiondataDTO actiondata) {
        this.actiondata = actiondata;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    /**
     * Absent or null actiondata in the JSON leaves the outer field null, so readers check it
     * before calling these getters.
     */
    public static class ActiondataDTO {

        @SerializedName("action")
        private String action;
        /**
         * fugitive and tracker are null when their keys are missing from the JSON.
         */
        @SerializedName("fugitive")
        private FugitiveDTO fugitive;
        @SerializedName("tracker")
        private TrackerDTO tracker;

        public String getAction() {
            return action;
        }

        public FugitiveDTO getFugitive() {
            return fugitive;
        }

        public TrackerDTO getTracker() {
            return tracker;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setFugitive(FugitiveDTO fugitive) {
            this.fugitive = fugitive;
        }

        public void setTracker(TrackerDTO tracker) {
            this.tracker = tracker;
        }

        /**
         * FugitiveDTO and TrackerDTO have identical fields but are distinct types, so one cannot
         * be passed where the other is expected.
         */
        public static class FugitiveDTO {

            @SerializedName("oid")
            private String oid;
            @SerializedName("username")
            private String username;
            /**
             * userid is an int, so a missing key leaves 0, and Gson fails with a
             * JsonSyntaxException when the value is a non-numeric string.
             */
            @SerializedName("userid")
            private int userid;
            @SerializedName("avatar")
            private String avatar;

            public String getOid() {
                return oid;
            }

            public String getUsername() {
                return username;
            }

            public int getUserid() {
                return userid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setOid(String oid) {
                this.oid = oid;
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

        public static class TrackerDTO {

            @SerializedName("oid")
            private String oid;
            @SerializedName("username")
            private String username;
            /**
             * Same int handling as in FugitiveDTO: a missing userid reads 0.
             */
            @SerializedName("userid")
            private int userid;
            @SerializedName("avatar")
            private String avatar;

            public String getOid() {
                return oid;
            }

            public String getUsername() {
                return username;
            }

            public int getUserid() {
                return userid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setOid(String oid) {
                this.oid = oid;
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
