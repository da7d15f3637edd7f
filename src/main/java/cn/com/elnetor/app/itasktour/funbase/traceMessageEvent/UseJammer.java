/*
 * Mutable record of one jammer use, combining the event payload fields with trip and team ids, a
 * start time and a row id. Every field has a getter and a setter, so a caller fills it step by
 * step.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 本机收到的一次干扰器使用记录（存于 USE_JAMMER 表），雷达界面据此显示干扰剩余时间。
 */
public class UseJammer {

    /**
     * id is a boxed Long, so it can be null before a value is assigned, unlike the primitive
     * fields, which default to 0.
     */
    private Long id;
    /**
     * userid is a long; the int user id from UseJammerEvent widens into it without loss.
     */
    private long userid;
    private String username;
    private int tripid;
    private int teamid;
    private String action;
    /**
     * hideOver and hideCooling are kept as strings, so any time arithmetic needs parsing first.
     */
    private String hideOver;
    private String hideCooling;
    private long startTime;
    private int showType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getTripid() {
        return tripid;
    }

    public void setTripid(int tripid) {
        this.tripid = tripid;
    }

    public int getTeamid() {
        return teamid;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getHideOver() {
        return hideOver;
    }

    public void setHideOver(String hideOver) {
        this.hideOver = hideOver;
    }

    public String getHideCooling() {
        return hideCooling;
    }

    public void setHideCooling(String hideCooling) {
        this.hideCooling = hideCooling;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
