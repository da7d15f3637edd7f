/*
 * Wraps a response made of an int code, a message, a success flag and a DataBean payload. DataBean
 * holds trip and team settings plus four lists of nested beans. The outer class is Parcelable, but
 * writeToParcel and the Parcel constructor handle only code, message and success. An instance
 * rebuilt through CREATOR therefore starts with data unset until setData is called. The only
 * declared constructor takes a Parcel, and the nested classes are plain mutable holders with no
 * logic.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class TraceTeamTripSummary implements Parcelable {

    private int code;
    private String message;
    /**
     * Not part of the parcel; it is filled only through setData.
     */
    private DataBean data;
    private boolean success;

    /**
     * Reads an int, a string and a byte, in the order writeToParcel writes them.
     */
    protected TraceTeamTripSummary(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // Any nonzero byte reads as true.
        success = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances from a parcel through this object; each one comes from the Parcel
     * constructor.
     */
    public static final Creator<TraceTeamTripSummary> CREATOR = new Creator<TraceTeamTripSummary>() {
        @Override
        public TraceTeamTripSummary createFromParcel(Parcel in) {
            return new TraceTeamTripSummary(in);
        }

        @Override
        public TraceTeamTripSummary[] newArray(int size) {
            return new TraceTeamTripSummary[size];
        }
    };

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(code);
        dest.writeString(message);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    /**
     * Not Parcelable and declares no constructor, so numbers start at 0, booleans at false, and
     * strings, dates and lists at null until set.
     */
    public static class DataBean {

        private int id;
        private int myType;
        /**
         * The getter is isCatchLockerFugitive and the setter is setCatchLockerFugitive; both work
         * on this field.
         */
        private boolean isCatchLockerFugitive;
        private boolean isUseGD;
        private int teamId;
        private int teamMaxPeople;
        private int sid;
        private int r_rate;
        private int t_radis;
        private int l_radis;
        /**
         * These six fields stay as raw strings; nothing in this class parses them into times or
         * numbers.
         */
        private String wiretapCooling;
        private String hideCooling;
        private String detectCooling;
        private String wiretapOver;
        private String hideOver;
        private String detectOver;
        private int violationsTime;
        private int saftyTime;
        /** 本队剩余的地雷数 */
        private int countMine;
        private int outLineTime;
        private int repair;
        private String terrainDiff;
        private String image;
        private String mapPen;
        private int status;
        /**
         * Getters hand back the same mutable Date objects they hold, so changing a returned Date
         * changes this bean.
         */
        private Date startTime;
        private Date endTime;
        /**
         * Stored as a long, while the other id-like fields here are ints.
         */
        private long lockTracker;
        private int tripId;
        private String oid;
        private String name;
        /**
         * Its getter and setter are named getcTime and setcTime, with a lowercase c.
         */
        private Date cTime;
        private String ibeacon;
        private int ibeaconType;
        /**
         * All four lists are null until set, and their getters return the held list itself, not a
         * copy.
         */
        private List<MinesBean> mines;
        private List<TrackerBean> tracker;
        private List<FugitivesBean> fugitives;
        private List<LockTrackerListBean> lockTrackerList;

        public int getId() {
            return id;
        }

        public int getMyType() {
            return myType;
        }

        public boolean isCatchLockerFugitive() {
            return isCatchLockerFugitive;
        }

        public boolean isUseGD() {
            return isUseGD;
        }

        public int getTeamId() {
            return teamId;
        }

        public int getTeamMaxPeople() {
            return teamMaxPeople;
        }

        public int getSid() {
            return sid;
        }

        public int getR_rate() {
            return r_rate;
        }

        public int getT_radis() {
            return t_radis;
        }

        public int getL_radis() {
            return l_radis;
        }

        public String getWiretapCooling() {
            return wiretapCooling;
        }

        public String getHideCooling() {
            return hideCooling;
        }

        public String getDetectCooling() {
            return detectCooling;
        }

        public String getWiretapOver() {
            return wiretapOver;
        }

        public String getHideOver() {
            return hideOver;
        }

        public String getDetectOver() {
            return detectOver;
        }

        public int getViolationsTime() {
            return violationsTime;
        }

        public int getCountMine() {
            return countMine;
        }

        public int getSaftyTime() {
            return saftyTime;
        }

        public int getOutLineTime() {
            return outLineTime;
        }

        public int getRepair() {
            return repair;
        }

        public String getTerrainDiff() {
            return terrainDiff;
        }

        public String getImage() {
            return image;
        }

        public String getMapPen() {
            return mapPen;
        }

        public int getStatus() {
            return status;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public long getLockTracker() {
            return lockTracker;
        }

        public int getTripId() {
            return tripId;
        }

        public String getOid() {
            return oid;
        }

        public String getName() {
            return name;
        }

        public Date getcTime() {
            return cTime;
        }

        public String getIbeacon() {
            return ibeacon;
        }

        public int getIbeaconType() {
            return ibeaconType;
        }

        public List<MinesBean> getMines() {
            return mines;
        }

        public List<TrackerBean> getTracker() {
            return tracker;
        }

        public List<FugitivesBean> getFugitives() {
            return fugitives;
        }

        public List<LockTrackerListBean> getLockTrackerList() {
            return lockTrackerList;
        }

        /**
         * Returns the same field as getLockTrackerList.
         */
        public List<LockTrackerListBean> getLockTrackerListBean() {
            return lockTrackerList;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMyType(int myType) {
            this.myType = myType;
        }

        public void setCatchLockerFugitive(boolean catchLockerFugitive) {
            isCatchLockerFugitive = catchLockerFugitive;
        }

        public void setUseGD(boolean useGD) {
            isUseGD = useGD;
        }

        public void setTeamId(int teamId) {
            this.teamId = teamId;
        }

        public void setTeamMaxPeople(int teamMaxPeople) {
            this.teamMaxPeople = teamMaxPeople;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }

        public void setR_rate(int r_rate) {
            this.r_rate = r_rate;
        }

        public void setT_radis(int t_radis) {
            this.t_radis = t_radis;
        }

        public void setL_radis(int l_radis) {
            this.l_radis = l_radis;
        }

        public void setWiretapCooling(String wiretapCooling) {
            this.wiretapCooling = wiretapCooling;
        }

        public void setHideCooling(String hideCooling) {
            this.hideCooling = hideCooling;
        }

        public void setDetectCooling(String detectCooling) {
            this.detectCooling = detectCooling;
        }

        public void setWiretapOver(String wiretapOver) {
            this.wiretapOver = wiretapOver;
        }

        public void setHideOver(String hideOver) {
            this.hideOver = hideOver;
        }

        public void setDetectOver(String detectOver) {
            this.detectOver = detectOver;
        }

        public void setViolationsTime(int violationsTime) {
            this.violationsTime = violationsTime;
        }

        public void setSaftyTime(int saftyTime) {
            this.saftyTime = saftyTime;
        }

        public void setOutLineTime(int outLineTime) {
            this.outLineTime = outLineTime;
        }

        public void setRepair(int repair) {
            this.repair = repair;
        }

        public void setTerrainDiff(String terrainDiff) {
            this.terrainDiff = terrainDiff;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setMapPen(String mapPen) {
            this.mapPen = mapPen;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

        public void setLockTracker(long lockTracker) {
            this.lockTracker = lockTracker;
        }

        public void setTripId(int tripId) {
            this.tripId = tripId;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setcTime(Date cTime) {
            this.cTime = cTime;
        }

        public void setIbeacon(String ibeacon) {
            this.ibeacon = ibeacon;
        }

        public void setIbeaconType(int ibeaconType) {
            this.ibeaconType = ibeaconType;
        }

        public void setMines(List<MinesBean> mines) {
            this.mines = mines;
        }

        public void setTracker(List<TrackerBean> tracker) {
            this.tracker = tracker;
        }

        public void setFugitives(List<FugitivesBean> fugitives) {
            this.fugitives = fugitives;
        }

        public void setLockTrackerList(List<LockTrackerListBean> lockTrackerList) {
            this.lockTrackerList = lockTrackerList;
        }

        /**
         * Writes the same field as setLockTrackerList, so a value set through either method can be
         * read through both getters.
         */
        public void setLockTrackerListBean(List<LockTrackerListBean> lockTrackerList) {
            this.lockTrackerList = lockTrackerList;
        }

        /**
         * A flat holder; its lockTracker and repair are separate values, not linked to the
         * DataBean fields of the same names.
         */
        public static class TrackerBean {

            private String oid;
            private String name;
            private int userId;
            private String image;
            private long lockTracker;
            private int repair;
            private int type;

            public String getOid() {
                return oid;
            }

            public String getName() {
                return name;
            }

            public int getUserId() {
                return userId;
            }

            public String getImage() {
                return image;
            }

            public long getLockTracker() {
                return lockTracker;
            }

            public int getRepair() {
                return repair;
            }

            public int getType() {
                return type;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setLockTracker(long lockTracker) {
                this.lockTracker = lockTracker;
            }

            public void setRepair(int repair) {
                this.repair = repair;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * Stores lat and lon as doubles, while FugitivesBean keeps catchLat and catchLon as
         * strings; this class does no conversion between them.
         */
        public static class MinesBean {
            private String equipId;
            private double lat;
            private double lon;
            private int status;
            /**
             * Kept as one raw string; nothing here splits or parses it.
             */
            private String touchers;
            private int userId;

            public String getEquipId() {
                return equipId;
            }

            public void setEquipId(String equipId) {
                this.equipId = equipId;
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

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getTouchers() {
                return touchers;
            }

            public void setTouchers(String touchers) {
                this.touchers = touchers;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }

        /**
         * A flat holder; hideCooling and hideOver are separate from the DataBean fields of the
         * same names and stay raw strings.
         */
        public static class FugitivesBean {

            private String oid;
            private String name;
            private int userId;
            private String image;
            private int countMines;
            private int countLocks;
            private String ibeacon;
            private int type;
            private int status;
            private String hideCooling;
            private String hideOver;
            /**
             * Coordinates are held as text, unlike the double lat and lon in MinesBean.
             */
            private String catchLon;
            private String catchLat;
            private String catchName;

            public String getOid() {
                return oid;
            }

            public String getName() {
                return name;
            }

            public int getUserId() {
                return userId;
            }

            public String getImage() {
                return image;
            }

            public int getCountMines() {
                return countMines;
            }

            public int getCountLocks() {
                return countLocks;
            }

            public String getIbeacon() {
                return ibeacon;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getHideCooling() {
                return hideCooling;
            }

            public String getHideOver() {
                return hideOver;
            }

            public String getCatchLon() {
                return catchLon;
            }

            public String getCatchLat() {
                return catchLat;
            }

            public String getCatchName() {
                return catchName;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setCountMines(int countMines) {
                this.countMines = countMines;
            }

            public void setCountLocks(int countLocks) {
                this.countLocks = countLocks;
            }

            public void setIbeacon(String ibeacon) {
                this.ibeacon = ibeacon;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setHideCooling(String hideCooling) {
                this.hideCooling = hideCooling;
            }

            public void setHideOver(String hideOver) {
                this.hideOver = hideOver;
            }

            public void setCatchLon(String catchLon) {
                this.catchLon = catchLon;
            }

            public void setCatchLat(String catchLat) {
                this.catchLat = catchLat;
            }

            public void setCatchName(String catchName) {
                this.catchName = catchName;
            }
        }

        /**
         * Uses the field name userid, in lower case, unlike the userId fields of the other nested
         * beans.
         */
        public static class LockTrackerListBean {

            private int userid;
            private String username;
            private String avatar;

            public int getUserid() {
                return userid;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
