/*
 * Holds one scanned entry: a user id, name, oid, avatar, the ibeacon string, an rssi value and two
 * long timestamps, all set by the constructor. It also has a batter value that only its setter
 * fills. Every getter returns the stored field unchanged, and nothing here checks or derives
 * values.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * @备注：记录扫描到的逃犯信息
 */
public class FugitibeIbeaconBean {
    private int userId;
    private String name;
    private String oid;
    private String avatar;
    private String ibeacon;
    /**
     * rssi is stored as passed in; this class checks no range for it.
     */
    private int rssi;
    /**
     * batter is not a constructor parameter, so it reads 0 until setBatter is called.
     */
    private int batter;
    /**
     * startScanedTime and ibeaconDialogShowTime are stored as given; this class fixes no unit for
     * them and never compares them.
     */
    private long startScanedTime;
    private long ibeaconDialogShowTime;

    public FugitibeIbeaconBean(int userId, String name, String oid, String avatar, String ibeacon, int rssi, long startScanedTime, long ibeaconDialogShowTime) {
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        this.ibeacon = ibeacon;
        this.rssi = rssi;
        this.startScanedTime = startScanedTime;
        this.ibeaconDialogShowTime = ibeaconDialogShowTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getBatter() {
        return batter;
    }

    public void setBatter(int batter) {
        this.batter = batter;
    }

    public String getIbeacon() {
        return ibeacon;
    }

    public void setIbeacon(String ibeacon) {
        this.ibeacon = ibeacon;
    }

    public long getStartScanedTime() {
        return startScanedTime;
    }

    public void setStartScanedTime(long startScanedTime) {
        this.startScanedTime = startScanedTime;
    }

    public long getIbeaconDialogShowTime() {
        return ibeaconDialogShowTime;
    }

    public void setIbeaconDialogShowTime(long ibeaconDialogShowTime) {
        this.ibeaconDialogShowTime = ibeaconDialogShowTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
