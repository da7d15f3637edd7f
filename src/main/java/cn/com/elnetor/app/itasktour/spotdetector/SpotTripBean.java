/*
 * Holds one trip record decoded from JSON by Gson, plus a nested map-display settings object
 * reached through getConfig. Gson fills the private fields directly by reflection, matching each
 * JSON key to the field carrying the same @SerializedName, so the getters and setters play no part
 * in decoding. A key missing from the JSON leaves its field at the Java default: null for
 * references, 0 for int and false for boolean. Values whose JSON shape varies are typed Object and
 * keep whatever generic form Gson builds for them, so callers must inspect and cast them.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Relies on the implicit no-argument constructor for creation, so adding a constructor with
 * parameters without also keeping a no-argument one changes how Gson has to build instances.
 */
public class SpotTripBean {

    @SerializedName("appSource")
    private String appSource;
    /**
     * As an Object, with Gson's default settings this becomes a Map for a JSON object, a List for
     * an array, a Double for a number, a String, a Boolean, or null, depending on what the payload
     * carries.
     */
    @SerializedName("area")
    private Object area;
    @SerializedName("canEdit")
    private boolean canEdit;
    @SerializedName("canIntoBase")
    private boolean canIntoBase;
    @SerializedName("canShow")
    private boolean canShow;
    /**
     * Decoded recursively into the nested Config type, and stays null when the payload has no
     * config key or sets it to JSON null.
     */
    @SerializedName("config")
    private Config config;
    @SerializedName("coverAudio")
    private Object coverAudio;
    @SerializedName("coverImg")
    private Object coverImg;
    @SerializedName("coverSkip")
    private Object coverSkip;
    @SerializedName("coverType")
    private Object coverType;
    @SerializedName("createBy")
    private Object createBy;
    @SerializedName("createDate")
    private Object createDate;
    @SerializedName("description")
    private Object description;
    @SerializedName("eTime")
    private Object eTime;
    @SerializedName("hasLocationTasks")
    private Object hasLocationTasks;
    /**
     * Being a primitive, a JSON null here leaves the field at 0 rather than failing, so 0 cannot
     * be told apart from an absent id; a fractional value such as 12.5 makes parsing fail.
     */
    @SerializedName("id")
    private int id;
    /**
     * With default Gson settings a JSON number arrives here as a Double, so a latitude of 30 is
     * read back as 30.0 and must be cast from Object before use.
     */
    @SerializedName("latitude")
    private Object latitude;
    @SerializedName("longitude")
    private Object longitude;
    @SerializedName("mapImage")
    private String mapImage;
    @SerializedName("mapPen")
    private Object mapPen;
    @SerializedName("mapStyle")
    private int mapStyle;
    @SerializedName("myArtistId")
    private int myArtistId;
    @SerializedName("myArtistName")
    private String myArtistName;
    @SerializedName("myTripTypeId")
    private Object myTripTypeId;
    @SerializedName("parentid")
    private Object parentid;
    @SerializedName("planFlag")
    private boolean planFlag;
    @SerializedName("platform")
    private int platform;
    @SerializedName("reason")
    private Object reason;
    @SerializedName("startLocation")
    private Object startLocation;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("toCheck")
    private Object toCheck;
    @SerializedName("totalScore")
    private int totalScore;
    @SerializedName("tradableFlag")
    private boolean tradableFlag;
    @SerializedName("type")
    private Object type;
    @SerializedName("updateBy")
    private Object updateBy;
    /**
     * Unlike the Object-typed createDate, this is decoded as a Date, so its JSON text must match
     * the date format of the Gson instance doing the parsing, otherwise decoding the whole record
     * throws.
     */
    @SerializedName("updateDate")
    private Date updateDate;
    /**
     * The key uses underscores and the field copies it exactly, so the accessors below keep that
     * spelling too.
     */
    @SerializedName("share_to_eaccount")
    private String share_to_eaccount;

    /**
     * Returns null when the key was absent from the payload.
     */
    public String getShare_to_eaccount() {
        return share_to_eaccount;
    }

