/*
 * Envelope holding trip id, team id and an actiondata object; that object declares no fields of
 * its own, so it carries no payload values.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 逃亡者队伍发给追踪者的消息（消息 msgToTracker）。
 */
public class MsgToTracker {

    private ActiondataBean actiondata;
    private int tripid;
    private int teamid;

    public ActiondataBean getActiondata() {
        return actiondata;
    }

    public int getTripid() {
        return tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public static class ActiondataBean {
    }
}
