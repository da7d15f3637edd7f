/*
 * Maps CacheFilesBean objects to the six-column CACHE_FILES_BEAN table through getters and
 * setters. tripModelId, filesSize and code are primitives held in NOT NULL INTEGER columns and are
 * bound unconditionally. The key, updateDate and message are bound only when they are non-null.
 * Properties indexes, bind positions (index plus one) and cursor offsets line up and must be
 * changed together.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.CacheFilesBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for CacheFilesBean rows in CACHE_FILES_BEAN. The id field is the primary key (_id).
 */
public class CacheFilesBeanDao extends AbstractDao<CacheFilesBean, Long> {

    public static final String TABLENAME = "CACHE_FILES_BEAN";

    /**
     * Properties of entity CacheFilesBean, for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long: bound with bindLong and read with getLong, with no null handling.
         */
        public final static Property TripModelId = new Property(1, long.class, "tripModelId", false, "TRIP_MODEL_ID");
        /**
         * The date is kept as text in whatever form the entity holds; nothing here parses it.
         */
        public final static Property UpdateDate = new Property(2, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property FilesSize = new Property(3, long.class, "filesSize", false, "FILES_SIZE");
        /**
         * An int stored in an INTEGER column; bindLong widens it, and readEntity reads it back
         * with getInt.
         */
        public final static Property Code = new Property(4, int.class, "code", false, "CODE");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
    }


    public CacheFilesBeanDao(DaoConfig config) {
        super(config);
    }

    public CacheFilesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so a plain call on an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_FILES_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_MODEL_ID\" INTEGER NOT NULL ," + // 1: tripModelId
                "\"UPDATE_DATE\" TEXT ," + // 2: updateDate
                "\"FILES_SIZE\" INTEGER NOT NULL ," + // 3: filesSize
                "\"CODE\" INTEGER NOT NULL ," + // 4: code
                "\"MESSAGE\" TEXT);"); // 5: message
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_FILES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheFilesBean entity) {
        // Resets all six positions so skipped nulls end up NULL rather than a leftover value from
        // an earlier entity.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        // Always bound; a default of 0 is written as 0.
        stmt.bindLong(2, entity.getTripModelId());

        String updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindString(3, updateDateValue);
        }
        // filesSize and code are always bound, even when they are 0.
        stmt.bindLong(4, entity.getFilesSize());
        stmt.bindLong(5, entity.getCode());

        String messageValue = entity.getMessage();
        if (messageValue != null) {
            stmt.bindString(6, messageValue);
        }
    }

    /**
     * The Android SQLiteStatement twin of the method above; the two bodies match line for line.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheFilesBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getTripModelId());

        String updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindString(3, updateDateValue);
        }
        stmt.bindLong(4, entity.getFilesSize());
        stmt.bindLong(5, entity.getCode());

        String messageValue = entity.getMessage();
        if (messageValue != null) {
            stmt.bindString(6, messageValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset; NULL becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CacheFilesBean readEntity(Cursor cursor, int offset) {
        // A fresh entity filled by the overload below.
        CacheFilesBean entity = new CacheFilesBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CacheFilesBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // getLong and getInt are used without isNull checks, relying on the NOT NULL columns.
        entity.setTripModelId(cursor.getLong(offset + 1));
        entity.setUpdateDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilesSize(cursor.getLong(offset + 3));
        entity.setCode(cursor.getInt(offset + 4));
        // Column offset+5 is the last one; a new column would follow at offset+6.
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(CacheFilesBean entity, long rowId) {
        // Writes back the assigned row id, so the saved bean now has a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CacheFilesBean entity) {
        // Returns null for a null bean.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CacheFilesBean entity) {
        // The entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
