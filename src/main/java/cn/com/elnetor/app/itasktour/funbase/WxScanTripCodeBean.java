/*
 * Read-only scan result in which every field, the ids and the test flag included, is a string, so
 * callers must parse or compare text.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 微信扫活动码的结果：活动、队伍、分享人和是否测试。
 */
public class WxScanTripCodeBean {

    private String result;
    private String tripid;
    private String teamId;
    private String shareuserid;
    private String istest;

    public String getResult() {
        return result;
    }

    public String getTripid() {
        return tripid;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getShareuserid() {
        return shareuserid;
    }

    public String getIstest() {
        return istest;
    }

}
