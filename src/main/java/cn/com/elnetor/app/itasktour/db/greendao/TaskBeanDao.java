/*
 * Maps TaskBean objects to rows of the SQLite table TASK_BEAN for greenDAO's AbstractDao, which
 * calls these hooks when it creates the schema, inserts, updates, loads and refreshes entities.
 * Each of the 53 mapped fields has one position, and that position is shared by four things: the
 * Properties ordinal, the column order in createTable, the cursor offset in both readEntity
 * methods, and the 1-based bind index (position plus one) in both bindValues methods. The key is
 * localId, stored in the "_id" column at position 1, not position 0, so key reads and writes go
 * through that slot. Nullable object fields are written as NULL when null, while primitive fields
 * are always written and their columns are declared NOT NULL.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.TaskBean;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TASK_BEAN".
*/
public class TaskBeanDao extends AbstractDao<TaskBean, Long> {

    /**
     * Table name exposed for building queries; createTable and dropTable spell the same name as
     * quoted literals, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "TASK_BEAN";

    /**
     * Properties of entity TaskBean.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal, which must equal the column's position in
         * createTable and the cursor offset used by readEntity; the bind index is that ordinal
         * plus one. The boolean argument marks the primary key. The last argument is the column
         * name used in generated SQL, so it must match createTable exactly; for example,
         * NewARModel maps to "NEW_ARMODEL".
         */
        public final static Property Status = new Property(0, String.class, "status", false, "STATUS");
        /**
         * Only LocalId is flagged as the primary key, and it maps to "_id", declared INTEGER
         * PRIMARY KEY. In SQLite that makes it an alias of the rowid, which is why
         * updateKeyAfterInsert can copy the insert's row id into it. Id, on the next line, is a
         * separate nullable Long with no part in keying.
         */
        public final static Property LocalId = new Property(1, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(2, Long.class, "id", false, "ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * int, long, double and boolean properties such as Seq map to NOT NULL columns and are
         * read back without an isNull check. The Long, String and Date properties map to nullable
         * columns instead.
         */
        public final static Property Seq = new Property(4, int.class, "seq", false, "SEQ");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property LatticeType = new Property(6, int.class, "latticeType", false, "LATTICE_TYPE");
        public final static Property PreCondition = new Property(7, String.class, "preCondition", false, "PRE_CONDITION");
        public final static Property ChallengeMode = new Property(8, String.class, "challengeMode", false, "CHALLENGE_MODE");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property TopScore = new Property(10, int.class, "topScore", false, "TOP_SCORE");
        public final static Property Question = new Property(11, String.class, "question", false, "QUESTION");
        public final static Property Answer = new Property(12, String.class, "answer", false, "ANSWER");
        public final static Property Selection = new Property(13, String.class, "selection", false, "SELECTION");
        public final static Property QaSelection = new Property(14, String.class, "qaSelection", false, "QA_SELECTION");
        public final static Property ScanImg = new Property(15, String.class, "scanImg", false, "SCAN_IMG");
        /**
         * Date properties are stored as INTEGER epoch milliseconds, so raw SQL comparing
         * CREATE_DATE or UPDATE_DATE must use millisecond values.
         */
        public final static Property CreateDate = new Property(16, Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreateBy = new Property(17, String.class, "createBy", false, "CREATE_BY");
        public final static Property UpdateDate = new Property(18, Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property UpdateBy = new Property(19, String.class, "updateBy", false, "UPDATE_BY");
        /**
         * IsPreTask, CanIgnore, End and IsLock are boolean properties that bindValues stores as
         * INTEGER 1 for true and 0 for false.
         */
        public final static Property IsPreTask = new Property(20, boolean.class, "isPreTask", false, "IS_PRE_TASK");
        public final static Property Success_desc = new Property(21, String.class, "success_desc", false, "SUCCESS_DESC");
        /**
         * Laititude and Longtitude are primitive doubles stored as REAL NOT NULL, so the columns
         * never hold NULL and readEntity reads them with getDouble directly.
         */
        public final static Property Laititude = new Property(22, double.class, "laititude", false, "LAITITUDE");
        public final static Property Longtitude = new Property(23, double.class, "longtitude", false, "LONGTITUDE");
        public final static Property CanIgnore = new Property(24, boolean.class, "canIgnore", false, "CAN_IGNORE");
        public final static Property AsideWord = new Property(25, String.class, "asideWord", false, "ASIDE_WORD");
        public final static Property AsideAvatar = new Property(26, String.class, "asideAvatar", false, "ASIDE_AVATAR");
        public final static Property AsideName = new Property(27, String.class, "asideName", false, "ASIDE_NAME");
        public final static Property VoiceUrl = new Property(28, String.class, "voiceUrl", false, "VOICE_URL");
        public final static Property AsideAvatarAfter = new Property(29, String.class, "asideAvatarAfter", false, "ASIDE_AVATAR_AFTER");
        public final static Property AsideNameAfter = new Property(30, String.class, "asideNameAfter", false, "ASIDE_NAME_AFTER");
        /**
         * NewArModelId and MyLocationTaskId are primitive longs, so unlike Id and LocalId they are
         * always bound and read back without a null check.
         */
        public final static Property NewArModelId = new Property(31, long.class, "newArModelId", false, "NEW_AR_MODEL_ID");
        public final static Property NewArModelName = new Property(32, String.class, "newArModelName", false, "NEW_AR_MODEL_NAME");
        public final static Property NewARModel = new Property(33, String.class, "newARModel", false, "NEW_ARMODEL");
        public final static Property MyLocationTaskId = new Property(34, long.class, "myLocationTaskId", false, "MY_LOCATION_TASK_ID");
        public final static Property LocationTaskTitle = new Property(35, String.class, "locationTaskTitle", false, "LOCATION_TASK_TITLE");
        public final static Property End = new Property(36, boolean.class, "end", false, "END");
        public final static Property SignInTask = new Property(37, String.class, "signInTask", false, "SIGN_IN_TASK");
        public final static Property NoSkipPlot = new Property(38, int.class, "noSkipPlot", false, "NO_SKIP_PLOT");
        /**
         * Properties from ordinal 39 onward follow the same ordinal-to-offset rule. A new property
         * must take ordinal 53 and be appended in the same place in five spots: createTable, both
         * bindValues methods (bind index 54), both readEntity methods (offset 53), and the end of
         * the TaskBean constructor call.
         */
        public final static Property SkipShowStoryId = new Property(39,String.class, "skipShowStoryId", false, "SKIP_SHOW_STORY_ID");
        public final static Property UnityMode = new Property(40,String.class, "unityMode", false, "UNITY_MODE");
        public final static Property MegaAppId = new Property(41,String.class, "megaAppId", false, "MEGA_APP_ID");
        public final static Property MegaTargetMapid = new Property(42,String.class, "megaTargetMapid", false, "MEGA_TARGET_MAPID");
        public final static Property MegaBundleAndroidUrl = new Property(43,String.class, "megaBundleAndroidUrl", false, "MEGA_BUNDLE_ANDROID_URL");
        public final static Property MegaModelName = new Property(44,String.class, "megaModelName", false, "MEGA_MODEL_NAME");
        public final static Property ArModel = new Property(45,String.class, "arModel", false, "AR_MODEL");
        public final static Property Tips = new Property(46,String.class, "tips", false, "TIPS");
        public final static Property IsLock = new Property(47,boolean.class, "isLock", false, "IS_LOCK");
        /**
         * Opentime and LtupdateDate are primitive longs stored as INTEGER NOT NULL. CreateDate and
         * UpdateDate, by contrast, are Date objects in nullable columns.
         */
        public final static Property Opentime = new Property(48,long.class, "opentime", false, "OPENTIME");
        public final static Property LtupdateDate = new Property(49,long.class, "ltupdateDate", false, "LTUPDATE_DATE");
        public final static Property AsideInfo = new Property(50,String.class, "asideInfo", false, "ASIDE_INFO");
        public final static Property AsideAfterInfo = new Property(51,String.class, "asideAfterInfo", false, "ASIDE_AFTER_INFO");
        public final static Property StoryInfo = new Property(52,String.class, "storyInfo", false, "STORY_INFO");

    }

    /**
     * Builds the DAO from a DaoConfig alone, without a session.
     */
    public TaskBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the config and the session on to AbstractDao.
     */
    public TaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, "IF NOT EXISTS " is added and the statement does nothing on an
        // existing table. With false, running it against an existing table makes SQLite report an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is the position order the rest of the class relies on: STATUS is
        // position 0 and "_id" is position 1. Only columns backed by primitive fields carry NOT
        // NULL, which matches bindValues binding those fields unconditionally. With ifNotExists
        // true, an existing table keeps its old column list, because nothing here adds columns to
        // it.
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_BEAN\" (" +
        		"\"STATUS\" TEXT," + // 0: status
                "\"_id\" INTEGER PRIMARY KEY ," + // 1: localId
                "\"ID\" INTEGER," + // 2: id
                "\"TYPE\" TEXT," + // 3: type
                "\"SEQ\" INTEGER NOT NULL ," + // 4: seq
                "\"IMG\" TEXT," + // 5: img
                "\"LATTICE_TYPE\" INTEGER NOT NULL ," + // 6: latticeType
                "\"PRE_CONDITION\" TEXT," + // 7: preCondition
                "\"CHALLENGE_MODE\" TEXT," + // 8: challengeMode
                "\"DESCRIPTION\" TEXT," + // 9: description
                "\"TOP_SCORE\" INTEGER NOT NULL ," + // 10: topScore
                "\"QUESTION\" TEXT," + // 11: question
                "\"ANSWER\" TEXT," + // 12: answer
                "\"SELECTION\" TEXT," + // 13: selection
                "\"QA_SELECTION\" TEXT," + // 14: qaSelection
                "\"SCAN_IMG\" TEXT," + // 15: scanImg
                "\"CREATE_DATE\" INTEGER," + // 16: createDate
                "\"CREATE_BY\" TEXT," + // 17: createBy
                "\"UPDATE_DATE\" INTEGER," + // 18: updateDate
                "\"UPDATE_BY\" TEXT," + // 19: updateBy
                "\"IS_PRE_TASK\" INTEGER NOT NULL ," + // 20: isPreTask
                "\"SUCCESS_DESC\" TEXT," + // 21: success_desc
                "\"LAITITUDE\" REAL NOT NULL ," + // 22: laititude
                "\"LONGTITUDE\" REAL NOT NULL ," + // 23: longtitude
                "\"CAN_IGNORE\" INTEGER NOT NULL ," + // 24: canIgnore
                "\"ASIDE_WORD\" TEXT," + // 25: asideWord
                "\"ASIDE_AVATAR\" TEXT," + // 26: asideAvatar
                "\"ASIDE_NAME\" TEXT," + // 27: asideName
                "\"VOICE_URL\" TEXT," + // 28: voiceUrl
                "\"ASIDE_AVATAR_AFTER\" TEXT," + // 29: asideAvatarAfter
                "\"ASIDE_NAME_AFTER\" TEXT," + // 30: asideNameAfter
                "\"NEW_AR_MODEL_ID\" INTEGER NOT NULL ," + // 31: newArModelId
                "\"NEW_AR_MODEL_NAME\" TEXT," + // 32: newArModelName
                "\"NEW_ARMODEL\" TEXT," + // 33: newARModel
                "\"MY_LOCATION_TASK_ID\" INTEGER NOT NULL ," + // 34: myLocationTaskId
                "\"LOCATION_TASK_TITLE\" TEXT," + // 35: locationTaskTitle
                "\"END\" INTEGER NOT NULL ," + // 36: end
                "\"SIGN_IN_TASK\" TEXT," + // 37: signInTask
                "\"NO_SKIP_PLOT\" INTEGER NOT NULL ," + // 38: noSkipPlot
                "\"SKIP_SHOW_STORY_ID\" TEXT," + // 39: skipShowStoryId
                "\"UNITY_MODE\" TEXT," + // 40: unityMode
                "\"MEGA_APP_ID\" TEXT," + // 41: megaAppId
                "\"MEGA_TARGET_MAPID\" TEXT," + // 42: megaTargetMapid
                "\"MEGA_BUNDLE_ANDROID_URL\" TEXT," + // 43: megaBundleAndroidUrl
                "\"MEGA_MODEL_NAME\" TEXT," + // 44: megaModelName
                "\"AR_MODEL\" TEXT," + // 45: arModel
                "\"TIPS\" TEXT," + // 46: tips
                "\"IS_LOCK\" INTEGER NOT NULL ," + // 47: isLock
                "\"OPENTIME\" INTEGER NOT NULL ," + // 48: opentime
                "\"LTUPDATE_DATE\" INTEGER NOT NULL ," + // 49: ltupdateDate
                "\"ASIDE_INFO\" TEXT," + // 50: asideInfo
                "\"ASIDE_AFTER_INFO\" TEXT," + // 51: asideAfterInfo
                "\"STORY_INFO\" TEXT);"); // 52: storyInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, "IF EXISTS " is added so dropping a missing table is not an error;
        // otherwise a missing table makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_BEAN\"";
        // Dropping the table deletes every stored task row along with the schema.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskBean entity) {
        // clearBindings resets every parameter to NULL, which matters because greenDAO may reuse
        // the same statement for many entities. Without it, a null field would keep the previous
        // entity's value instead of being written as NULL.
        stmt.clearBindings();
 
        // Each bind index is the column position plus one, because SQLite parameters count from 1;
        // STATUS at position 0 binds to index 1. A null String is skipped, so its parameter stays
        // NULL after clearBindings.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(1, status);
        }
 
        // localId goes to index 2, the "_id" column. When localId is null the parameter stays
        // NULL, SQLite assigns a new rowid on insert, and updateKeyAfterInsert copies that rowid
        // back into the entity.
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // Primitive int fields are bound every time with no null check. Their columns are NOT
        // NULL, so there is no null case to handle.
        stmt.bindLong(5, entity.getSeq());
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getLatticeType());
 
