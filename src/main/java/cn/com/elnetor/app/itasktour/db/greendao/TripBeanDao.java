/*
 * Maps TripBean objects to rows of the TRIP_BEAN SQLite table through the hooks that greenDAO's
 * AbstractDao calls when inserting, updating, loading and refreshing entities. Properties gives
 * each field an ordinal and a column name, and createTable lays the columns out in that same
 * order, so property n is cursor column offset+n and statement parameter n+1. The bindValues
 * methods write an entity into a prepared statement, the readEntity methods build or refresh an
 * entity from a cursor row, and the key hooks tie localKey to the _id row id. Booleans are stored
 * as 0/1 integers, dates as epoch milliseconds, and null object values are left unbound so they
 * land as NULL. Any column change must be made at the same position in Properties, createTable,
 * both bindValues overloads and both readEntity methods.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRIP_BEAN".
 */
public class TripBeanDao extends AbstractDao<TripBean, Long> {

    /**
     * TABLENAME matches the quoted table name in createTable and dropTable, but that SQL is
     * written out literally and does not read this constant, so a rename has to be made in all
     * three places.
     */
    public static final String TABLENAME = "TRIP_BEAN";

    /**
     * Properties of entity TripBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property whose primary-key flag (fourth argument) is true; it maps
         * localKey to the "_id" column, and that is the key AbstractDao uses to load, update and
         * delete by key.
         */
        public final static Property LocalKey = new Property(0, Long.class, "localKey", true, "_id");
        /**
         * String properties map to TEXT columns without NOT NULL, so a null String is stored as
         * NULL and read back as null.
         */
        public final static Property AppSource = new Property(1, String.class, "appSource", false, "APP_SOURCE");
        /**
         * Primitive-typed properties such as this int are stored in NOT NULL columns and are bound
         * and read without any null check; object types (String, Long, Integer, Date) get nullable
         * columns.
         */
        public final static Property Teamset = new Property(2, int.class, "teamset", false, "TEAMSET");
        /**
         * boolean properties have INTEGER columns holding 1 for true and 0 for false.
         */
        public final static Property LimitTeampeople = new Property(3, boolean.class, "limitTeampeople", false, "LIMIT_TEAMPEOPLE");
        public final static Property SingleTask = new Property(4, boolean.class, "singleTask", false, "SINGLE_TASK");
        public final static Property CountJoins = new Property(5, int.class, "countJoins", false, "COUNT_JOINS");
        public final static Property CoverImg = new Property(6, String.class, "coverImg", false, "COVER_IMG");
        /**
         * Date properties are stored as INTEGER millisecond timestamps taken from Date.getTime(),
         * not as text.
         */
        public final static Property CreateDate = new Property(7, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property ArtistAvatar = new Property(9, String.class, "artistAvatar", false, "ARTIST_AVATAR");
        public final static Property ArtistFirstName = new Property(10, String.class, "artistFirstName", false, "ARTIST_FIRST_NAME");
        public final static Property ETime = new Property(11, int.class, "eTime", false, "E_TIME");
        public final static Property EndTime = new Property(12, Date.class, "endTime", false, "END_TIME");
        public final static Property Finish = new Property(13, boolean.class, "finish", false, "FINISH");
        /**
         * This Id is a plain nullable column "ID" at ordinal 14 and is separate from the "_id" row
         * key at ordinal 0; it plays no part in getKey, hasKey or updateKeyAfterInsert.
         */
        public final static Property Id = new Property(14, Long.class, "id", false, "ID");
        public final static Property StartTime = new Property(15, Date.class, "startTime", false, "START_TIME");
        public final static Property Status = new Property(16, String.class, "status", false, "STATUS");
        public final static Property Title = new Property(17, String.class, "title", false, "TITLE");
        public final static Property TripStatus = new Property(18, String.class, "tripStatus", false, "TRIP_STATUS");
        public final static Property Type = new Property(19, String.class, "type", false, "TYPE");
        public final static Property StartLocation = new Property(20, String.class, "startLocation", false, "START_LOCATION");
        public final static Property TeamMaxpeople = new Property(21, int.class, "teamMaxpeople", false, "TEAM_MAXPEOPLE");
        public final static Property MaxPeople = new Property(22, int.class, "maxPeople", false, "MAX_PEOPLE");
        /**
         * The double coordinate properties map to REAL NOT NULL columns; queries must use the
         * property and column names exactly as spelled here.
         */
        public final static Property Laititude = new Property(23, double.class, "laititude", false, "LAITITUDE");
        public final static Property Longtitude = new Property(24, double.class, "longtitude", false, "LONGTITUDE");
        /**
         * long properties are NOT NULL INTEGER columns read back with getLong and bound with
         * bindLong directly.
         */
        public final static Property MyTeamId = new Property(25, long.class, "myTeamId", false, "MY_TEAM_ID");
        public final static Property MyArtistId = new Property(26, long.class, "myArtistId", false, "MY_ARTIST_ID");
        public final static Property WorkRange = new Property(27, long.class, "workRange", false, "WORK_RANGE");
        public final static Property Attribute = new Property(28, String.class, "attribute", false, "ATTRIBUTE");
        public final static Property EnableStart = new Property(29, boolean.class, "enableStart", false, "ENABLE_START");
        public final static Property MyTripModelId = new Property(30, long.class, "myTripModelId", false, "MY_TRIP_MODEL_ID");
        /**
         * The column name INDEX is an SQL keyword; it is accepted in createTable only because
         * every identifier there is wrapped in double quotes, and hand-written queries on it need
         * the same quoting.
         */
        public final static Property Index = new Property(31, long.class, "index", false, "INDEX");
        public final static Property LocalType = new Property(32, String.class, "localType", false, "LOCAL_TYPE");
        public final static Property SkinId = new Property(33, int.class, "skinId", false, "SKIN_ID");
        public final static Property SkinResourceUrl = new Property(34, String.class, "skinResourceUrl", false, "SKIN_RESOURCE_URL");
        public final static Property SkinUpdateTime = new Property(35, String.class, "skinUpdateTime", false, "SKIN_UPDATE_TIME");
        public final static Property SkindefaultMapStyle = new Property(36, int.class, "skindefaultMapStyle", false, "SKINDEFAULT_MAP_STYLE");
        public final static Property SkindefaultMapicon = new Property(37, String.class, "skindefaultMapicon", false, "SKINDEFAULT_MAPICON");
        public final static Property Cachefile = new Property(38, int.class, "cachefile", false, "CACHEFILE");
        public final static Property SyncUpload = new Property(39, int.class, "syncUpload", false, "SYNC_UPLOAD");
        public final static Property ShowHelp = new Property(40, boolean.class, "showHelp", false, "SHOW_HELP");
        public final static Property HelpPhone = new Property(41, String.class, "helpPhone", false, "HELP_PHONE");
        public final static Property IsHasMegaTask = new Property(42, boolean.class, "isHasMegaTask", false, "IS_HAS_MEGA_TASK");
        public final static Property IsHasPlaneTask = new Property(43, boolean.class, "isHasPlaneTask", false, "IS_HAS_PLANE_TASK");
        public final static Property IsHasSpatialTask = new Property(44, boolean.class, "isHasSpatialTask", false, "IS_HAS_SPATIAL_TASK");
        public final static Property ArMegaScanInfo = new Property(45, String.class, "arMegaScanInfo", false, "AR_MEGA_SCAN_INFO");
        public final static Property Share_to_eaccount = new Property(46, String.class, "share_to_eaccount", false, "SHARE_TO_EACCOUNT");
        public final static Property CanIntoBase = new Property(47, boolean.class, "canIntoBase", false, "CAN_INTO_BASE");
        public final static Property VisibleFlag = new Property(48, int.class, "visibleFlag", false, "VISIBLE_FLAG");
        public final static Property LeaderOnlyFlag = new Property(49, boolean.class, "leaderOnlyFlag", false, "LEADER_ONLY_FLAG");
        public final static Property MapImage = new Property(50, String.class, "mapImage", false, "MAP_IMAGE");
        /**
         * MapStyle and Platform are the only boxed Integer properties, so unlike the other int
         * fields their columns accept NULL and an unset value comes back as null rather than 0.
         */
        public final static Property MapStyle = new Property(51, Integer.class, "mapStyle", false, "MAP_STYLE");
        public final static Property Platform = new Property(52, Integer.class, "platform", false, "PLATFORM");
        public final static Property StartType = new Property(53, int.class, "startType", false, "START_TYPE");
        public final static Property StartCode = new Property(54, String.class, "startCode", false, "START_CODE");
        public final static Property MiniProgramFlag = new Property(55, boolean.class, "miniProgramFlag", false, "MINI_PROGRAM_FLAG");
        /**
         * LastPlayDate is a nullable Date, stored as milliseconds like the other three Date
         * properties.
         */
        public final static Property LastPlayDate = new Property(56, Date.class, "lastPlayDate", false, "LAST_PLAY_DATE");
        public final static Property TraceType = new Property(57, int.class, "traceType", false, "TRACE_TYPE");
        public final static Property TracePlayModelType = new Property(58, String.class, "tracePlayModelType", false, "TRACE_PLAY_MODEL_TYPE");
        public final static Property BeforeTripTest = new Property(59, boolean.class, "beforeTripTest", false, "BEFORE_TRIP_TEST");
        public final static Property SyncTeamLt = new Property(60, boolean.class, "syncTeamLt", false, "SYNC_TEAM_LT");
        public final static Property LtWipNotLimit = new Property(61, boolean.class, "ltWipNotLimit", false, "LT_WIP_NOT_LIMIT");
        public final static Property IsShowCharts = new Property(62, boolean.class, "isShowCharts", false, "IS_SHOW_CHARTS");
        public final static Property TripModelCover = new Property(63, String.class, "tripModelCover", false, "TRIP_MODEL_COVER");
        /**
         * Ordinal 64 is the last of 65 properties, which is why statement parameters in bindValues
         * run from 1 to 65.
         */
        public final static Property TripModelCreateBy = new Property(64, String.class, "tripModelCreateBy", false, "TRIP_MODEL_CREATE_BY");
    }


