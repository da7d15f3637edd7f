/*
 * Holds one spot point as Gson reads it from JSON, with a nested trip model and, inside that, the
 * trip's artist record. Under Gson's default reflective mapping, the private fields are filled
 * directly by the key in each @SerializedName, so the getters and setters serve the app's own code
 * and play no part in that mapping. Keys absent from the JSON leave fields null, and fields typed
 * Object keep whatever Gson's generic parse produced. The five-argument constructor lets the app
 * build a point by hand, while the nested classes declare no constructor and get Java's default
 * one.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import com.amap.api.maps.model.Marker;
import com.google.gson.annotations.SerializedName;

/**
 * No no-arg constructor is declared, so Gson by default allocates instances without running any
 * constructor; every field, id and seq included, then starts null unless its key is present in the
 * JSON.
 */
public class SpotPointBean {

    /**
     * Boxed types throughout let a missing or JSON-null key stay null rather than becoming false
     * or 0; code that unboxes, e.g. if (getAnchorCenter()), throws NullPointerException on such a
     * point.
     */
    @SerializedName("anchorCenter")
    private Boolean anchorCenter;
    /**
     * Object-typed fields accept any JSON shape: Gson turns an object into a map, an array into a
     * list, a string into String and any number into Double, so a value of 7 reads back as 7.0.
     */
    @SerializedName("bgImg")
    private Object bgImg;
    @SerializedName("coverImg")
    private Object coverImg;
    @SerializedName("createBy")
    private String createBy;
    /**
     * Dates stay as the raw JSON text; nothing in this class parses them, so comparing or
     * formatting them needs the caller to parse first.
     */
    @SerializedName("createDate")
    private String createDate;
    @SerializedName("description")
    private Object description;
    @SerializedName("finishDesc")
    private Object finishDesc;
    @SerializedName("gps")
    private Boolean gps;
    @SerializedName("hasClue")
    private Boolean hasClue;
    /**
     * A fractional JSON number such as 3.5 cannot be read into this Integer and makes the whole
     * parse fail, while 3.0 is accepted as 3.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * The key is laititude, the same spelling as the field, getter and setter; JSON must carry
     * exactly that key or this stays null, and the nested trip model reads latitude instead.
     */
    @SerializedName("laititude")
    private Double laititude;
    @SerializedName("lastLocationTask")
    private Object lastLocationTask;
    @SerializedName("limitTakeType")
    private Object limitTakeType;
    @SerializedName("locationDesc")
    private String locationDesc;
    /**
     * Same rule as laititude: only the exact key longtitude fills this field, independent of the
     * trip model's longitude.
     */
    @SerializedName("longtitude")
    private Double longtitude;
    /**
     * Holds a Marker from the AMap maps library; the setter stores the reference it is given, so
     * the point and the map code share one marker object.
     */
    @SerializedName("marker")
    private Marker marker;
    @SerializedName("myLocation")
    private Object myLocation;
    @SerializedName("myLocationMarker")
    private Object myLocationMarker;
    @SerializedName("myTrip")
    private Object myTrip;
    /**
     * Parsed from the nested myTripModel object; MyTripModelDTO is a static nested class, so Gson
     * can create it without an enclosing SpotPointBean instance.
     */
    @SerializedName("myTripModel")
    private MyTripModelDTO myTripModel;
    @SerializedName("preCondition")
    private Object preCondition;
    @SerializedName("safetyZone")
    private Integer safetyZone;
    @SerializedName("seq")
    private Integer seq;
    /**
     * Gson skips static and transient fields, so adding either modifier to any of these fields
     * would drop it from both reading and writing JSON.
     */
    @SerializedName("size")
    private Integer size;
    @SerializedName("title")
    private String title;
    @SerializedName("traceStartTime")
    private Object traceStartTime;
    @SerializedName("type")
    private String type;
    @SerializedName("unbind")
    private Boolean unbind;
    @SerializedName("updateBy")
    private Object updateBy;
    @SerializedName("updateDate")
    private String updateDate;
    /**
     * vLatitude and vLongitude form a pair separate from laititude and longtitude; each pair is
     * read from its own keys and nothing here keeps them in step.
     */
    @SerializedName("vLatitude")
    private Double vLatitude;
    @SerializedName("vLongitude")
    private Double vLongitude;
    /**
     * Serialized names must stay unique within a class; Gson rejects a class in which two fields
     * claim the same key, so a new field needs a fresh name.
     */
    @SerializedName("workRange")
    private String workRange;