        String preCondition = entity.getPreCondition();
        if (preCondition != null) {
            stmt.bindString(8, preCondition);
        }
 
        String challengeMode = entity.getChallengeMode();
        if (challengeMode != null) {
            stmt.bindString(9, challengeMode);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
        stmt.bindLong(11, entity.getTopScore());
 
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(12, question);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(13, answer);
        }
 
        String selection = entity.getSelection();
        if (selection != null) {
            stmt.bindString(14, selection);
        }
 
        String qaSelection = entity.getQaSelection();
        if (qaSelection != null) {
            stmt.bindString(15, qaSelection);
        }
 
        String scanImg = entity.getScanImg();
        if (scanImg != null) {
            stmt.bindString(16, scanImg);
        }
 
        // Dates are stored as milliseconds from getTime. For example, a Date whose getTime is 1500
        // binds the long 1500 at index 17, and readEntity rebuilds new Date(1500) from offset 16.
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(17, createDate.getTime());
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(18, createBy);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(19, updateDate.getTime());
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(20, updateBy);
        }
        // Booleans become 1L or 0L. readEntity maps any non-zero value back to true, so only 0
        // reads as false.
        stmt.bindLong(21, entity.getIsPreTask() ? 1L: 0L);
 
        String success_desc = entity.getSuccess_desc();
        if (success_desc != null) {
            stmt.bindString(22, success_desc);
        }
        // Doubles bind as REAL with no conversion, at indices 23 and 24 for column positions 22
        // and 23.
        stmt.bindDouble(23, entity.getLaititude());
        stmt.bindDouble(24, entity.getLongtitude());
        stmt.bindLong(25, entity.getCanIgnore() ? 1L: 0L);
 
        String asideWord = entity.getAsideWord();
        if (asideWord != null) {
            stmt.bindString(26, asideWord);
        }
 
        String asideAvatar = entity.getAsideAvatar();
        if (asideAvatar != null) {
            stmt.bindString(27, asideAvatar);
        }
 
        String asideName = entity.getAsideName();
        if (asideName != null) {
            stmt.bindString(28, asideName);
        }
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(29, voiceUrl);
        }
 
        String asideAvatarAfter = entity.getAsideAvatarAfter();
        if (asideAvatarAfter != null) {
            stmt.bindString(30, asideAvatarAfter);
        }
 
        String asideNameAfter = entity.getAsideNameAfter();
        if (asideNameAfter != null) {
            stmt.bindString(31, asideNameAfter);
        }
        // newArModelId is a primitive long bound unconditionally at index 32, which is column
        // position 31.
        stmt.bindLong(32, entity.getNewArModelId());
 
        String newArModelName = entity.getNewArModelName();
        if (newArModelName != null) {
            stmt.bindString(33, newArModelName);
        }
 
        String newARModel = entity.getNewARModel();
        if (newARModel != null) {
            stmt.bindString(34, newARModel);
        }
        // myLocationTaskId is also bound unconditionally, at index 35 for column position 34.
        stmt.bindLong(35, entity.getMyLocationTaskId());
 
        String locationTaskTitle = entity.getLocationTaskTitle();
        if (locationTaskTitle != null) {
            stmt.bindString(36, locationTaskTitle);
        }
        stmt.bindLong(37, entity.getEnd() ? 1L: 0L);
 
        String signInTask = entity.getSignInTask();
        if (signInTask != null) {
            stmt.bindString(38, signInTask);
        }
        stmt.bindLong(39, entity.getNoSkipPlot());
 
        String skipShowStoryId = entity.getSkipShowStoryId();
        if (skipShowStoryId != null) {
            stmt.bindString(40, skipShowStoryId);
        }
 
        String unityMode = entity.getUnityMode();
        if (unityMode != null) {
            stmt.bindString(41, unityMode);
        }
 
        String megaAppId = entity.getMegaAppId();
        if (megaAppId != null) {
            stmt.bindString(42, megaAppId);
        }
 
        String megaTargetMapid = entity.getMegaTargetMapid();
        if (megaTargetMapid != null) {
            stmt.bindString(43, megaTargetMapid);
        }
 
        String megaBundleAndroidUrl = entity.getMegaBundleAndroidUrl();
        if (megaBundleAndroidUrl != null) {
            stmt.bindString(44, megaBundleAndroidUrl);
        }
 
        String megaModelName = entity.getMegaModelName();
        if (megaModelName != null) {
            stmt.bindString(45, megaModelName);
        }
 
        String arModel = entity.getArModel();
        if (arModel != null) {
            stmt.bindString(46, arModel);
        }
 
        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(47, tips);
        }
        // isLock, opentime and ltupdateDate fill indices 48 to 50, which are columns IS_LOCK,
        // OPENTIME and LTUPDATE_DATE at positions 47 to 49.
        stmt.bindLong(48, entity.getIsLock() ? 1L:0L);
        stmt.bindLong(49,entity.getOpentime());
        stmt.bindLong(50,entity.getLtupdateDate());
        String asideInfo = entity.getAsideInfo();
        if (asideInfo != null) {
            stmt.bindString(51, asideInfo);
        }

        String asideAfterInfo = entity.getAsideAfterInfo();
        if (asideAfterInfo != null) {
            stmt.bindString(52, asideAfterInfo);
        }

        // storyInfo at index 53 is the last parameter and matches column position 52; a new column
        // would bind at index 54.
        String storyInfo = entity.getStoryInfo();
        if (storyInfo != null) {
            stmt.bindString(53, storyInfo);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskBean entity) {
        // Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement.
        // Either overload may be called depending on the statement type in use, so any column
        // change must be made identically in both methods or the two paths will write different
        // rows.
        stmt.clearBindings();
 
        // Same null-skip rule as the other overload: bind index is position plus one, with status
        // at index 1.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(1, status);
        }
 
        // localId again binds at index 2 and stays NULL when unset, letting SQLite choose the
        // rowid on insert.
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        stmt.bindLong(5, entity.getSeq());
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getLatticeType());
 
        String preCondition = entity.getPreCondition();
        if (preCondition != null) {
            stmt.bindString(8, preCondition);
        }
 
        String challengeMode = entity.getChallengeMode();
        if (challengeMode != null) {
            stmt.bindString(9, challengeMode);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
        stmt.bindLong(11, entity.getTopScore());
 
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(12, question);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(13, answer);
        }
 
        String selection = entity.getSelection();
        if (selection != null) {
            stmt.bindString(14, selection);
        }
 
        String qaSelection = entity.getQaSelection();
        if (qaSelection != null) {
            stmt.bindString(15, qaSelection);
        }
 
        String scanImg = entity.getScanImg();
        if (scanImg != null) {
            stmt.bindString(16, scanImg);
        }
 
        // Same millisecond conversion as the other overload: createDate at index 17, updateDate at
        // index 19.
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(17, createDate.getTime());
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(18, createBy);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(19, updateDate.getTime());
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(20, updateBy);
        }
        // Same 1L/0L encoding for isPreTask at index 21, so both overloads store identical values.
        stmt.bindLong(21, entity.getIsPreTask() ? 1L: 0L);
 
        String success_desc = entity.getSuccess_desc();
        if (success_desc != null) {
            stmt.bindString(22, success_desc);
        }
        stmt.bindDouble(23, entity.getLaititude());
        stmt.bindDouble(24, entity.getLongtitude());
        stmt.bindLong(25, entity.getCanIgnore() ? 1L: 0L);
 
        String asideWord = entity.getAsideWord();
        if (asideWord != null) {
            stmt.bindString(26, asideWord);
        }
 
        String asideAvatar = entity.getAsideAvatar();
        if (asideAvatar != null) {
            stmt.bindString(27, asideAvatar);
        }
 
        String asideName = entity.getAsideName();
        if (asideName != null) {
            stmt.bindString(28, asideName);
        }
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(29, voiceUrl);
        }
 
        String asideAvatarAfter = entity.getAsideAvatarAfter();
        if (asideAvatarAfter != null) {
            stmt.bindString(30, asideAvatarAfter);
        }
 
        String asideNameAfter = entity.getAsideNameAfter();
        if (asideNameAfter != null) {
            stmt.bindString(31, asideNameAfter);
        }
        stmt.bindLong(32, entity.getNewArModelId());
 
        String newArModelName = entity.getNewArModelName();
        if (newArModelName != null) {
            stmt.bindString(33, newArModelName);
        }
 
        String newARModel = entity.getNewARModel();
        if (newARModel != null) {
            stmt.bindString(34, newARModel);
        }
        stmt.bindLong(35, entity.getMyLocationTaskId());
 
        String locationTaskTitle = entity.getLocationTaskTitle();
        if (locationTaskTitle != null) {
            stmt.bindString(36, locationTaskTitle);
        }
        stmt.bindLong(37, entity.getEnd() ? 1L: 0L);
 
        String signInTask = entity.getSignInTask();
        if (signInTask != null) {
            stmt.bindString(38, signInTask);
        }
        stmt.bindLong(39, entity.getNoSkipPlot());
 
        String skipShowStoryId = entity.getSkipShowStoryId();
        if (skipShowStoryId != null) {
            stmt.bindString(40, skipShowStoryId);
        }
 
        String unityMode = entity.getUnityMode();
        if (unityMode != null) {
            stmt.bindString(41, unityMode);
        }
 
        String megaAppId = entity.getMegaAppId();
        if (megaAppId != null) {
            stmt.bindString(42, megaAppId);
        }
 
        String megaTargetMapid = entity.getMegaTargetMapid();
        if (megaTargetMapid != null) {
            stmt.bindString(43, megaTargetMapid);
        }
 
        String megaBundleAndroidUrl = entity.getMegaBundleAndroidUrl();
        if (megaBundleAndroidUrl != null) {
            stmt.bindString(44, megaBundleAndroidUrl);
        }
 
        String megaModelName = entity.getMegaModelName();
        if (megaModelName != null) {
            stmt.bindString(45, megaModelName);
        }
 
        String arModel = entity.getArModel();
        if (arModel != null) {
            stmt.bindString(46, arModel);
        }
 
        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(47, tips);
        }
        // Same boolean encoding and unconditional long binds as the DatabaseStatement overload, at
        // indices 48 to 50.
        stmt.bindLong(48, entity.getIsLock() ? 1L:0L);
        stmt.bindLong(49,entity.getOpentime());
        stmt.bindLong(50,entity.getLtupdateDate());

        String asideInfo = entity.getAsideInfo();
        if (asideInfo != null) {
            stmt.bindString(51, asideInfo);
        }

        String asideAfterInfo = entity.getAsideAfterInfo();
        if (asideAfterInfo != null) {
            stmt.bindString(52, asideAfterInfo);
        }

        // Last parameter, index 53, kept in step with the same line in the other overload.
        String storyInfo = entity.getStoryInfo();
        if (storyInfo != null) {
            stmt.bindString(53, storyInfo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1 because "_id" is the second column. offset is where this
        // table's columns start in the cursor row, and it can be non-zero when other columns come
        // first; for example, offset 10 reads the key from cursor column 11. A NULL there yields a
        // null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public TaskBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the TaskBean constructor's parameter order, which must match cursor
        // offsets 0 to 52 one-to-one. Neighbouring parameters often share a type, so a swapped
        // pair still compiles and goes unnoticed. Nullable columns check isNull first and yield
        // null; primitive columns are read directly; booleans are true for any non-zero value; and
        // date columns become new Date(millis).
        TaskBean entity = new TaskBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // status
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getInt(offset + 4), // seq
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img
            cursor.getInt(offset + 6), // latticeType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // preCondition
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // challengeMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // description
            cursor.getInt(offset + 10), // topScore
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // question
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // answer
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // selection
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // qaSelection
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // scanImg
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // createDate
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // createBy
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // updateDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // updateBy
            cursor.getShort(offset + 20) != 0, // isPreTask
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // success_desc
            cursor.getDouble(offset + 22), // laititude
            cursor.getDouble(offset + 23), // longtitude
            cursor.getShort(offset + 24) != 0, // canIgnore
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // asideWord
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // asideAvatar
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // asideName
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // voiceUrl
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // asideAvatarAfter
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // asideNameAfter
            cursor.getLong(offset + 31), // newArModelId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // newArModelName
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // newARModel
            cursor.getLong(offset + 34), // myLocationTaskId
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // locationTaskTitle
            cursor.getShort(offset + 36) != 0, // end
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // signInTask
            cursor.getInt(offset + 38), // noSkipPlot
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // skipShowStoryId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40),// unityMode
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41),// megaAppId
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42),// megaTargetMapid
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43),// megaBundleAndroidUrl
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44),// megaModelName
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // arModel
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // tips
            cursor.getShort(offset + 47) != 0, // isLock
            cursor.getLong(offset + 48), // opentime
            cursor.getLong(offset + 49), // ltupdateDate
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // asideInfo
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51),// asideAfterInfo
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52) // storyInfo
        );
        // The entity carries every column of the row, including the key at localId.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskBean entity, int offset) {
        // Refreshes an existing entity in place, using the same offsets as the constructor path.
        // Every field, including localId, is overwritten from the row, and this method must stay
        // in step with the other readEntity and with createTable.
        entity.setStatus(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSeq(cursor.getInt(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatticeType(cursor.getInt(offset + 6));
        entity.setPreCondition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChallengeMode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTopScore(cursor.getInt(offset + 10));
        entity.setQuestion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAnswer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSelection(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setQaSelection(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setScanImg(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // A NULL CREATE_DATE gives a null Date; a stored value becomes new Date(millis).
        entity.setCreateDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setCreateBy(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUpdateDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setUpdateBy(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // Any non-zero stored value reads back as true, matching the 1 and 0 written by
        // bindValues.
        entity.setIsPreTask(cursor.getShort(offset + 20) != 0);
        entity.setSuccess_desc(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLaititude(cursor.getDouble(offset + 22));
        entity.setLongtitude(cursor.getDouble(offset + 23));
        entity.setCanIgnore(cursor.getShort(offset + 24) != 0);
        entity.setAsideWord(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setAsideAvatar(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAsideName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setVoiceUrl(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setAsideAvatarAfter(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAsideNameAfter(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        // Primitive long columns are read with getLong and no null check, since their columns are
        // NOT NULL.
        entity.setNewArModelId(cursor.getLong(offset + 31));
        entity.setNewArModelName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setNewARModel(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setMyLocationTaskId(cursor.getLong(offset + 34));
        entity.setLocationTaskTitle(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setEnd(cursor.getShort(offset + 36) != 0);
        entity.setSignInTask(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setNoSkipPlot(cursor.getInt(offset + 38));
        entity.setSkipShowStoryId(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setUnityMode(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setMegaAppId(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setMegaTargetMapid(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setMegaBundleAndroidUrl(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setMegaModelName(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setArModel(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setTips(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setIsLock(cursor.getShort(offset + 47) != 0);
        entity.setOpentime(cursor.getLong(offset + 48));
        entity.setLtupdateDate(cursor.getLong(offset + 49));
        entity.setAsideInfo(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setAsideAfterInfo(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        // offset + 52 is the last column. A new column would be read from offset + 53 here and in
        // the constructor call above.
        entity.setStoryInfo(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
    }
     
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TaskBean entity, long rowId) {
        // After an insert, the SQLite row id is stored as localId. Because "_id" is INTEGER
        // PRIMARY KEY it is the rowid, so the row id and the key are the same value: row id 7 sets
        // localId to 7 and returns 7 as the key.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskBean entity) {
        // Returns null for a null entity rather than calling into it. Otherwise it returns
        // localId, which stays null until the entity is inserted or given a key.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TaskBean entity) {
        // A non-null localId counts as having a key; greenDAO's save uses this to choose between
        // update and insert.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true declares TaskBean objects mutable to AbstractDao. The library may then
        // write keys and refreshed values into existing instances through updateKeyAfterInsert and
        // readEntity(Cursor, TaskBean, int).
        return true;
    }
    
}
