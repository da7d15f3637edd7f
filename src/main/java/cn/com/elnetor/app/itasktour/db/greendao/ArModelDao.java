/*
 * Maps ArModel objects to the eleven-column AR_MODEL table through the entity's getters and
 * setters. The two int properties, arScanModelId and taskId, sit in NOT NULL INTEGER columns and
 * are always bound. The key and the eight String fields are bound only when they are non-null.
 * Each column's Properties index i is also its bind position i+1 and its cursor position offset+i,
 * so all three places must change together.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.ArModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for ArModel rows in AR_MODEL. The id field is the primary key (_id).
 */
public class ArModelDao extends AbstractDao<ArModel, Long> {

    public static final String TABLENAME = "AR_MODEL";

    /**
     * Properties of entity ArModel, for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, unlike the other columns, which are upper-case forms of the
         * field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * arModelCode maps to AR_MODEL_CODE, with the camel-case field split into upper-case
         * words.
         */
        public final static Property ArModelCode = new Property(1, String.class, "arModelCode", false, "AR_MODEL_CODE");
        /**
         * Primitive int, matching the NOT NULL column below and the unconditional bind and getInt.
         */
        public final static Property ArScanModelId = new Property(2, int.class, "arScanModelId", false, "AR_SCAN_MODEL_ID");
        public final static Property TaskId = new Property(3, int.class, "taskId", false, "TASK_ID");
        public final static Property ScanMode = new Property(4, String.class, "scanMode", false, "SCAN_MODE");
        public final static Property Reward = new Property(5, String.class, "reward", false, "REWARD");
        public final static Property Times = new Property(6, String.class, "times", false, "TIMES");
        public final static Property AndroidArFiles = new Property(7, String.class, "androidArFiles", false, "ANDROID_AR_FILES");
        public final static Property IosArFiles = new Property(8, String.class, "iosArFiles", false, "IOS_AR_FILES");
        public final static Property Password = new Property(9, String.class, "password", false, "PASSWORD");
        /**
         * Last index, 10; a new property would take index 11 and bind position 12.
         */
        public final static Property AssetsInfo = new Property(10, String.class, "assetsInfo", false, "ASSETS_INFO");
    }


    public ArModelDao(DaoConfig config) {
        super(config);
    }

    public ArModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty prefix means a plain CREATE TABLE, which fails if AR_MODEL already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in the same order as the Properties indexes, which the bind and read code
        // relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"AR_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AR_MODEL_CODE\" TEXT ," + // 1: arModelCode
                "\"AR_SCAN_MODEL_ID\" INTEGER NOT NULL ," + // 2: arScanModelId
                "\"TASK_ID\" INTEGER NOT NULL ," + // 3: taskId
                "\"SCAN_MODE\" TEXT ," + // 4: scanMode
                "\"REWARD\" TEXT ," + // 5: reward
                "\"TIMES\" TEXT ," + // 6: times
                "\"ANDROID_AR_FILES\" TEXT ," + // 7: androidArFiles
                "\"IOS_AR_FILES\" TEXT ," + // 8: iosArFiles
                "\"PASSWORD\" TEXT ," + // 9: password
                "\"ASSETS_INFO\" TEXT);"); // 10: assetsInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AR_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ArModel entity) {
        // Clearing first leaves skipped null fields bound as NULL rather than keeping values from
        // the previously bound entity.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // String fields are bound only when non-null; a null one stays NULL after clearBindings.
        String arModelCodeValue = entity.getArModelCode();
        if (arModelCodeValue != null) {
            stmt.bindString(2, arModelCodeValue);
        }
        // int getters cannot return null, so positions 3 and 4 are always bound and never left
        // NULL.
        stmt.bindLong(3, entity.getArScanModelId());
        stmt.bindLong(4, entity.getTaskId());

        String scanModeValue = entity.getScanMode();
        if (scanModeValue != null) {
            stmt.bindString(5, scanModeValue);
        }

        String rewardValue = entity.getReward();
        if (rewardValue != null) {
            stmt.bindString(6, rewardValue);
        }

        String timesValue = entity.getTimes();
        if (timesValue != null) {
            stmt.bindString(7, timesValue);
        }

        String androidArFilesValue = entity.getAndroidArFiles();
        if (androidArFilesValue != null) {
            stmt.bindString(8, androidArFilesValue);
        }

        String iosArFilesValue = entity.getIosArFiles();
        if (iosArFilesValue != null) {
            stmt.bindString(9, iosArFilesValue);
        }

        String passwordValue = entity.getPassword();
        if (passwordValue != null) {
            stmt.bindString(10, passwordValue);
        }

        String assetsInfoValue = entity.getAssetsInfo();
        if (assetsInfoValue != null) {
            stmt.bindString(11, assetsInfoValue);
        }
    }

    /**
     * Duplicate of the DatabaseStatement version for Android's own SQLiteStatement; both must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ArModel entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String arModelCodeValue = entity.getArModelCode();
        if (arModelCodeValue != null) {
            stmt.bindString(2, arModelCodeValue);
        }
        stmt.bindLong(3, entity.getArScanModelId());
        stmt.bindLong(4, entity.getTaskId());

        String scanModeValue = entity.getScanMode();
        if (scanModeValue != null) {
            stmt.bindString(5, scanModeValue);
        }

        String rewardValue = entity.getReward();
        if (rewardValue != null) {
            stmt.bindString(6, rewardValue);
        }

        String timesValue = entity.getTimes();
        if (timesValue != null) {
            stmt.bindString(7, timesValue);
        }

        String androidArFilesValue = entity.getAndroidArFiles();
        if (androidArFilesValue != null) {
            stmt.bindString(8, androidArFilesValue);
        }

        String iosArFilesValue = entity.getIosArFiles();
        if (iosArFilesValue != null) {
            stmt.bindString(9, iosArFilesValue);
        }

        String passwordValue = entity.getPassword();
        if (passwordValue != null) {
            stmt.bindString(10, passwordValue);
        }

        String assetsInfoValue = entity.getAssetsInfo();
        if (assetsInfoValue != null) {
            stmt.bindString(11, assetsInfoValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from column offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ArModel readEntity(Cursor cursor, int offset) {
        // Creates an empty ArModel and fills it with the three-argument overload.
        ArModel entity = new ArModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ArModel entity, int offset) {
        // Setters run in the same order as the Properties indexes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArModelCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check here: these columns are NOT NULL, so a value is always present.
        entity.setArScanModelId(cursor.getInt(offset + 2));
        entity.setTaskId(cursor.getInt(offset + 3));
        entity.setScanMode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReward(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAndroidArFiles(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIosArFiles(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPassword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Reads index 10 at offset+10; the cursor layout must match the CREATE TABLE order.
        entity.setAssetsInfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(ArModel entity, long rowId) {
        // Writes the row id SQLite assigned back through setId.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ArModel entity) {
        // A null entity yields null rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ArModel entity) {
        // Calls getId on the entity, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
