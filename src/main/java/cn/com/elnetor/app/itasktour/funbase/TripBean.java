/*
 * Holds one trip as a mutable record that Android components pass to each other as a Parcelable.
 * It carries the trip's details, its location task list, its teams and its display and skin
 * settings. A few methods derive state from these fields: getLocalTripStatus turns the finish
 * flag, tripStatus and startTime into a 0/1/2 code, and isTeamBuiling and isTimeRace test the
 * attribute string. updateLocationStatus and commonTripGetCurrentLocationTask walk locationTasks
 * and mutate the task statuses or the finish flag. writeToParcel and the Parcel constructor must
 * read and write every field in exactly the same order.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances are plain mutable state with no synchronization, so a bean shared across threads must
 * be guarded by its callers.
 */
public class TripBean implements Parcelable {
    /**
     * Of these status values, getLocalTripStatus consults IN_PROGRESS, SIGN_UP_NOW, SIGN_UP_OVER
     * and FINISH against the tripStatus field, not against status.
     */
    public static final String TRIP_STATUS_SIGN_UP_OVER = "SIGN_UP_OVER";
    public static final String TRIP_STATUS_SIGN_UP_NOW = "SIGN_UP_NOW";
    public static final String TRIP_STATUS_IN_PROGRESS = "IN_PROGRESS";
    public static final String TRIP_STATUS_FINISH = "FINISH";
    public static final String TRIP_STATUS_EDIT = "EDIT";
    public static final String TRIP_LOCAL_TYPE_MY = "MY_JOINED";
    /**
     * Boxed Integer constants, matching the nullable Integer type of the platform field.
     */
    public static final Integer PLATFORM_PROF = 0;//唯美
    public static final Integer PLATFORM_BASIC = 1; // 标准
    public static final Integer PLATFORM_TRES = 3; // 旅史
    public static final Integer PLATFORM_TRACE = 4; // 追踪

    public static final String TRIP_STATUS_PREPUBLISH = "PREPUBLISH";//发布之前
    public static final String TRIP_STATUS_PUBLISH = "PUBLISH";//已发布（招募阶段）

    /**
     * The TRIP_TYPE_* values are compared against the attribute field, not the type field:
     * isTeamBuiling and isTimeRace use exact case, and commonTripGetCurrentLocationTask ignores
     * case for COMMON.
     */
    public static final String TRIP_TYPE_PUBLIC = "PUBLIC";
    public static final String TRIP_TYPE_OTA = "OTA";
    // 追踪
    public static final String TRIP_TYPE_TRACE = "TRACE";
    // 普通
    public static final String TRIP_TYPE_USUAL = "COMMON";

    public static final String TRIP_TYPE_TIMERACE = "TIMERACE";// 内部竞速

    public static final String TRIP_TYPE_OUTTIMERACE = "OUTTIMERACE"; // 外部竞速
    public static final String TRIP_TYPE_OUTER = "OUTWARD"; // 外拓

    public static final String ZOMBIE = "zombie";
    public static final String RESCUE = "rescue";

    /**
     * Nullable; it alone decides equals and hashCode, and it is parcelled behind a presence byte
     * so null survives the round trip.
     */
    private Long id; // 行程的ID
    private Date startTime;
    private Date endTime;
    private int eTime;
    private String title;
    private String description;
    private Date createDate;
    /**
     * Read by getLocalTripStatus, where true wins over every tripStatus, and by
     * updateLocationStatus, which does nothing once it is true. commonTripGetCurrentLocationTask
     * can set it as a side effect.
     */
    private boolean finish;//true 完成
    private boolean showHelp;
    private boolean singleTask;
    private boolean isHasMegaTask;
    private boolean isHasPlaneTask;
    private boolean isHasSpatialTask;
    private boolean enableStart;
    private boolean limitTeampeople;

    private String coverImg;
    private String type;
    private String status;
    private String startLocation;
    private String artistAvatar;//发布者头像
    private String artistFirstName;//发布者名称
    private int countJoins;
    private int teamMaxpeople; //团队最大人数
    private int maxPeople;
    private double laititude;
    private double longtitude;

    /**
     * Walked in list order by findLocationById, commonTripGetCurrentLocationTask and
     * updateLocationStatus; the order decides which task counts as current.
     */
    private List<LocationTaskBean> locationTasks;
    /**
     * Stays null until set or until addTeams first needs it, so readers must handle null.
     */
    private List<TeamInfoBean> hasTeams;

    // 保存在本地的行程类型
    private String localType;

    /**
     * Local storage key; nullable, parcelled behind a presence byte, and not part of equality.
     */
    private Long localKey;

    private TeamInfoBean myTeam; // 我的队伍
    /**
     * Distinct from status: only tripStatus feeds getLocalTripStatus.
     */
    private String tripStatus; // 行程的状态

    private long workRange;// 工作范围
    /**
     * Exposed through getTripConfigBean and setTripConfigBean rather than through a getter named
     * after the field.
     */
    private Config config;
    private CoverConfig coverConfig;
    private long myArtistId;
    /**
     * Holds one of the TRIP_TYPE_* strings and drives the type checks; a null attribute makes
     * isTeamBuiling and isTimeRace return false.
     */
    private String attribute; // 这个tripbean是哪一种类型的行程
    /**
     * Parcelled inline behind a presence byte instead of through writeParcelable, so its write and
     * read order is fixed by TripBean.
     */
    private TripProgress progress;
    private long myTripModelId;
    private long myTeamId; // 我的队伍ID