    /**
     * Passes the config to AbstractDao unchanged; this form has no owning session.
     */
    public TripBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands AbstractDao the owning DaoSession, which nothing in this class reads directly.
     */
    public TripBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "TRIP_BEAN"
        // (...), which leaves an existing table and its rows untouched; with false, execSQL fails
        // if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals because readEntity reads by position.
        // "_id" INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so an insert with no key
        // gets one assigned by SQLite. NOT NULL appears on exactly the columns whose Java type is
        // primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: localKey
                "\"APP_SOURCE\" TEXT," + // 1: appSource
                "\"TEAMSET\" INTEGER NOT NULL ," + // 2: teamset
                "\"LIMIT_TEAMPEOPLE\" INTEGER NOT NULL ," + // 3: limitTeampeople
                "\"SINGLE_TASK\" INTEGER NOT NULL ," + // 4: singleTask
                "\"COUNT_JOINS\" INTEGER NOT NULL ," + // 5: countJoins
                "\"COVER_IMG\" TEXT," + // 6: coverImg
                "\"CREATE_DATE\" INTEGER," + // 7: createDate
                "\"DESCRIPTION\" TEXT," + // 8: description
                "\"ARTIST_AVATAR\" TEXT," + // 9: artistAvatar
                "\"ARTIST_FIRST_NAME\" TEXT," + // 10: artistFirstName
                "\"E_TIME\" INTEGER NOT NULL ," + // 11: eTime
                "\"END_TIME\" INTEGER," + // 12: endTime
                "\"FINISH\" INTEGER NOT NULL ," + // 13: finish
                "\"ID\" INTEGER," + // 14: id
                "\"START_TIME\" INTEGER," + // 15: startTime
                "\"STATUS\" TEXT," + // 16: status
                "\"TITLE\" TEXT," + // 17: title
                "\"TRIP_STATUS\" TEXT," + // 18: tripStatus
                "\"TYPE\" TEXT," + // 19: type
                "\"START_LOCATION\" TEXT," + // 20: startLocation
                "\"TEAM_MAXPEOPLE\" INTEGER NOT NULL ," + // 21: teamMaxpeople
                "\"MAX_PEOPLE\" INTEGER NOT NULL ," + // 22: maxPeople
                "\"LAITITUDE\" REAL NOT NULL ," + // 23: laititude
                "\"LONGTITUDE\" REAL NOT NULL ," + // 24: longtitude
                "\"MY_TEAM_ID\" INTEGER NOT NULL ," + // 25: myTeamId
                "\"MY_ARTIST_ID\" INTEGER NOT NULL ," + // 26: myArtistId
                "\"WORK_RANGE\" INTEGER NOT NULL ," + // 27: workRange
                "\"ATTRIBUTE\" TEXT," + // 28: attribute
                "\"ENABLE_START\" INTEGER NOT NULL ," + // 29: enableStart
                "\"MY_TRIP_MODEL_ID\" INTEGER NOT NULL ," + // 30: myTripModelId
                "\"INDEX\" INTEGER NOT NULL ," + // 31: index
                "\"LOCAL_TYPE\" TEXT," + // 32: localType
                "\"SKIN_ID\" INTEGER NOT NULL ," + // 33: skinId
                "\"SKIN_RESOURCE_URL\" TEXT," + // 34: skinResourceUrl
                "\"SKIN_UPDATE_TIME\" TEXT," + // 35: skinUpdateTime
                "\"SKINDEFAULT_MAP_STYLE\" INTEGER NOT NULL ," + // 36: skindefaultMapStyle
                "\"SKINDEFAULT_MAPICON\" TEXT," + // 37: skindefaultMapicon
                "\"CACHEFILE\" INTEGER NOT NULL ," + // 38: cachefile
                "\"SYNC_UPLOAD\" INTEGER NOT NULL ," + // 39: syncUpload
                "\"SHOW_HELP\" INTEGER NOT NULL ," + // 40: showHelp
                "\"HELP_PHONE\" TEXT," + // 41: helpPhone
                "\"IS_HAS_MEGA_TASK\" INTEGER NOT NULL ," + // 42: isHasMegaTask
                "\"IS_HAS_PLANE_TASK\" INTEGER NOT NULL ," + // 43: isHasPlaneTask
                "\"IS_HAS_SPATIAL_TASK\" INTEGER NOT NULL ," + // 44: isHasSpatialTask
                "\"AR_MEGA_SCAN_INFO\" TEXT," + // 45: arMegaScanInfo
                "\"SHARE_TO_EACCOUNT\" TEXT," + // 46: share_to_eaccount
                "\"CAN_INTO_BASE\" INTEGER NOT NULL ," + // 47: canIntoBase
                "\"VISIBLE_FLAG\" INTEGER NOT NULL ," + // 48: visibleFlag
                "\"LEADER_ONLY_FLAG\" INTEGER NOT NULL ," + // 49: leaderOnlyFlag
                "\"MAP_IMAGE\" TEXT," + // 50: mapImage
                "\"MAP_STYLE\" INTEGER," + // 51: mapStyle
                "\"PLATFORM\" INTEGER," + // 52: platform
                "\"START_TYPE\" INTEGER NOT NULL ," + // 53: startType
                "\"START_CODE\" TEXT," + // 54: startCode
                "\"MINI_PROGRAM_FLAG\" INTEGER NOT NULL ," + // 55: miniProgramFlag
                "\"LAST_PLAY_DATE\" INTEGER," + // 56: lastPlayDate
                "\"TRACE_TYPE\" INTEGER NOT NULL ," + // 57: traceType
                "\"TRACE_PLAY_MODEL_TYPE\" TEXT," + // 58: tracePlayModelType
                "\"BEFORE_TRIP_TEST\" INTEGER NOT NULL ," + // 59: beforeTripTest
                "\"SYNC_TEAM_LT\" INTEGER NOT NULL ," + // 60: syncTeamLt
                "\"LT_WIP_NOT_LIMIT\" INTEGER NOT NULL ," + // 61: ltWipNotLimit
                "\"IS_SHOW_CHARTS\" INTEGER NOT NULL ," + // 62: isShowCharts
                "\"TRIP_MODEL_COVER\" TEXT," + // 63: tripModelCover
                "\"TRIP_MODEL_CREATE_BY\" TEXT);"); // 64: tripModelCreateBy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; in either
        // case all rows are lost, and createTable must run again before the DAO is used.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from entity, putting property ordinal n at parameter
     * n+1. It and the SQLiteStatement overload below serve the two statement types with the same
     * mapping, so they must stay in step line by line.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TripBean entity) {
        // Prepared statements are reused across entities and keep earlier bindings; clearing first
        // makes every parameter skipped below for a null value NULL rather than a value left over
        // from the previous entity.
        stmt.clearBindings();
 
        // When localKey is null, parameter 1 stays NULL, so on insert SQLite generates the _id; on
        // an empty table the first such insert gets row id 1, which updateKeyAfterInsert then
        // copies back into the entity.
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        String appSource = entity.getAppSource();
        if (appSource != null) {
            stmt.bindString(2, appSource);
        }
        // Primitive getters are bound directly with no null check, matching their NOT NULL
        // columns; an int is widened to long for bindLong without loss.
        stmt.bindLong(3, entity.getTeamset());
        // Booleans become 1L or 0L; for example, getLimitTeampeople() returning true binds 1 at
        // parameter 4.
        stmt.bindLong(4, entity.getLimitTeampeople() ? 1L: 0L);
        stmt.bindLong(5, entity.getSingleTask() ? 1L: 0L);
        stmt.bindLong(6, entity.getCountJoins());
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(7, coverImg);
        }
 
        // Dates are bound as milliseconds since the epoch; new Date(1000) binds 1000 at parameter
        // 8, and readEntity turns that back into new Date(1000).
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(8, createDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String artistAvatar = entity.getArtistAvatar();
        if (artistAvatar != null) {
            stmt.bindString(10, artistAvatar);
        }
 
        String artistFirstName = entity.getArtistFirstName();
        if (artistFirstName != null) {
            stmt.bindString(11, artistFirstName);
        }
        // eTime is an int bound at parameter 12 into a NOT NULL column, unlike the nullable date
        // columns on either side of it.
        stmt.bindLong(12, entity.getETime());
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
        stmt.bindLong(14, entity.getFinish() ? 1L: 0L);
 
        // id goes to the plain "ID" column at parameter 15 and has no link to the row key bound at
        // parameter 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(16, startTime.getTime());
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
 
        String tripStatus = entity.getTripStatus();
        if (tripStatus != null) {
            stmt.bindString(19, tripStatus);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(20, type);
        }
 
        String startLocation = entity.getStartLocation();
        if (startLocation != null) {
            stmt.bindString(21, startLocation);
        }
        stmt.bindLong(22, entity.getTeamMaxpeople());
        stmt.bindLong(23, entity.getMaxPeople());
        // The two coordinates are bound as doubles into REAL columns at parameters 24 and 25.
        stmt.bindDouble(24, entity.getLaititude());
        stmt.bindDouble(25, entity.getLongtitude());
        stmt.bindLong(26, entity.getMyTeamId());
        stmt.bindLong(27, entity.getMyArtistId());
        stmt.bindLong(28, entity.getWorkRange());
 
        String attribute = entity.getAttribute();
        if (attribute != null) {
            stmt.bindString(29, attribute);
        }
        stmt.bindLong(30, entity.getEnableStart() ? 1L: 0L);
        stmt.bindLong(31, entity.getMyTripModelId());
        // index is a long bound at parameter 32 into the quoted "INDEX" column.
        stmt.bindLong(32, entity.getIndex());
 
        String localType = entity.getLocalType();
        if (localType != null) {
            stmt.bindString(33, localType);
        }
        stmt.bindLong(34, entity.getSkinId());
 
        String skinResourceUrl = entity.getSkinResourceUrl();
        if (skinResourceUrl != null) {
            stmt.bindString(35, skinResourceUrl);
        }
 
        String skinUpdateTime = entity.getSkinUpdateTime();
        if (skinUpdateTime != null) {
            stmt.bindString(36, skinUpdateTime);
        }
        stmt.bindLong(37, entity.getSkindefaultMapStyle());
 
        String skindefaultMapicon = entity.getSkindefaultMapicon();
        if (skindefaultMapicon != null) {
            stmt.bindString(38, skindefaultMapicon);
        }
        stmt.bindLong(39, entity.getCachefile());
        stmt.bindLong(40, entity.getSyncUpload());
        stmt.bindLong(41, entity.getShowHelp() ? 1L: 0L);
 
        String helpPhone = entity.getHelpPhone();
        if (helpPhone != null) {
            stmt.bindString(42, helpPhone);
        }
        // Three independent flags, each bound as 1 or 0 at parameters 43 to 45.
        stmt.bindLong(43, entity.getIsHasMegaTask() ? 1L: 0L);
        stmt.bindLong(44, entity.getIsHasPlaneTask() ? 1L: 0L);
        stmt.bindLong(45, entity.getIsHasSpatialTask() ? 1L: 0L);
 
        String arMegaScanInfo = entity.getArMegaScanInfo();
        if (arMegaScanInfo != null) {
            stmt.bindString(46, arMegaScanInfo);
        }
 
        String share_to_eaccount = entity.getShare_to_eaccount();
        if (share_to_eaccount != null) {
            stmt.bindString(47, share_to_eaccount);
        }
        stmt.bindLong(48, entity.getCanIntoBase() ? 1L: 0L);
        // visibleFlag is a plain int stored as a number, not converted to 0/1 like the boolean
        // flags around it.
        stmt.bindLong(49, entity.getVisibleFlag());
        stmt.bindLong(50, entity.getLeaderOnlyFlag() ? 1L: 0L);
 
        String mapImage = entity.getMapImage();
        if (mapImage != null) {
            stmt.bindString(51, mapImage);
        }
 
        // mapStyle is a boxed Integer; a null leaves parameter 52 NULL, and a value is unboxed and
        // widened to long for bindLong.
        Integer mapStyle = entity.getMapStyle();
        if (mapStyle != null) {
            stmt.bindLong(52, mapStyle);
        }
 
        Integer platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindLong(53, platform);
        }
        stmt.bindLong(54, entity.getStartType());
 
        String startCode = entity.getStartCode();
        if (startCode != null) {
            stmt.bindString(55, startCode);
        }
        stmt.bindLong(56, entity.getMiniProgramFlag() ? 1L: 0L);
 
        java.util.Date lastPlayDate = entity.getLastPlayDate();
        if (lastPlayDate != null) {
            stmt.bindLong(57, lastPlayDate.getTime());
        }
        stmt.bindLong(58, entity.getTraceType());
 
        String tracePlayModelType = entity.getTracePlayModelType();
        if (tracePlayModelType != null) {
            stmt.bindString(59, tracePlayModelType);
        }
        stmt.bindLong(60, entity.getBeforeTripTest() ? 1L: 0L);
        stmt.bindLong(61, entity.getSyncTeamLt() ? 1L: 0L);
        stmt.bindLong(62, entity.getLtWipNotLimit() ? 1L: 0L);
        stmt.bindLong(63, entity.getIsShowCharts() ? 1L: 0L);
 
        String tripModelCover = entity.getTripModelCover();
        if (tripModelCover != null) {
            stmt.bindString(64, tripModelCover);
        }
 
        String tripModelCreateBy = entity.getTripModelCreateBy();
        if (tripModelCreateBy != null) {
            // Parameter 65 is the last and matches the 65th column, TRIP_MODEL_CREATE_BY.
            stmt.bindString(65, tripModelCreateBy);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload above, but for Android's SQLiteStatement; a
     * column added or moved must be changed the same way in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TripBean entity) {
        stmt.clearBindings();
 
        // localKey is unboxed for bindLong only after the null check, so a new entity without a
        // key binds nothing here instead of throwing.
        Long localKey = entity.getLocalKey();
        if (localKey != null) {
            stmt.bindLong(1, localKey);
        }
 
        String appSource = entity.getAppSource();
        if (appSource != null) {
            stmt.bindString(2, appSource);
        }
        stmt.bindLong(3, entity.getTeamset());
        stmt.bindLong(4, entity.getLimitTeampeople() ? 1L: 0L);
        stmt.bindLong(5, entity.getSingleTask() ? 1L: 0L);
        stmt.bindLong(6, entity.getCountJoins());
 
        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(7, coverImg);
        }
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(8, createDate.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        String artistAvatar = entity.getArtistAvatar();
        if (artistAvatar != null) {
            stmt.bindString(10, artistAvatar);
        }
 
        String artistFirstName = entity.getArtistFirstName();
        if (artistFirstName != null) {
            stmt.bindString(11, artistFirstName);
        }
        stmt.bindLong(12, entity.getETime());
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(13, endTime.getTime());
        }
        stmt.bindLong(14, entity.getFinish() ? 1L: 0L);
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(15, id);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(16, startTime.getTime());
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(18, title);
        }
 
        String tripStatus = entity.getTripStatus();
        if (tripStatus != null) {
            stmt.bindString(19, tripStatus);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(20, type);
        }
 
        String startLocation = entity.getStartLocation();
        if (startLocation != null) {
            stmt.bindString(21, startLocation);
        }
        stmt.bindLong(22, entity.getTeamMaxpeople());
        stmt.bindLong(23, entity.getMaxPeople());
        stmt.bindDouble(24, entity.getLaititude());
        stmt.bindDouble(25, entity.getLongtitude());
        stmt.bindLong(26, entity.getMyTeamId());
        stmt.bindLong(27, entity.getMyArtistId());
        stmt.bindLong(28, entity.getWorkRange());
 
        String attribute = entity.getAttribute();
        if (attribute != null) {
            stmt.bindString(29, attribute);
        }
        stmt.bindLong(30, entity.getEnableStart() ? 1L: 0L);
        stmt.bindLong(31, entity.getMyTripModelId());
        stmt.bindLong(32, entity.getIndex());
 
        String localType = entity.getLocalType();
        if (localType != null) {
            stmt.bindString(33, localType);
        }
        stmt.bindLong(34, entity.getSkinId());
 
        String skinResourceUrl = entity.getSkinResourceUrl();
        if (skinResourceUrl != null) {
            stmt.bindString(35, skinResourceUrl);
        }
 
        String skinUpdateTime = entity.getSkinUpdateTime();
        if (skinUpdateTime != null) {
            stmt.bindString(36, skinUpdateTime);
        }
        stmt.bindLong(37, entity.getSkindefaultMapStyle());
 
        String skindefaultMapicon = entity.getSkindefaultMapicon();
        if (skindefaultMapicon != null) {
            stmt.bindString(38, skindefaultMapicon);
        }
        stmt.bindLong(39, entity.getCachefile());
        stmt.bindLong(40, entity.getSyncUpload());
        stmt.bindLong(41, entity.getShowHelp() ? 1L: 0L);
 
        String helpPhone = entity.getHelpPhone();
        if (helpPhone != null) {
            stmt.bindString(42, helpPhone);
        }
        stmt.bindLong(43, entity.getIsHasMegaTask() ? 1L: 0L);
        stmt.bindLong(44, entity.getIsHasPlaneTask() ? 1L: 0L);
        stmt.bindLong(45, entity.getIsHasSpatialTask() ? 1L: 0L);
 
        String arMegaScanInfo = entity.getArMegaScanInfo();
        if (arMegaScanInfo != null) {
            stmt.bindString(46, arMegaScanInfo);
        }
 
        String share_to_eaccount = entity.getShare_to_eaccount();
        if (share_to_eaccount != null) {
            stmt.bindString(47, share_to_eaccount);
        }
        stmt.bindLong(48, entity.getCanIntoBase() ? 1L: 0L);
        stmt.bindLong(49, entity.getVisibleFlag());
        stmt.bindLong(50, entity.getLeaderOnlyFlag() ? 1L: 0L);
 
        String mapImage = entity.getMapImage();
        if (mapImage != null) {
            stmt.bindString(51, mapImage);
        }
 
        Integer mapStyle = entity.getMapStyle();
        if (mapStyle != null) {
            // The Integer is unboxed only inside this guard; outside it a null mapStyle would
            // throw a NullPointerException during unboxing.
            stmt.bindLong(52, mapStyle);
        }
 
        Integer platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindLong(53, platform);
        }
        stmt.bindLong(54, entity.getStartType());
 
        String startCode = entity.getStartCode();
        if (startCode != null) {
            stmt.bindString(55, startCode);
        }
        stmt.bindLong(56, entity.getMiniProgramFlag() ? 1L: 0L);
 
        java.util.Date lastPlayDate = entity.getLastPlayDate();
        // A null lastPlayDate leaves parameter 57 NULL, which readEntity maps back to null rather
        // than to a zero timestamp.
        if (lastPlayDate != null) {
            stmt.bindLong(57, lastPlayDate.getTime());
        }
        stmt.bindLong(58, entity.getTraceType());
 
        String tracePlayModelType = entity.getTracePlayModelType();
        if (tracePlayModelType != null) {
            stmt.bindString(59, tracePlayModelType);
        }
        stmt.bindLong(60, entity.getBeforeTripTest() ? 1L: 0L);
        stmt.bindLong(61, entity.getSyncTeamLt() ? 1L: 0L);
        stmt.bindLong(62, entity.getLtWipNotLimit() ? 1L: 0L);
        // isShowCharts is the last boolean bound; parameters 64 and 65 that follow are both
        // nullable strings.
        stmt.bindLong(63, entity.getIsShowCharts() ? 1L: 0L);
 
        String tripModelCover = entity.getTripModelCover();
        if (tripModelCover != null) {
            stmt.bindString(64, tripModelCover);
        }
 
        String tripModelCreateBy = entity.getTripModelCreateBy();
        if (tripModelCreateBy != null) {
            stmt.bindString(65, tripModelCreateBy);
        }
    }

    /**
     * Reads only the key column at offset; a NULL _id gives null instead of 0, so callers can tell
     * a row without a key from row id 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TripBean readEntity(Cursor cursor, int offset) {
        // Builds a new TripBean through its all-fields constructor, reading column offset+n for
        // property n. With offset 3, for instance, title (ordinal 17) is read from column 20.
        // Nullable columns are checked with isNull and give null, booleans are read as short and
        // compared with 0, and dates are rebuilt from their millisecond values. The argument order
        // must match the constructor's parameter order exactly, since two neighbouring parameters
        // of the same type would swap silently.
        TripBean entity = new TripBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appSource
            cursor.getInt(offset + 2), // teamset
            cursor.getShort(offset + 3) != 0, // limitTeampeople
            cursor.getShort(offset + 4) != 0, // singleTask
            cursor.getInt(offset + 5), // countJoins
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverImg
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // createDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // artistAvatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // artistFirstName
            cursor.getInt(offset + 11), // eTime
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // endTime
            cursor.getShort(offset + 13) != 0, // finish
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // id
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // startTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // title
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tripStatus
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // startLocation
            cursor.getInt(offset + 21), // teamMaxpeople
            cursor.getInt(offset + 22), // maxPeople
            cursor.getDouble(offset + 23), // laititude
            cursor.getDouble(offset + 24), // longtitude
            cursor.getLong(offset + 25), // myTeamId
            cursor.getLong(offset + 26), // myArtistId
            cursor.getLong(offset + 27), // workRange
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // attribute
            cursor.getShort(offset + 29) != 0, // enableStart
            cursor.getLong(offset + 30), // myTripModelId
            cursor.getLong(offset + 31), // index
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // localType
            cursor.getInt(offset + 33), // skinId
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // skinResourceUrl
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // skinUpdateTime
            cursor.getInt(offset + 36), // skindefaultMapStyle
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // skindefaultMapicon
            cursor.getInt(offset + 38), // cachefile
            cursor.getInt(offset + 39), // syncUpload
            cursor.getShort(offset + 40) != 0, // showHelp
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // helpPhone
            cursor.getShort(offset + 42) != 0, // isHasMegaTask
            cursor.getShort(offset + 43) != 0, // isHasPlaneTask
            cursor.getShort(offset + 44) != 0, // isHasSpatialTask
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // arMegaScanInfo
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // share_to_eaccount
            cursor.getShort(offset + 47) != 0, // canIntoBase
            cursor.getInt(offset + 48), // visibleFlag
            cursor.getShort(offset + 49) != 0, // leaderOnlyFlag
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // mapImage
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51), // mapStyle
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52), // platform
            cursor.getInt(offset + 53), // startType
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // startCode
            cursor.getShort(offset + 55) != 0, // miniProgramFlag
            cursor.isNull(offset + 56) ? null : new java.util.Date(cursor.getLong(offset + 56)), // lastPlayDate
            cursor.getInt(offset + 57), // traceType
            cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58), // tracePlayModelType
            cursor.getShort(offset + 59) != 0, // beforeTripTest
            cursor.getShort(offset + 60) != 0, // syncTeamLt
            cursor.getShort(offset + 61) != 0, // ltWipNotLimit
            cursor.getShort(offset + 62) != 0, // isShowCharts
            cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63), // tripModelCover
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64) // tripModelCreateBy
        );
        // Returns the newly built object; unlike the overload below, it never changes an existing
        // instance.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TripBean entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, using the same
        // positions and conversions as the constructor-based readEntity, so an instance already
        // held elsewhere can be refreshed in place.
        entity.setLocalKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppSource(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeamset(cursor.getInt(offset + 2));
        // getShort(...) != 0 treats any non-zero stored value as true, not only 1.
        entity.setLimitTeampeople(cursor.getShort(offset + 3) != 0);
        entity.setSingleTask(cursor.getShort(offset + 4) != 0);
        entity.setCountJoins(cursor.getInt(offset + 5));
        entity.setCoverImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArtistAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistFirstName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setETime(cursor.getInt(offset + 11));
        entity.setEndTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setFinish(cursor.getShort(offset + 13) != 0);
        // The ID column is nullable, so a missing value sets null here rather than 0.
        entity.setId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setStartTime(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTitle(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTripStatus(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStartLocation(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTeamMaxpeople(cursor.getInt(offset + 21));
        entity.setMaxPeople(cursor.getInt(offset + 22));
        entity.setLaititude(cursor.getDouble(offset + 23));
        entity.setLongtitude(cursor.getDouble(offset + 24));
        entity.setMyTeamId(cursor.getLong(offset + 25));
        entity.setMyArtistId(cursor.getLong(offset + 26));
        entity.setWorkRange(cursor.getLong(offset + 27));
        entity.setAttribute(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setEnableStart(cursor.getShort(offset + 29) != 0);
        entity.setMyTripModelId(cursor.getLong(offset + 30));
        entity.setIndex(cursor.getLong(offset + 31));
        entity.setLocalType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSkinId(cursor.getInt(offset + 33));
        entity.setSkinResourceUrl(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setSkinUpdateTime(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setSkindefaultMapStyle(cursor.getInt(offset + 36));
        entity.setSkindefaultMapicon(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setCachefile(cursor.getInt(offset + 38));
        entity.setSyncUpload(cursor.getInt(offset + 39));
        entity.setShowHelp(cursor.getShort(offset + 40) != 0);
        entity.setHelpPhone(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setIsHasMegaTask(cursor.getShort(offset + 42) != 0);
        entity.setIsHasPlaneTask(cursor.getShort(offset + 43) != 0);
        entity.setIsHasSpatialTask(cursor.getShort(offset + 44) != 0);
        entity.setArMegaScanInfo(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setShare_to_eaccount(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setCanIntoBase(cursor.getShort(offset + 47) != 0);
        entity.setVisibleFlag(cursor.getInt(offset + 48));
        entity.setLeaderOnlyFlag(cursor.getShort(offset + 49) != 0);
        entity.setMapImage(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        // A NULL MAP_STYLE sets null instead of 0, keeping an unset style distinct from style 0.
        entity.setMapStyle(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51));
        entity.setPlatform(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52));
        entity.setStartType(cursor.getInt(offset + 53));
        entity.setStartCode(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setMiniProgramFlag(cursor.getShort(offset + 55) != 0);
        // A NULL LAST_PLAY_DATE sets null; otherwise the stored milliseconds become a new Date.
        entity.setLastPlayDate(cursor.isNull(offset + 56) ? null : new java.util.Date(cursor.getLong(offset + 56)));
        entity.setTraceType(cursor.getInt(offset + 57));
        entity.setTracePlayModelType(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setBeforeTripTest(cursor.getShort(offset + 59) != 0);
        entity.setSyncTeamLt(cursor.getShort(offset + 60) != 0);
        entity.setLtWipNotLimit(cursor.getShort(offset + 61) != 0);
        entity.setIsShowCharts(cursor.getShort(offset + 62) != 0);
        entity.setTripModelCover(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setTripModelCreateBy(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TripBean entity, long rowId) {
        // Runs after an insert with the row id SQLite used, either the one generated for a NULL
        // _id or the localKey that was bound. Writing it back lets a later update or delete of
        // this same object find its row, and the same value is returned as the key.
        entity.setLocalKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TripBean entity) {
        // A null entity yields null instead of throwing; otherwise the key is localKey, which
        // stays null until the entity has been inserted or loaded.
        if(entity != null) {
            return entity.getLocalKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TripBean entity) {
        // Reports whether localKey is set; unlike getKey it does not test entity for null, so
        // entity must be non-null.
        return entity.getLocalKey() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh operations on TripBean objects.
        return true;
    }
    
}
