/*
 * Value holder for a message with leader, trip and team numbers and names, plus action data whose
 * type comes from MsgToTracker in another package. Every member only stores and returns what it is
 * given. Unlike the sibling event classes in this package, leaderid is an int and both names are
 * Strings rather than Object.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MsgToTracker;

public class GrabMsgToTracker {

    /**
     * The field and its accessors use MsgToTracker.ActiondataBean, not the ActiondataBean nested
     * below. They are separate types, so an instance of the nested one cannot be passed to
     * setActiondata.
     */
    private MsgToTracker.ActiondataBean actiondata;
    /**
     * All three ids are ints that read 0 when never set, so an absent id cannot be told apart from
     * a real zero.
     */
    private int                         leaderid;
    private int                         tripid;
    private int                         teamid;
    private String                      leadername;
    private String                      teamname;


    public MsgToTracker.ActiondataBean getActiondata() {
        return actiondata;
    }

    public int getLeaderid() {
        return leaderid;
    }

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public String getLeadername() {
        return leadername;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setActiondata(MsgToTracker.ActiondataBean actiondata) {
        this.actiondata = actiondata;
    }

    public void setLeaderid(int leaderid) {
        this.leaderid = leaderid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setLeadername(String leadername) {
        this.leadername = leadername;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    /**
     * Holds an action string with one user's id, avatar and name. Each setter stores its argument
     * unchanged, and the matching getter returns it.
     */
    public static class ActiondataBean {
        private String action;
        private int    userid;
        private String avatar;
        private String username;

        public String getAction() {
            return action;
        }

        public int getUserid() {
            return userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