    private long index;

    private String share_to_eaccount;

    private int syncUpload;
    private int visibleFlag;

    private String helpPhone;
    private String arMegaScanInfo; // 本次行程ar巨幕扫描配置
    private boolean canIntoBase; // 是否可以进入底部团队基地

    private boolean leaderOnlyFlag; // 是否队长可见

    private String mapImage;
    /**
     * Both are nullable Integers, and each is parcelled as a presence byte followed by an int only
     * when present.
     */
    private Integer mapStyle;
    private Integer platform;
    private int startType;
    private String startCode;
    private boolean miniProgramFlag;

    /**
     * Its getter falls back to startTime while this is null.
     */
    private Date lastPlayDate; // 用户上一次进入行程的最后一个时间

    private int skinId; // 肤色ID
    private String skinResourceUrl; // 肤色资源包路径
    private String skinUpdateTime; // 肤色更新时间
    private int skindefaultMapStyle; // 肤色地图样式
    private String skindefaultMapicon; // 肤色地图图标

    private int cachefile; //是否缓存行程
    private String appSource;
    private int teamset;

    private int traceType;  // 是否是都市徒步，还是市民游线
    private String tracePlayModelType; // 活动模版的类型
    /**
     * Unlike most fields, price and payStatus are not arguments of the long constructor; they are
     * filled by setters or from a Parcel.
     */
    private double price; // 活动报名费用
    private boolean payStatus; // 是否已支付


    // 行程图相关
    private boolean beforeTripTest;
    private boolean syncTeamLt;
    private boolean ltWipNotLimit;
    /**
     * Public and also reachable through two accessor pairs (getIsShowCharts/setIsShowCharts and
     * isShowCharts/setShowCharts), all touching this same field.
     */
    public boolean isShowCharts;

    // 以下是行程模版的字段
    private String tripModelCover;
    private String tripModelCreateBy;
    private boolean enableCertification; // 是否需要实名认证

    // 列表与详情页显示的字段
    private String locationDesc; // 行程地点描述
    private boolean collect; // 是否已收藏
    private boolean stared; // 是否已点赞
    private double warStar; // 行程评分
    private int countStar; // 点赞数
    private int tripTranSpondCount; // 转发数
    private double eTripLong; // 行程距离（公里）
    private boolean gameStarted; // 游戏是否已开始
    private long tribeId; // 行程聊天群ID
    /**
     * Parcelled last, as a typed list; a null list is written as absent and comes back null.
     */
    private List<NPCBean> npcs; // 地图上的NPC

    /**
     * Sets the non-zero defaults syncUpload = 1, visibleFlag = -1 and startType = 1; every other
     * field keeps its Java default.
     */
    public TripBean() {
        syncUpload = 1;
        visibleFlag = -1;
        startType = 1;
    }

    /**
     * Applies the same three defaults as the no-argument constructor, then sets the id that
     * equality relies on.
     */
    public TripBean(long id) {
        syncUpload = 1;
        visibleFlag = -1;
        startType = 1;
        this.id = id;
    }

    /**
     * Copies each argument as given, with no null checks and no defaults applied, so a caller
     * passing 0 for syncUpload or startType gets 0. Fields that are not parameters keep Java
     * defaults: locationTasks, hasTeams, myTeam, config, coverConfig and progress stay null, and
     * price stays 0.0.
     */
    public TripBean(Long localKey, String appSource, int teamset, boolean limitTeampeople, boolean singleTask,
                    int countJoins, String coverImg, Date createDate, String description, String artistAvatar,
                    String artistFirstName, int eTime, Date endTime, boolean finish, Long id, Date startTime,
                    String status, String title, String tripStatus, String type, String startLocation, int teamMaxpeople,
                    int maxPeople, double laititude, double longtitude, long myTeamId, long myArtistId,
                    long workRange, String attribute, boolean enableStart, long myTripModelId, long index, String localType,
                    int skinId, String skinResourceUrl, String skinUpdateTime, int skindefaultMapStyle, String skindefaultMapicon,
                    int cachefile, int syncUpload, boolean showHelp, String helpPhone, boolean isHasMegaTask,
                    boolean isHasPlaneTask, boolean isHasSpatialTask, String arMegaScanInfo, String share_to_eaccount,
                    boolean canIntoBase, int visibleFlag, boolean leaderOnlyFlag, String mapImage, Integer mapStyle,
                    Integer platform, int startType, String startCode, boolean miniProgramFlag, Date lastPlayDate,
                    int traceType, String tracePlayModelType, boolean beforeTripTest, boolean syncTeamLt, boolean ltWipNotLimit,
                    boolean isShowCharts, String tripModelCover, String tripModelCreateBy) {
        this.localKey = localKey;
        this.appSource = appSource;
        this.teamset = teamset;
        this.limitTeampeople = limitTeampeople;
        this.singleTask = singleTask;
        this.countJoins = countJoins;
        this.coverImg = coverImg;
        this.createDate = createDate;
        this.description = description;
        this.artistAvatar = artistAvatar;
        this.artistFirstName = artistFirstName;
        this.eTime = eTime;
        this.endTime = endTime;
        this.finish = finish;
        this.id = id;
        this.startTime = startTime;
        this.status = status;
        this.title = title;
        this.tripStatus = tripStatus;
        this.type = type;
        this.startLocation = startLocation;
        this.teamMaxpeople = teamMaxpeople;
        this.maxPeople = maxPeople;
        this.laititude = laititude;
        this.longtitude = longtitude;
        this.myTeamId = myTeamId;
        this.myArtistId = myArtistId;
        this.workRange = workRange;
        this.attribute = attribute;
        this.enableStart = enableStart;
        this.myTripModelId = myTripModelId;
        this.index = index;
        this.localType = localType;
        this.skinId = skinId;
        this.skinResourceUrl = skinResourceUrl;
        this.skinUpdateTime = skinUpdateTime;
        this.skindefaultMapStyle = skindefaultMapStyle;
        this.skindefaultMapicon = skindefaultMapicon;
        this.cachefile = cachefile;
        this.syncUpload = syncUpload;
        this.showHelp = showHelp;
        this.helpPhone = helpPhone;
        this.isHasMegaTask = isHasMegaTask;
        this.isHasPlaneTask = isHasPlaneTask;
        this.isHasSpatialTask = isHasSpatialTask;
        this.arMegaScanInfo = arMegaScanInfo;
        this.share_to_eaccount = share_to_eaccount;
        this.canIntoBase = canIntoBase;
        this.visibleFlag = visibleFlag;
        this.leaderOnlyFlag = leaderOnlyFlag;
        this.mapImage = mapImage;
        this.mapStyle = mapStyle;
        this.platform = platform;
        this.startType = startType;
        this.startCode = startCode;
        this.miniProgramFlag = miniProgramFlag;
        this.lastPlayDate = lastPlayDate;
        this.traceType = traceType;
        this.tracePlayModelType = tracePlayModelType;
        this.beforeTripTest = beforeTripTest;
        this.syncTeamLt = syncTeamLt;
        this.ltWipNotLimit = ltWipNotLimit;
        this.isShowCharts = isShowCharts;
        this.tripModelCover = tripModelCover;
        this.tripModelCreateBy = tripModelCreateBy;
    }

