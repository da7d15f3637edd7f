/*
 * Holds one entry's state for a map: identity fields, a status code, a latitude and longitude
 * pair, and an offline flag. The three constructors fill different subsets of fields and leave the
 * rest at Java defaults, so which fields carry meaning depends on the constructor that built the
 * object. The getters and setters read and write the fields directly.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class GrabFugitiveMapStatus {
    private int userId;
    private String name;
    private String oid;
    private String avatar;
    private int fugitiveStatus;
    /**
     * lat holds latitude and lon holds longitude. Both read 0.0 unless the first constructor or
     * the setters fill them, so 0.0, 0.0 cannot be told apart from an unset pair.
     */
    private double lat,lon;// 纬度,经度
    private boolean isOffline;


    /**
     * Fills everything except isOffline, which stays false.
     */
    public GrabFugitiveMapStatus(int userId, String name, String oid, String avatar, int fugitiveStatus, double lat, double lon) {
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        this.fugitiveStatus = fugitiveStatus;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Sets only the id, status and offline flag; name, oid and avatar stay null and both
     * coordinates stay 0.0.
     */
    public GrabFugitiveMapStatus(int userId, int fugitiveStatus, boolean isOffline) {
        this.userId = userId;
        this.fugitiveStatus = fugitiveStatus;
        this.isOffline = isOffline;
    }

    /**
     * Sets identity and status only; isOffline stays false and both coordinates stay 0.0.
     */
    public GrabFugitiveMapStatus(int userId, String name, String oid, String avatar, int fugitiveStatus) {
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        this.fugitiveStatus = fugitiveStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFugitiveStatus() {
        return fugitiveStatus;
    }

    public void setFugitiveStatus(int fugitiveStatus) {
        this.fugitiveStatus = fugitiveStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isOffline() {
        return isOffline;
    }

    /**
     * The parameter is named offline, but the value is stored in isOffline, which isOffline()
     * returns.
     */
    public void setOffline(boolean offline) {
        isOffline = offline;
    }
}
