/*
 * Maps MomentBean objects to the MOMENT_BEAN table for greenDAO's AbstractDao. bindValues copies
 * the id, link, date, star count and starred flag into statement parameters 1 to 5. readEntity
 * copies cursor columns offset to offset + 4 back in the same order. updateKeyAfterInsert gives a
 * newly inserted bean its row id. urlLink and createDate are read and written as fields directly,
 * while the other values go through getters and setters.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.MomentBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for MomentBean rows in MOMENT_BEAN. The id field is the primary key (_id).
 */
public class MomentBeanDao extends AbstractDao<MomentBean, Long> {

    public static final String TABLENAME = "MOMENT_BEAN";

    /**
     * Properties of entity MomentBean, for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UrlLink = new Property(1, String.class, "urlLink", false, "URL_LINK");
        public final static Property CreateDate = new Property(2, java.util.Date.class, "createDate", false, "CREATE_DATE");
        /**
         * STAR_COUNT and STARED are NOT NULL because their fields are primitives that always have
         * a value to bind.
         */
        public final static Property StarCount = new Property(3, int.class, "starCount", false, "STAR_COUNT");
        public final static Property Stared = new Property(4, boolean.class, "stared", false, "STARED");
    }


    public MomentBeanDao(DaoConfig config) {
        super(config);
    }

    public MomentBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite has no boolean type, so STARED is an INTEGER holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"MOMENT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL_LINK\" TEXT ," + // 1: urlLink
                "\"CREATE_DATE\" INTEGER ," + // 2: createDate
                "\"STAR_COUNT\" INTEGER NOT NULL ," + // 3: starCount
                "\"STARED\" INTEGER NOT NULL);"); // 4: stared
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MomentBean entity) {
        // Clears old parameters so that a null link or date reaches the row as NULL.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            // Left unbound when null, so SQLite fills in the row id on insert.
            stmt.bindLong(1, idValue);
        }

        String urlLinkValue = entity.urlLink;
        if (urlLinkValue != null) {
            stmt.bindString(2, urlLinkValue);
        }

        java.util.Date createDateValue = entity.createDate;
        if (createDateValue != null) {
            // The date is stored as milliseconds from getTime(), e.g. 2000 for a Date 2000 ms
            // after the epoch.
            stmt.bindLong(3, createDateValue.getTime());
        }
        stmt.bindLong(4, entity.getStarCount());
        // true is written as 1 and false as 0.
        stmt.bindLong(5, entity.getStared() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentBean entity) {
        // Must match the DatabaseStatement overload binding for binding; a mismatch would store
        // different columns depending on which statement type is used.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String urlLinkValue = entity.urlLink;
        if (urlLinkValue != null) {
            stmt.bindString(2, urlLinkValue);
        }

        java.util.Date createDateValue = entity.createDate;
        if (createDateValue != null) {
            stmt.bindLong(3, createDateValue.getTime());
        }
        stmt.bindLong(4, entity.getStarCount());
        stmt.bindLong(5, entity.getStared() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MomentBean readEntity(Cursor cursor, int offset) {
        MomentBean entity = new MomentBean();
        // Fills a new bean through the overload below, which can also fill an existing instance.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MomentBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.urlLink = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // A NULL CREATE_DATE stays null; otherwise the millisecond count becomes a Date, so 2000
        // gives new Date(2000).
        entity.createDate = cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2));
        entity.setStarCount(cursor.getInt(offset + 3));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setStared(cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(MomentBean entity, long rowId) {
        // The assigned row id becomes the bean's id and its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MomentBean entity) {
        // Returns null for a null bean rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MomentBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