    /**
     * Equality is by id alone, and a bean with a null id equals only itself. Two beans
     * with the same id but different titles or tasks are equal.
     */
    public boolean equals(Object item) {
        if (item instanceof TripBean) {
            return id == null ? item == this : id.equals(((TripBean) item).getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: beans with the same id get the same hash, and every null-id
        // bean hashes to 0 while still equalling only itself, which the hashCode contract allows.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * True when attribute is exactly OUTTIMERACE, OUTWARD or TRACE. OUTTIMERACE also satisfies
     * isTimeRace, so one trip can be both.
     */
    public boolean isTeamBuiling() {
        return TRIP_TYPE_OUTTIMERACE.equals(getAttribute())
                || TRIP_TYPE_OUTER.equals(getAttribute())
                || TRIP_TYPE_TRACE.equals(getAttribute()); // 团建活动
    }

    /**
     * True for the inner (TIMERACE) and outer (OUTTIMERACE) race values, compared
     * case-sensitively.
     */
    public boolean isTimeRace() {
        return TRIP_TYPE_OUTTIMERACE.equals(getAttribute()) || TRIP_TYPE_TIMERACE.equals(getAttribute()); // 计时竞速
    }

    public List<LocationTaskBean> getLocationTasks() {
        return locationTasks;
    }

    public void setLocationTasks(List<LocationTaskBean> locationTasks) {
        this.locationTasks = locationTasks;
    }

    /**
     * Linear scan that returns the first task whose id matches, or null when none does. It
     * iterates locationTasks directly, so the list must already be set.
     */
    public LocationTaskBean findLocationById(long id) {
        for (LocationTaskBean item : locationTasks) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /// 所有的任务都被核销之后，这个任务就结束了
    public LocationTaskBean commonTripGetCurrentLocationTask() {

        // The scan runs only for COMMON trips, matched ignoring case; any other attribute skips
        // straight to setting finish.
        if (TRIP_TYPE_USUAL.equalsIgnoreCase(attribute)) {
            if (locationTasks != null) {

                for (LocationTaskBean locationTaskBean : locationTasks) {
                    // The first task whose status is not "finish" (case ignored) is current. For
                    // statuses [finish, locked, unlock] the second task is returned and finish is
                    // left untouched.
                    if (!"finish".equalsIgnoreCase(locationTaskBean.getStatus())) {
                        return locationTaskBean;
                    }
                }
            }

        }


        // Reached when the trip is not COMMON, the list is null, or every task is finished; each
        // of these marks the whole trip finished before returning null, so a later
        // getLocalTripStatus returns 2.
        finish = true;
        return null;
    }

    /**
     * Both arrays are keyed by id: statusArray by location task id, and helloutIdsArray by
     * precondition task id. Every task in locationTasks receives a new status, and the method
     * returns 0 on every path.
     */
    public long updateLocationStatus(LongSparseArray<String> statusArray, LongSparseArray<String> helloutIdsArray) {

        // A finished trip keeps its task statuses as they are.
        if (isFinish()) {
            return 0l;
        }

        // Nothing to update for an empty or absent task list; it still returns 0.
        if (locationTasks == null || locationTasks.size() == 0) {
            return 0l;
        }

        for (int i = 0; i < locationTasks.size(); ++i) {
            LocationTaskBean item = locationTasks.get(i);
            // A task with a non-empty status in statusArray takes that status directly. For
            // example, if statusArray maps 7 to "finish", task 7 becomes "finish".
            if (statusArray.indexOfKey(item.getId()) >= 0 && !StringUtils.isEmpty(statusArray.get(item.getId()))) {
                item.setStatus(statusArray.get(item.getId()));
            } else {// 如果任务的核销之中没有该任务，则认为该任务锁死啦。那就要检查锁死的任务是否被解锁啦。
                // No status is reported for this task, so its lock state is recomputed from its
                // precondition task and its preCondition string.
                TaskBean focusTask = item.getPreconditionTask();
                if (focusTask != null) {
                    // A precondition task missing from helloutIdsArray is marked "unlock"; one
                    // that is present takes the mapped value as its status.
                    if (helloutIdsArray.indexOfKey(focusTask.id) < 0) {
                        focusTask.setStatus("unlock");
                    } else {
                        focusTask.setStatus(helloutIdsArray.get(focusTask.id));
                    }
                }

                // A blank preCondition always yields "unlock". Otherwise CommonUtil.isUnLock
                // judges the preCondition against statusArray, and a false result yields "locked".
                if (StringUtils.isBlank(item.preCondition) || CommonUtil.isUnLock(statusArray, item.preCondition)) {
                    item.setStatus("unlock");
                } else { // 还是被锁死啦
                    item.setStatus("locked");
                }
            }
        }

        // The result carries no information, so callers should read the task statuses instead of
        // the return value.
        return 0l;
    }


    /**
     * status :
     * 0: the item is wip
     * 1: the item is pre of wip
     * 2: the item is end
     */
    public int getLocalTripStatus() {
        // The checks run in order, so the finish flag overrides tripStatus: a finished trip whose
        // tripStatus is IN_PROGRESS still returns 2.
        if (getFinish()) {
            return 2;
        }

        // Both sign-up values map to 1 below, so registration being open or closed is not told
        // apart in the result.
        if (TRIP_STATUS_IN_PROGRESS.equals(getTripStatus())) {
            return 0;
        }

        if (TRIP_STATUS_SIGN_UP_NOW.equals(getTripStatus())) {
            return 1;
        }

        if (TRIP_STATUS_SIGN_UP_OVER.equals(getTripStatus())) {
            return 1;
        }

        if (TRIP_STATUS_FINISH.equals(getTripStatus())) {
            return 2;
        }

        // Only tripStatus values outside the four above, such as EDIT, PUBLISH or null, reach this
        // time-based fallback.
        Date dstDate = new Date(System.currentTimeMillis());

        // A missing startTime counts as not yet started. For example, with tripStatus EDIT, a
        // start one hour ahead returns 1 and a start one hour ago returns 0.
        if (getStartTime() == null || getStartTime().after(dstDate)) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns null both for an empty or absent team list and for an id that matches no team.
     */
    public TeamInfoBean findTeamInHasTeamsByID(long id) {
        if (hasTeams == null || hasTeams.isEmpty()) {
            return null;
        }

        for (TeamInfoBean item : hasTeams) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }


    /**
     * Creates the team list on first use, so adding a team to a bean whose list was null never
     * fails.
     */
    public void addTeams(TeamInfoBean item) {

        if (hasTeams == null) {
            hasTeams = new ArrayList<>();
        }


        // Duplicates are judged by the list's contains check, which uses TeamInfoBean equality; a
        // team that is already present is not added again, and its stored entry is not replaced.
        if (!hasTeams.contains(item)) {
            hasTeams.add(item);
        }

    }

    /**
     * This getter and the other getters without setters below read fields that, within this class,
     * only the Parcel constructor assigns.
     */
    public String getLocationDesc() {
        return locationDesc;
    }

    public boolean getCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean getStared() {
        return stared;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    public double getWarStar() {
        return warStar;
    }

    public int getCountStar() {
        return countStar;
    }

    public void setCountStar(int countStar) {
        this.countStar = countStar;
    }

    public int getTripTranSpondCount() {
        return tripTranSpondCount;
    }

    public double getETripLong() {
        return eTripLong;
    }

    public boolean getGameStarted() {
        return gameStarted;
    }

    public long getTribeId() {
        return tribeId;
    }

    public List<NPCBean> getNpcs() {
        return npcs;
    }

    public boolean isEnableCertification() {
        return enableCertification;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getStartCode() {
        return startCode;
    }

    public void setStartCode(String startCode) {
        this.startCode = startCode;
    }

    public boolean getMiniProgramFlag() {
        return miniProgramFlag;
    }

    public boolean isMiniProgramFlag() {
        return miniProgramFlag;
    }

    public void setMiniProgramFlag(boolean miniProgramFlag) {
        this.miniProgramFlag = miniProgramFlag;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public int getTraceType() {
        return traceType;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }

    public String getTracePlayModelType() {
        return tracePlayModelType;
    }

    public void setTracePlayModelType(String tracePlayModelType) {
        this.tracePlayModelType = tracePlayModelType;
    }

    public boolean getBeforeTripTest() {
        return beforeTripTest;
    }

    public boolean isBeforeTripTest() {
        return beforeTripTest;
    }

    public void setBeforeTripTest(boolean beforeTripTest) {
        this.beforeTripTest = beforeTripTest;
    }

    public boolean getSyncTeamLt() {
        return syncTeamLt;
    }

    public boolean isSyncTeamLt() {
        return syncTeamLt;
    }

    public void setSyncTeamLt(boolean syncTeamLt) {
        this.syncTeamLt = syncTeamLt;
    }

    public boolean getLtWipNotLimit() {
        return ltWipNotLimit;
    }

    public void setLtWipNotLimit(boolean ltWipNotLimit) {
        this.ltWipNotLimit = ltWipNotLimit;
    }

    /**
     * This accessor pair and isShowCharts/setShowCharts both read and write the public
     * isShowCharts field.
     */
    public boolean getIsShowCharts() {
        return isShowCharts;
    }

    public void setIsShowCharts(boolean isShowCharts) {
        this.isShowCharts = isShowCharts;
    }

    public boolean getIsHasMegaTask() {
        return isHasMegaTask;
    }

    public boolean getIsHasPlaneTask() {
        return isHasPlaneTask;
    }

    public boolean getIsHasSpatialTask() {
        return isHasSpatialTask;
    }


    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public String getSkinResourceUrl() {
        return skinResourceUrl;
    }

    public void setSkinResourceUrl(String skinResourceUrl) {
        this.skinResourceUrl = skinResourceUrl;
    }

    public String getSkinUpdateTime() {
        return skinUpdateTime;
    }

    public void setSkinUpdateTime(String skinUpdateTime) {
        this.skinUpdateTime = skinUpdateTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPayStatus(boolean payStatus) {
        this.payStatus = payStatus;
    }

    public int getSkindefaultMapStyle() {
        return skindefaultMapStyle;
    }

    public void setSkindefaultMapStyle(int skindefaultMapStyle) {
        this.skindefaultMapStyle = skindefaultMapStyle;
    }

    public String getSkindefaultMapicon() {
        return skindefaultMapicon;
    }

    public void setSkindefaultMapicon(String skindefaultMapicon) {
        this.skindefaultMapicon = skindefaultMapicon;
    }

    public String getTripModelCover() {
        return tripModelCover;
    }

    public void setTripModelCover(String tripModelCover) {
        this.tripModelCover = tripModelCover;
    }

    public String getTripModelCreateBy() {
        return tripModelCreateBy;
    }

    public void setTripModelCreateBy(String tripModelCreateBy) {
        this.tripModelCreateBy = tripModelCreateBy;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public long getMyTeamId() {
        return myTeamId;
    }

    public void setMyTeamId(long myTeamId) {
        this.myTeamId = myTeamId;
    }

    public Long getLocalKey() {
        return localKey;
    }

    public boolean isShowCharts() {
        return isShowCharts;
    }

    public void setShowCharts(boolean showCharts) {
        isShowCharts = showCharts;
    }

    public String getShare_to_eaccount() {
        return share_to_eaccount;
    }

    public void setShare_to_eaccount(String share_to_eaccount) {
        this.share_to_eaccount = share_to_eaccount;
    }

    public void setLocalKey(Long localKey) {
        this.localKey = localKey;
    }

    public int getTeamset() {
        return teamset;
    }

    public void setTeamset(int teamset) {
        this.teamset = teamset;
    }

    public boolean getLimitTeampeople() {
        return limitTeampeople;
    }

    public void setLimitTeampeople(boolean limitTeampeople) {
        this.limitTeampeople = limitTeampeople;
    }

    public TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public void setMyTeam(TeamInfoBean myTeam) {
        this.myTeam = myTeam;
    }

    public boolean getShowHelp() {
        return showHelp;
    }

    public void setShowHelp(boolean showHelp) {
        this.showHelp = showHelp;
    }

    public boolean isShowHelp() {
        return showHelp;
    }

    public String getHelpPhone() {
        return helpPhone;
    }

    public void setHelpPhone(String helpPhone) {
        this.helpPhone = helpPhone;
    }

    /**
     * Falls back to startTime when no last play date is set, so the result is null only when both
     * are null.
     */
    public Date getLastPlayDate() {
        return lastPlayDate == null ? startTime : lastPlayDate;
    }

    public void setLastPlayDate(Date lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public boolean getLeaderOnlyFlag() {
        return leaderOnlyFlag;
    }

    public void setLeaderOnlyFlag(boolean leaderOnlyFlag) {
        this.leaderOnlyFlag = leaderOnlyFlag;
    }

    public TripProgress getProgress() {
        return progress;
    }

    public void setProgress(TripProgress progress) {
        this.progress = progress;
    }

    public Integer getMapStyle() {
        return mapStyle;
    }

    public boolean getSingleTask() {
        return singleTask;
    }

    public void setSingleTask(boolean singleTask) {
        this.singleTask = singleTask;
    }

    public void setMapStyle(Integer mapStyle) {
        this.mapStyle = mapStyle;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    public int getCachefile() {
        return cachefile;
    }

    public void setCachefile(int cachefile) {
        this.cachefile = cachefile;
    }

    public long getWorkRange() {
        return workRange;
    }

    public void setWorkRange(long workRange) {
        this.workRange = workRange;
    }

    public boolean getCanIntoBase() {
        return canIntoBase;
    }

    public void setCanIntoBase(boolean canIntoBase) {
        this.canIntoBase = canIntoBase;
    }

    public String getArMegaScanInfo() {
        return arMegaScanInfo;
    }

    public void setArMegaScanInfo(String arMegaScanInfo) {
        this.arMegaScanInfo = arMegaScanInfo;
    }

    public long getMyArtistId() {
        return myArtistId;
    }

    public void setMyArtistId(long myArtistId) {
        this.myArtistId = myArtistId;
    }

    public CoverConfig getCoverConfig() {
        return coverConfig;
    }

    public void setCoverConfig(CoverConfig coverConfig) {
        this.coverConfig = coverConfig;
    }

    /**
     * Returns the config field; the accessor name differs from the field name.
     */
    public Config getTripConfigBean() {
        return config;
    }

    public void setTripConfigBean(Config config) {
        this.config = config;
    }

    public long getMyTripModelId() {
        return myTripModelId;
    }

    public void setMyTripModelId(long myTripModelId) {
        this.myTripModelId = myTripModelId;
    }

    public String getLocalType() {
        return localType;
    }

    public void setLocalType(String localType) {
        this.localType = localType;
    }

    public boolean getEnableStart() {
        return enableStart;
    }

    public void setEnableStart(boolean enableStart) {
        this.enableStart = enableStart;
    }

    public int getVisibleFlag() {
        return visibleFlag;
    }

    public void setVisibleFlag(int visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public int getSyncUpload() {
        return syncUpload;
    }

    public void setSyncUpload(int syncUpload) {
        this.syncUpload = syncUpload;
    }

    public boolean isCanIntoBase() {
        return canIntoBase;
    }

    public boolean isHasMegaTask() {
        return isHasMegaTask;
    }

    /**
     * setIsHasMegaTask and setHasMegaTask both write the same field; the plane and spatial task
     * flags below follow the same pattern.
     */
    public void setIsHasMegaTask(boolean isHasMegaTask) {
        this.isHasMegaTask = isHasMegaTask;
    }

    public void setHasMegaTask(boolean isHasMegaTask) {
        this.isHasMegaTask = isHasMegaTask;
    }

    public boolean isHasPlaneTask() {
        return isHasPlaneTask;
    }

    public void setIsHasPlaneTask(boolean isHasPlaneTask) {
        this.isHasPlaneTask = isHasPlaneTask;
    }

    public void setHasPlaneTask(boolean isHasPlaneTask) {
        this.isHasPlaneTask = isHasPlaneTask;
    }

    public boolean isHasSpatialTask() {
        return isHasSpatialTask;
    }

    public void setIsHasSpatialTask(boolean isHasSpatialTask) {
        this.isHasSpatialTask = isHasSpatialTask;
    }

    public void setHasSpatialTask(boolean isHasSpatialTask) {
        this.isHasSpatialTask = isHasSpatialTask;
    }

    public int getCountJoins() {
        return countJoins;
    }

    public void setCountJoins(int countJoins) {
        this.countJoins = countJoins;
    }

    /**
     * Same value as isFinish; both read the flag that commonTripGetCurrentLocationTask may have
     * set.
     */
    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finished) {
        this.finish = finished;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date dateTime) {
        this.startTime = dateTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date dateTime) {
        this.endTime = dateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getArtistFirstName() {
        return artistFirstName;
    }

    public void setArtistFirstName(String artistFirstName) {
        this.artistFirstName = artistFirstName;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    /**
     * Returns 0 because none of the written fields is marked as holding a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getTeamMaxpeople() {
        return teamMaxpeople;
    }

    public void setTeamMaxpeople(int teamMaxpeople) {
        this.teamMaxpeople = teamMaxpeople;
    }

    public int getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(int maxPeople) {
        this.maxPeople = maxPeople;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public double getLaititude() {
        return laititude;
    }

    public void setLaititude(double laititude) {
        this.laititude = laititude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArtistAvatar() {
        return artistAvatar;
    }

    public void setArtistAvatar(String artistAvatar) {
        this.artistAvatar = artistAvatar;
    }

    public boolean isSingleTask() {
        return singleTask;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getETime() {
        return eTime;
    }

    public void setETime(int eTime) {
        this.eTime = eTime;
    }

    public boolean isEnableStart() {
        return enableStart;
    }

    public List<TeamInfoBean> getHasTeams() {
        return hasTeams;
    }

    public void setHasTeams(List<TeamInfoBean> hasTeams) {
        this.hasTeams = hasTeams;
    }

    /**
     * Every write here has a matching read at the same position in the Parcel constructor. Adding,
     * removing or reordering a field on one side only shifts every later value and corrupts the
     * rest of the bean.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A nullable Long is written as a 0/1 presence byte followed by the long only when
        // present; the reader checks the same byte.
        if (localKey == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(localKey);
        }
        dest.writeString(this.appSource);
        dest.writeInt(this.teamset);
        dest.writeByte(limitTeampeople ? (byte) 1 : (byte) 0);
        dest.writeByte(singleTask ? (byte) 1 : (byte) 0);
        dest.writeInt(this.countJoins);
        dest.writeString(this.coverImg);
        // Dates are written as epoch milliseconds with -1 meaning null. A date of exactly -1 ms
        // therefore reads back as null.
        dest.writeLong(createDate != null ? createDate.getTime() : -1);
        dest.writeString(this.description);
        dest.writeString(this.artistAvatar);
        dest.writeString(this.artistFirstName);
        dest.writeInt(this.eTime);
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
        dest.writeByte(finish ? (byte) 1 : (byte) 0);
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(id);
        }
        dest.writeLong(startTime != null ? startTime.getTime() : -1);
        dest.writeString(this.status);
        dest.writeString(this.title);
        dest.writeString(this.tripStatus);
        dest.writeString(this.type);
        dest.writeString(this.startLocation);
        dest.writeInt(this.teamMaxpeople);
        dest.writeInt(this.maxPeople);
        dest.writeDouble(this.laititude);
        dest.writeDouble(this.longtitude);
        // Both typed lists are written element by element using each element's own writeToParcel;
        // a null list is recorded as absent and rebuilt as null.
        dest.writeTypedList(this.locationTasks);
        dest.writeTypedList(this.hasTeams);
        dest.writeLong(this.myTeamId);
        // writeParcelable records null, so myTeam, config and coverConfig may each come back null;
        // progress is written inline behind a presence byte and may also come back null.
        dest.writeParcelable(this.myTeam, flags);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.coverConfig, flags);
        dest.writeLong(this.myArtistId);
        dest.writeLong(this.workRange);
        dest.writeString(this.attribute);
        dest.writeByte(this.enableStart ? (byte) 1 : (byte) 0);
        // TripProgress is written without its class name, so the reader must call the TripProgress
        // constructor directly at this same position.
        if (this.progress == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            this.progress.writeToParcel(dest, flags);
        }
        dest.writeLong(this.myTripModelId);
        dest.writeLong(this.index);
        dest.writeString(this.localType);
        dest.writeInt(this.skinId);
        dest.writeString(this.skinResourceUrl);
        dest.writeString(this.skinUpdateTime);
        dest.writeInt(this.skindefaultMapStyle);
        dest.writeString(this.skindefaultMapicon);
        dest.writeInt(this.cachefile);
        dest.writeInt(this.syncUpload);
        dest.writeByte(this.showHelp ? (byte) 1 : (byte) 0);
        dest.writeString(this.helpPhone);
        dest.writeByte(this.isHasMegaTask ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHasPlaneTask ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHasSpatialTask ? (byte) 1 : (byte) 0);
        dest.writeString(this.arMegaScanInfo);
        dest.writeString(this.share_to_eaccount);
        dest.writeByte(this.canIntoBase ? (byte) 1 : (byte) 0);
        dest.writeInt(this.visibleFlag);
        dest.writeByte(this.leaderOnlyFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.mapImage);
        // mapStyle and platform use the same presence-byte scheme as localKey and id, so null
        // Integers survive the round trip.
        if (this.mapStyle == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.mapStyle);
        }
        if (this.platform == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.platform);
        }
        dest.writeInt(this.startType);
        dest.writeString(this.startCode);
        dest.writeByte(this.miniProgramFlag ? (byte) 1 : (byte) 0);
        // lastPlayDate is stored raw, not through its getter, so a null value stays null after
        // reading instead of taking startTime.
        dest.writeLong(this.lastPlayDate != null ? this.lastPlayDate.getTime() : -1L);
        dest.writeInt(this.traceType);
        dest.writeString(this.tracePlayModelType);
        dest.writeByte(this.beforeTripTest ? (byte) 1 : (byte) 0);
        dest.writeByte(this.syncTeamLt ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ltWipNotLimit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowCharts ? (byte) 1 : (byte) 0);
        dest.writeString(this.tripModelCover);
        dest.writeString(this.tripModelCreateBy);
        // price, payStatus and the list and detail fields come after the template fields; the
        // reader expects them in this same trailing order.
        dest.writeDouble(this.price);
        dest.writeByte(this.payStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableCertification ? (byte) 1 : (byte) 0);
        dest.writeString(this.locationDesc);
        dest.writeByte(this.collect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stared ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.warStar);
        dest.writeInt(this.countStar);
        dest.writeInt(this.tripTranSpondCount);
        dest.writeDouble(this.eTripLong);
        dest.writeByte(this.gameStarted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.tribeId);
        // The last value written; a field added after this line must also be read after npcs.
        dest.writeTypedList(this.npcs);
    }


    /**
     * Mirrors writeToParcel step for step. Each readByte, readInt, readLong, readDouble or
     * readString consumes the value the writer put at the same position.
     */
    protected TripBean(Parcel in) {
        // A 0 presence byte means null, and the long that would follow was never written, so it is
        // not read.
        if (in.readByte() == 0x00) {
            localKey = null;
        } else {
            localKey = in.readLong();
        }
        this.appSource = in.readString();
        this.teamset = in.readInt();
        this.limitTeampeople = in.readByte() != 0;
        this.singleTask = in.readByte() != 0;
        this.countJoins = in.readInt();
        this.coverImg = in.readString();
        long tmpCreateDate = in.readLong();
        // Turns the -1 sentinel back into null and any other value into a Date.
        this.createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        this.description = in.readString();
        this.artistAvatar = in.readString();
        this.artistFirstName = in.readString();
        this.eTime = in.readInt();
        long tmpEndTime = in.readLong();
        this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        this.finish = in.readByte() != 0;
        if (in.readByte() == 0x00) {
            id = null;
        } else {
            id = in.readLong();
        }
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        this.status = in.readString();
        this.title = in.readString();
        this.tripStatus = in.readString();
        this.type = in.readString();
        this.startLocation = in.readString();
        this.teamMaxpeople = in.readInt();
        this.maxPeople = in.readInt();
        this.laititude = in.readDouble();
        this.longtitude = in.readDouble();
        // The list creators rebuild fresh elements; a list written as absent comes back null.
        this.locationTasks = in.createTypedArrayList(LocationTaskBean.CREATOR);
        this.hasTeams = in.createTypedArrayList(TeamInfoBean.CREATOR);
        this.myTeamId = in.readLong();
        // Each class loader is needed so that the stored class name of the Parcelable can be
        // resolved; the value may come back null.
        this.myTeam = in.readParcelable(TeamInfoBean.class.getClassLoader());
        this.config = in.readParcelable(Config.class.getClassLoader());
        this.coverConfig = in.readParcelable(CoverConfig.class.getClassLoader());
        this.myArtistId = in.readLong();
        this.workRange = in.readLong();
        this.attribute = in.readString();
        this.enableStart = in.readByte() != 0;
        // Reads the presence byte, then the five TripProgress values inline, creating the inner
        // instance with this bean as its enclosing object.
        this.progress = in.readByte() == 0x00 ? null : new TripProgress(in);
        this.myTripModelId = in.readLong();
        this.index = in.readLong();
        this.localType = in.readString();
        this.skinId = in.readInt();
        this.skinResourceUrl = in.readString();
        this.skinUpdateTime = in.readString();
        this.skindefaultMapStyle = in.readInt();
        this.skindefaultMapicon = in.readString();
        this.cachefile = in.readInt();
        this.syncUpload = in.readInt();
        this.showHelp = in.readByte() != 0;
        this.helpPhone = in.readString();
        this.isHasMegaTask = in.readByte() != 0;
        this.isHasPlaneTask = in.readByte() != 0;
        this.isHasSpatialTask = in.readByte() != 0;
        this.arMegaScanInfo = in.readString();
        this.share_to_eaccount = in.readString();
        this.canIntoBase = in.readByte() != 0;
        this.visibleFlag = in.readInt();
        this.leaderOnlyFlag = in.readByte() != 0;
        this.mapImage = in.readString();
        // Same presence-byte handling as the writer: a 0 byte means null and no int follows.
        if (in.readByte() == 0x00) {
            mapStyle = null;
        } else {
            mapStyle = in.readInt();
        }
        if (in.readByte() == 0x00) {
            platform = null;
        } else {
            platform = in.readInt();
        }
        this.startType = in.readInt();
        this.startCode = in.readString();
        this.miniProgramFlag = in.readByte() != 0;
        long tmpLastPlayDate = in.readLong();
        this.lastPlayDate = tmpLastPlayDate == -1 ? null : new Date(tmpLastPlayDate);
        this.traceType = in.readInt();
        this.tracePlayModelType = in.readString();
        this.beforeTripTest = in.readByte() != 0;
        this.syncTeamLt = in.readByte() != 0;
        this.ltWipNotLimit = in.readByte() != 0;
        this.isShowCharts = in.readByte() != 0;
        this.tripModelCover = in.readString();
        this.tripModelCreateBy = in.readString();
        this.price = in.readDouble();
        this.payStatus = in.readByte() != 0;
        this.enableCertification = in.readByte() != 0;
        this.locationDesc = in.readString();
        this.collect = in.readByte() != 0;
        this.stared = in.readByte() != 0;
        this.warStar = in.readDouble();
        this.countStar = in.readInt();
        this.tripTranSpondCount = in.readInt();
        this.eTripLong = in.readDouble();
        this.gameStarted = in.readByte() != 0;
        this.tribeId = in.readLong();
        // Final read; it has to stay aligned with the final write in writeToParcel.
        this.npcs = in.createTypedArrayList(NPCBean.CREATOR);
    }

    /**
     * Used by the Parcel reading methods to rebuild a TripBean, through the protected Parcel
     * constructor, or to size an array of them.
     */
    public static final Creator<TripBean> CREATOR = new Creator<TripBean>() {
        @Override
        public TripBean createFromParcel(Parcel source) {
            return new TripBean(source);
        }

        @Override
        public TripBean[] newArray(int size) {
            return new TripBean[size];
        }
    };

    /**
     * Inner class, so each instance belongs to an enclosing TripBean. Its parcel form is exactly
     * two doubles followed by three longs, with no presence flag of its own.
     */
    public class TripProgress implements Parcelable {
        private double laititude;
        private double longtitude;
        private long tripId;
        private long teamId;
        private long locationTaskId;


        public TripProgress() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public long getLocationTaskId() {
            return locationTaskId;
        }

        public void setLocationTaskId(long locationTaskId) {
            this.locationTaskId = locationTaskId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes latitude, longitude, tripId, teamId and locationTaskId in the order the
            // Parcel constructor reads them back.
            dest.writeDouble(this.laititude);
            dest.writeDouble(this.longtitude);
            dest.writeLong(this.tripId);
            dest.writeLong(this.teamId);
            dest.writeLong(this.locationTaskId);
        }

        /**
         * Reads the five values in the order they were written; TripBean calls this directly after
         * checking its own presence byte.
         */
        protected TripProgress(Parcel in) {
            this.laititude = in.readDouble();
            this.longtitude = in.readDouble();
            this.tripId = in.readLong();
            this.teamId = in.readLong();
            this.locationTaskId = in.readLong();
        }

        /**
         * Builds progress objects from the same five-value layout. TripBean does not use this
         * creator: it calls the Parcel constructor itself.
         */
        public final Creator<TripProgress> CREATOR = new Creator<TripProgress>() {
            @Override
            public TripProgress createFromParcel(Parcel source) {
                return new TripProgress(source);
            }

            @Override
            public TripProgress[] newArray(int size) {
                return new TripProgress[size];
            }
        };
    }
}