    /**
     * Sets only id, seq, title and the laititude/longtitude pair; every other field stays null
     * until a setter runs, e.g. new SpotPointBean(5, 2, t, 10.0, 20.0) has a null type, gps and
     * marker.
     */
    public SpotPointBean(Integer id, Integer seq, String title, Double lati, Double longi) {
        this.id = id;
        this.seq = seq;
        this.title = title;
        this.laititude = lati;
        this.longtitude = longi;
    }

    /**
     * Returns the boxed value, null when the key was absent;
     * Boolean.TRUE.equals(getAnchorCenter()) treats that case as false without risking unboxing.
     */
    public Boolean getAnchorCenter() {
        return anchorCenter;
    }

    public void setAnchorCenter(Boolean anchorCenter) {
        this.anchorCenter = anchorCenter;
    }

    public Object getBgImg() {
        return bgImg;
    }

    public void setBgImg(Object bgImg) {
        this.bgImg = bgImg;
    }

    public Object getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(Object coverImg) {
        this.coverImg = coverImg;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public Object getFinishDesc() {
        return finishDesc;
    }

    public void setFinishDesc(Object finishDesc) {
        this.finishDesc = finishDesc;
    }

    /**
     * Null when gps was not in the JSON or the point was built by the constructor, so unboxing it
     * directly can throw.
     */
    public Boolean getGps() {
        return gps;
    }

    public void setGps(Boolean gps) {
        this.gps = gps;
    }

    public Boolean getHasClue() {
        return hasClue;
    }

    public void setHasClue(Boolean hasClue) {
        this.hasClue = hasClue;
    }

    /**
     * Compare ids with equals, not ==: Integer caching makes == hold only for small values, so two
     * 100s compare equal but two 1000s may not.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Unboxing a null here, e.g. passing it where a double is expected, throws
     * NullPointerException; hand-built points return exactly what was passed to the constructor,
     * null included.
     */
    public Double getLaititude() {
        return laititude;
    }

    public void setLaititude(Double laititude) {
        this.laititude = laititude;
    }

    public Object getLastLocationTask() {
        return lastLocationTask;
    }

    public void setLastLocationTask(Object lastLocationTask) {
        this.lastLocationTask = lastLocationTask;
    }

    public Object getLimitTakeType() {
        return limitTakeType;
    }

    public void setLimitTakeType(Object limitTakeType) {
        this.limitTakeType = limitTakeType;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }

    /**
     * Returns the reference last stored by setMarker, or null if none was set; JSON points carry
     * one only when the marker key was present.
     */
    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Object getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(Object myLocation) {
        this.myLocation = myLocation;
    }

    public Object getMyLocationMarker() {
        return myLocationMarker;
    }

    public void setMyLocationMarker(Object myLocationMarker) {
        this.myLocationMarker = myLocationMarker;
    }

    public Object getMyTrip() {
        return myTrip;
    }

    public void setMyTrip(Object myTrip) {
        this.myTrip = myTrip;
    }

    public MyTripModelDTO getMyTripModel() {
        return myTripModel;
    }

    public void setMyTripModel(MyTripModelDTO myTripModel) {
        this.myTripModel = myTripModel;
    }

    public Object getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(Object preCondition) {
        this.preCondition = preCondition;
    }

    public Integer getSafetyZone() {
        return safetyZone;
    }

    public void setSafetyZone(Integer safetyZone) {
        this.safetyZone = safetyZone;
    }

    /**
     * Null when seq was absent, so sorting by unboxing it throws; check for null before comparing
     * values.
     */
    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTraceStartTime() {
        return traceStartTime;
    }

    public void setTraceStartTime(Object traceStartTime) {
        this.traceStartTime = traceStartTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getUnbind() {
        return unbind;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }

    public Object getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(Object updateBy) {
        this.updateBy = updateBy;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * The getter capitalises the v, but the key stays vLatitude because the annotation, not the
     * method name, decides the mapping.
     */
    public Double getVLatitude() {
        return vLatitude;
    }

    public void setVLatitude(Double vLatitude) {
        this.vLatitude = vLatitude;
    }

    public Double getVLongitude() {
        return vLongitude;
    }

    public void setVLongitude(Double vLongitude) {
        this.vLongitude = vLongitude;
    }

    public String getWorkRange() {
        return workRange;
    }

    public void setWorkRange(String workRange) {
        this.workRange = workRange;
    }

    /**
     * No constructor is declared, so Java supplies a public no-arg one that Gson uses; fields
     * whose keys are missing stay null.
     */
    public static class MyTripModelDTO {
        @SerializedName("area")
        private String area;
        @SerializedName("category")
        private Object category;
        @SerializedName("coverAudio")
        private Object coverAudio;
        /**
         * Separate from the outer point's coverImg; each class reads its own key at its own
         * nesting level, so the two values can differ.
         */
        @SerializedName("coverImg")
        private Object coverImg;
        @SerializedName("coverSkip")
        private Boolean coverSkip;
        @SerializedName("coverType")
        private Integer coverType;
        @SerializedName("coverVideo")
        private Object coverVideo;
        @SerializedName("createBy")
        private String createBy;
        @SerializedName("createDate")
        private String createDate;
        @SerializedName("description")
        private Object description;
        /**
         * Typed Object, so a numeric value arrives as a Double, e.g. 90 reads as 90.0, and needs
         * intValue() or longValue() before integer use.
         */
        @SerializedName("eTime")
        private Object eTime;
        @SerializedName("id")
        private Integer id;
        /**
         * These keys are spelled latitude and longitude, unlike the outer class's laititude and
         * longtitude, and the two pairs are read independently.
         */
        @SerializedName("latitude")
        private Double latitude;
        @SerializedName("longitude")
        private Double longitude;
        @SerializedName("mapImage")
        private Object mapImage;
        @SerializedName("mapStyle")
        private Object mapStyle;
        /**
         * Parsed from the trip's myArtist object into the static MyArtistDTO, two levels below the
         * point.
         */
        @SerializedName("myArtist")
        private MyArtistDTO myArtist;
        @SerializedName("myTripType")
        private Object myTripType;
        @SerializedName("notice")
        private Object notice;
        @SerializedName("parentid")
        private Object parentid;
        @SerializedName("planFlag")
        private Boolean planFlag;
        /**
         * Must hold a whole number in the JSON; a fractional value fails the parse, as with the
         * other Integer fields.
         */
        @SerializedName("platform")
        private Integer platform;
        @SerializedName("price")
        private Object price;
        @SerializedName("reason")
        private Object reason;
        /**
         * The JSON key uses underscores while the field uses camel case; only the annotation ties
         * them, so renaming the field is harmless but changing the string stops this value from
         * being read.
         */
        @SerializedName("share_to_eaccount")
        private Object shareToEaccount;
        @SerializedName("startLocation")
        private Object startLocation;
        /**
         * Gson reads a JSON number or boolean into a String field as its text, so a status sent as
         * 2 arrives as "2".
         */
        @SerializedName("status")
        private String status;
        @SerializedName("timeConsume")
        private Object timeConsume;
        @SerializedName("title")
        private String title;
        @SerializedName("toCheck")
        private Object toCheck;
        @SerializedName("toWeb")
        private Object toWeb;
        /**
         * Gson reads a quoted "true" into this Boolean as true and any other quoted text as false,
         * while a JSON number here fails the parse.
         */
        @SerializedName("tradableFlag")
        private Boolean tradableFlag;
        @SerializedName("type")
        private String type;
        @SerializedName("updateBy")
        private String updateBy;
        @SerializedName("updateDate")
        private String updateDate;
        @SerializedName("warStar")
        private Object warStar;

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public Object getCategory() {
            return category;
        }

        public void setCategory(Object category) {
            this.category = category;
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

        public Boolean getCoverSkip() {
            return coverSkip;
        }

        public void setCoverSkip(Boolean coverSkip) {
            this.coverSkip = coverSkip;
        }

        public Integer getCoverType() {
            return coverType;
        }

        public void setCoverType(Integer coverType) {
            this.coverType = coverType;
        }

        public Object getCoverVideo() {
            return coverVideo;
        }

        public void setCoverVideo(Object coverVideo) {
            this.coverVideo = coverVideo;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        /**
         * The getter name capitalises the e, and the key eTime still comes from the annotation on
         * the field.
         */
        public Object getETime() {
            return eTime;
        }

        public void setETime(Object eTime) {
            this.eTime = eTime;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Object getMapImage() {
            return mapImage;
        }

        public void setMapImage(Object mapImage) {
            this.mapImage = mapImage;
        }

        public Object getMapStyle() {
            return mapStyle;
        }

        public void setMapStyle(Object mapStyle) {
            this.mapStyle = mapStyle;
        }

        public MyArtistDTO getMyArtist() {
            return myArtist;
        }

        public void setMyArtist(MyArtistDTO myArtist) {
            this.myArtist = myArtist;
        }

        public Object getMyTripType() {
            return myTripType;
        }

        public void setMyTripType(Object myTripType) {
            this.myTripType = myTripType;
        }

        public Object getNotice() {
            return notice;
        }

        public void setNotice(Object notice) {
            this.notice = notice;
        }

        public Object getParentid() {
            return parentid;
        }

        public void setParentid(Object parentid) {
            this.parentid = parentid;
        }

        public Boolean getPlanFlag() {
            return planFlag;
        }

        public void setPlanFlag(Boolean planFlag) {
            this.planFlag = planFlag;
        }

        public Integer getPlatform() {
            return platform;
        }

        public void setPlatform(Integer platform) {
            this.platform = platform;
        }

        public Object getPrice() {
            return price;
        }

        public void setPrice(Object price) {
            this.price = price;
        }

        public Object getReason() {
            return reason;
        }

        public void setReason(Object reason) {
            this.reason = reason;
        }

        public Object getShareToEaccount() {
            return shareToEaccount;
        }

        public void setShareToEaccount(Object shareToEaccount) {
            this.shareToEaccount = shareToEaccount;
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

        public Object getTimeConsume() {
            return timeConsume;
        }

        public void setTimeConsume(Object timeConsume) {
            this.timeConsume = timeConsume;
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

        public Object getToWeb() {
            return toWeb;
        }

        public void setToWeb(Object toWeb) {
            this.toWeb = toWeb;
        }

        public Boolean getTradableFlag() {
            return tradableFlag;
        }

        public void setTradableFlag(Boolean tradableFlag) {
            this.tradableFlag = tradableFlag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public Object getWarStar() {
            return warStar;
        }

        public void setWarStar(Object warStar) {
            this.warStar = warStar;
        }

        /**
         * Static and without a declared constructor, like its parent, so Gson builds it through
         * the implicit no-arg constructor.
         */
        public static class MyArtistDTO {
            @SerializedName("acfeTipShowFlag")
            private Boolean acfeTipShowFlag;
            @SerializedName("activated")
            private Boolean activated;
            @SerializedName("avatar")
            private String avatar;
            @SerializedName("company")
            private Object company;
            @SerializedName("email")
            private Object email;
            @SerializedName("firstName")
            private String firstName;
            @SerializedName("gender")
            private Object gender;
            @SerializedName("id")
            private Integer id;
            @SerializedName("idCard")
            private Object idCard;
            @SerializedName("langKey")
            private String langKey;
            @SerializedName("lastName")
            private Object lastName;
            @SerializedName("login")
            private String login;
            @SerializedName("mobileTipShowFlag")
            private Boolean mobileTipShowFlag;
            @SerializedName("nickName")
            private Object nickName;
            @SerializedName("pcTipShowFlag")
            private Boolean pcTipShowFlag;
            /**
             * A String, so a value sent as a JSON number still reads in as its digit text, e.g.
             * 12345 becomes "12345".
             */
            @SerializedName("phone")
            private String phone;
            @SerializedName("rabbitLeaderFlag")
            private Boolean rabbitLeaderFlag;
            @SerializedName("realName")
            private Object realName;
            @SerializedName("resetDate")
            private Object resetDate;
            @SerializedName("resetKey")
            private Object resetKey;
            @SerializedName("singName")
            private Object singName;
            @SerializedName("source")
            private Object source;
            /**
             * Null when teamId is missing; unboxing it, e.g. in an int comparison, then throws
             * NullPointerException.
             */
            @SerializedName("teamId")
            private Integer teamId;

            public Boolean getAcfeTipShowFlag() {
                return acfeTipShowFlag;
            }

            public void setAcfeTipShowFlag(Boolean acfeTipShowFlag) {
                this.acfeTipShowFlag = acfeTipShowFlag;
            }

            public Boolean getActivated() {
                return activated;
            }

            public void setActivated(Boolean activated) {
                this.activated = activated;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public Object getCompany() {
                return company;
            }

            public void setCompany(Object company) {
                this.company = company;
            }

            public Object getEmail() {
                return email;
            }

            public void setEmail(Object email) {
                this.email = email;
            }

            public String getFirstName() {
                return firstName;
            }

            public void setFirstName(String firstName) {
                this.firstName = firstName;
            }

            public Object getGender() {
                return gender;
            }

            public void setGender(Object gender) {
                this.gender = gender;
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public Object getIdCard() {
                return idCard;
            }

            public void setIdCard(Object idCard) {
                this.idCard = idCard;
            }

            public String getLangKey() {
                return langKey;
            }

            public void setLangKey(String langKey) {
                this.langKey = langKey;
            }

            public Object getLastName() {
                return lastName;
            }

            public void setLastName(Object lastName) {
                this.lastName = lastName;
            }

            public String getLogin() {
                return login;
            }

            public void setLogin(String login) {
                this.login = login;
            }

            public Boolean getMobileTipShowFlag() {
                return mobileTipShowFlag;
            }

            public void setMobileTipShowFlag(Boolean mobileTipShowFlag) {
                this.mobileTipShowFlag = mobileTipShowFlag;
            }

            public Object getNickName() {
                return nickName;
            }

            public void setNickName(Object nickName) {
                this.nickName = nickName;
            }

            public Boolean getPcTipShowFlag() {
                return pcTipShowFlag;
            }

            public void setPcTipShowFlag(Boolean pcTipShowFlag) {
                this.pcTipShowFlag = pcTipShowFlag;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public Boolean getRabbitLeaderFlag() {
                return rabbitLeaderFlag;
            }

            public void setRabbitLeaderFlag(Boolean rabbitLeaderFlag) {
                this.rabbitLeaderFlag = rabbitLeaderFlag;
            }

            public Object getRealName() {
                return realName;
            }

            public void setRealName(Object realName) {
                this.realName = realName;
            }

            public Object getResetDate() {
                return resetDate;
            }

            public void setResetDate(Object resetDate) {
                this.resetDate = resetDate;
            }

            public Object getResetKey() {
                return resetKey;
            }

            public void setResetKey(Object resetKey) {
                this.resetKey = resetKey;
            }

            public Object getSingName() {
                return singName;
            }

            public void setSingName(Object singName) {
                this.singName = singName;
            }

            public Object getSource() {
                return source;
            }

            public void setSource(Object source) {
                this.source = source;
            }

            /**
             * Returns the boxed value as stored; comparing two team ids with == has the same
             * small-value caching limit as getId in the outer class.
             */
            public Integer getTeamId() {
                return teamId;
            }

            public void setTeamId(Integer teamId) {
                this.teamId = teamId;
            }
        }
    }
}
