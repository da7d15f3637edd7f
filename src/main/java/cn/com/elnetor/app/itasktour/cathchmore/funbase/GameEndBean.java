/*
 * Gson-mapped holder for a message that names a trip, a team and a leader. A nested ActiondataDTO
 * carries an action string, a tracker count and one user's id, name and avatar. Each
 * @SerializedName ties a field to its JSON key, so renaming the Java field keeps the mapping but
 * changing the annotation value breaks it. The number fields use boxed Integer, so a key missing
 * from the JSON leaves null rather than 0.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import com.google.gson.annotations.SerializedName;

public class GameEndBean {

    @SerializedName("actiondata")
    private ActiondataDTO actiondata;
    @SerializedName("leaderid")
    private Integer leaderid;
    @SerializedName("leadername")
    private String leadername;
    @SerializedName("teamid")
    private Integer teamid;
    @SerializedName("teamname")
    private String teamname;
    @SerializedName("tripid")
    private Integer tripid;

    public ActiondataDTO getActiondata() {
        return actiondata;
    }

    public void setActiondata(ActiondataDTO actiondata) {
        this.actiondata = actiondata;
    }

    public Integer getLeaderid() {
        return leaderid;
    }

    public void setLeaderid(Integer leaderid) {
        this.leaderid = leaderid;
    }

    public String getLeadername() {
        return leadername;
    }

    public void setLeadername(String leadername) {
        this.leadername = leadername;
    }

    public Integer getTeamid() {
        return teamid;
    }

    public void setTeamid(Integer teamid) {
        this.teamid = teamid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public Integer getTripid() {
        return tripid;
    }

    public void setTripid(Integer tripid) {
        this.tripid = tripid;
    }

    /**
     * Describes one action with a single user's id, name and avatar held as flat fields rather
     * than nested objects.
     */
    public static class ActiondataDTO {
        @SerializedName("action")
        private String action;
        /**
         * allTrackerNum is null, not 0, when the JSON omits it.
         */
        @SerializedName("allTrackerNum")
        private Integer allTrackerNum;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("userid")
        private Integer userid;
        @SerializedName("username")
        private String username;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public Integer getAllTrackerNum() {
            return allTrackerNum;
        }

        public void setAllTrackerNum(Integer allTrackerNum) {
            this.allTrackerNum = allTrackerNum;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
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
