/*
 * Maps BoomedGeofenceBean objects to a two-column table holding a generated key and a customId
 * string, through the entity's getters and setters. Inserting a bean without an id lets SQLite
 * assign one, which is then written back into the entity. Both columns may hold NULL because
 * neither is declared NOT NULL.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.BoomedGeofenceBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for BoomedGeofenceBean rows in BOOMED_GEOFENCE_BEAN. The id field is the primary key (_id).
 */
public class BoomedGeofenceBeanDao extends AbstractDao<BoomedGeofenceBean, Long> {

    public static final String TABLENAME = "BOOMED_GEOFENCE_BEAN";

    /**
     * Properties of entity BoomedGeofenceBean, for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Index 1 is bind position 2 and cursor position offset+1.
         */
        public final static Property CustomId = new Property(1, String.class, "customId", false, "CUSTOM_ID");
    }


    public BoomedGeofenceBeanDao(DaoConfig config) {
        super(config);
    }

    public BoomedGeofenceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True gives IF NOT EXISTS, so repeat calls leave an existing table and its rows alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOMED_GEOFENCE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOM_ID\" TEXT);"); // 1: customId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Quoted table name; with ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOMED_GEOFENCE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BoomedGeofenceBean entity) {
        // Needed because a null customId is skipped; without clearing, a reused statement would
        // keep the previous bean's string.
        stmt.clearBindings();

        Long idValue = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next row id.
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String customIdValue = entity.getCustomId();
        if (customIdValue != null) {
            stmt.bindString(2, customIdValue);
        }
    }

    /**
     * Same two bindings for a raw SQLiteStatement; keep it in step with the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BoomedGeofenceBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String customIdValue = entity.getCustomId();
        if (customIdValue != null) {
            stmt.bindString(2, customIdValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in column offset; NULL gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BoomedGeofenceBean readEntity(Cursor cursor, int offset) {
        BoomedGeofenceBean entity = new BoomedGeofenceBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Overwrites both fields of the given bean, so the same object can be refreshed from a new
     * row.
     */
    @Override
    public void readEntity(Cursor cursor, BoomedGeofenceBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(BoomedGeofenceBean entity, long rowId) {
        // Key write-back after insert; rowId is the new row's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BoomedGeofenceBean entity) {
        // Returns null for a null bean instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BoomedGeofenceBean entity) {
        // Requires a non-null bean.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