    public void setShare_to_eaccount(String share_to_eaccount) {
        this.share_to_eaccount = share_to_eaccount;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    /**
     * Callers receive the raw decoded value; an instanceof check is needed before casting, since
     * the same key may yield a Map in one payload and a String or null in another.
     */
    public Object getArea() {
        return area;
    }

    public void setArea(Object area) {
        this.area = area;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanIntoBase() {
        return canIntoBase;
    }

    public void setCanIntoBase(boolean canIntoBase) {
        this.canIntoBase = canIntoBase;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    /**
     * Returns the nested settings object, or null when none was decoded, so callers reading
     * display flags must guard against null before calling its accessors.
     */
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Object getCoverAudio() {
        return coverAudio;
    }

    public void setCoverAudio(Object coverAudio) {
        this.coverAudio = coverAudio;
    }

    public Object getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(Object coverImg) {
        this.coverImg = coverImg;
    }

    public Object getCoverSkip() {
        return coverSkip;
    }

    public void setCoverSkip(Object coverSkip) {
        this.coverSkip = coverSkip;
    }

    public Object getCoverType() {
        return coverType;
    }

    public void setCoverType(Object coverType) {
        this.coverType = coverType;
    }

    public Object getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Object createBy) {
        this.createBy = createBy;
    }

    public Object getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Object createDate) {
        this.createDate = createDate;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    /**
     * The accessor pair uses an upper-case E after get and set, while the field and JSON key both
     * begin with a lower-case e.
     */
    public Object getETime() {
        return eTime;
    }

    public void setETime(Object eTime) {
        this.eTime = eTime;
    }

    public Object getHasLocationTasks() {
        return hasLocationTasks;
    }

    public void setHasLocationTasks(Object hasLocationTasks) {
        this.hasLocationTasks = hasLocationTasks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored value without converting it, so a numeric latitude comes back as whatever
     * Number type Gson produced, typically Double, and must be cast before use.
     */
    public Object getLatitude() {
        return latitude;
    }

    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    public Object getLongitude() {
        return longitude;
    }

    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    public Object getMapPen() {
        return mapPen;
    }

    public void setMapPen(Object mapPen) {
        this.mapPen = mapPen;
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public void setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
    }

    public int getMyArtistId() {
        return myArtistId;
    }

    public void setMyArtistId(int myArtistId) {
        this.myArtistId = myArtistId;
    }

    public String getMyArtistName() {
        return myArtistName;
    }

    public void setMyArtistName(String myArtistName) {
        this.myArtistName = myArtistName;
    }

    public Object getMyTripTypeId() {
        return myTripTypeId;
    }

    public void setMyTripTypeId(Object myTripTypeId) {
        this.myTripTypeId = myTripTypeId;
    }

    public Object getParentid() {
        return parentid;
    }

    public void setParentid(Object parentid) {
        this.parentid = parentid;
    }

    public boolean isPlanFlag() {
        return planFlag;
    }

    public void setPlanFlag(boolean planFlag) {
        this.planFlag = planFlag;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public Object getReason() {
        return reason;
    }

    public void setReason(Object reason) {
        this.reason = reason;
    }

    public Object getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Object startLocation) {
        this.startLocation = startLocation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getToCheck() {
        return toCheck;
    }

    public void setToCheck(Object toCheck) {
        this.toCheck = toCheck;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isTradableFlag() {
        return tradableFlag;
    }

    public void setTradableFlag(boolean tradableFlag) {
        this.tradableFlag = tradableFlag;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(Object updateBy) {
        this.updateBy = updateBy;
    }

    /**
     * Returns the stored Date instance itself, so a caller that mutates the returned object
     * changes this bean's value as well.
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's Date are
     * visible through getUpdateDate.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Declared static so Gson can create it without an enclosing SpotTripBean instance; it is
     * filled from the JSON object under the config key and shares no state with the outer record.
     */
    public static class Config {

        /**
         * Read from the id key of the nested config object, separate from the outer record's id
         * even though both keys are spelled the same.
         */
        @SerializedName("id")
        private int id;
        /**
         * A JSON null or a missing key leaves this at 0, so a reader cannot tell from this value
         * alone whether a zoom was actually supplied.
         */
        @SerializedName("largestZoom")
        private int largestZoom;
        /**
         * Each boolean flag in this object defaults to false when its key is missing, so an absent
         * flag reads exactly like one explicitly set to false.
         */
        @SerializedName("permitNav")
        private boolean permitNav;
        @SerializedName("showDirection")
        private boolean showDirection;
        @SerializedName("showDistance")
        private boolean showDistance;
        @SerializedName("showMe")
        private boolean showMe;
        @SerializedName("showPoi")
        private boolean showPoi;
        /**
         * The only reference-typed setting here, so it alone can be null; callers comparing it
         * should guard against null first.
         */
        @SerializedName("showRegion")
        private String showRegion;
        @SerializedName("stopLarge")
        private boolean stopLarge;
        @SerializedName("textOverLayer")
        private boolean textOverLayer;
        /**
         * Like the other int fields, a fractional JSON value such as 3.5 fails parsing, while a
         * missing key silently yields 0.
         */
        @SerializedName("tripModelId")
        private int tripModelId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLargestZoom() {
            return largestZoom;
        }

        public void setLargestZoom(int largestZoom) {
            this.largestZoom = largestZoom;
        }

        public boolean isPermitNav() {
            return permitNav;
        }

        public void setPermitNav(boolean permitNav) {
            this.permitNav = permitNav;
        }

        public boolean isShowDirection() {
            return showDirection;
        }

        public void setShowDirection(boolean showDirection) {
            this.showDirection = showDirection;
        }

        public boolean isShowDistance() {
            return showDistance;
        }

        public void setShowDistance(boolean showDistance) {
            this.showDistance = showDistance;
        }

        public boolean isShowMe() {
            return showMe;
        }

        public void setShowMe(boolean showMe) {
            this.showMe = showMe;
        }

        public boolean isShowPoi() {
            return showPoi;
        }

        public void setShowPoi(boolean showPoi) {
            this.showPoi = showPoi;
        }

        /**
         * Returns null when the payload omitted the showRegion key or gave it as JSON null.
         */
        public String getShowRegion() {
            return showRegion;
        }

        public void setShowRegion(String showRegion) {
            this.showRegion = showRegion;
        }

        public boolean isStopLarge() {
            return stopLarge;
        }

        public void setStopLarge(boolean stopLarge) {
            this.stopLarge = stopLarge;
        }

        public boolean isTextOverLayer() {
            return textOverLayer;
        }

        public void setTextOverLayer(boolean textOverLayer) {
            this.textOverLayer = textOverLayer;
        }

        public int getTripModelId() {
            return tripModelId;
        }

        /**
         * Plain setter with no range check, so any int, including 0 or a negative number, is
         * stored unchanged.
         */
        public void setTripModelId(int tripModelId) {
            this.tripModelId = tripModelId;
        }
    }
}
