/*
 * Maps AD objects to the four-column AD table, reading and writing the entity's id, title, image
 * and link fields directly. Each Properties index matches the CREATE TABLE column order and the
 * bind position (index plus one), and the bind and read methods must keep that same order. After
 * an insert, the generated row id is written into the entity's id field.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.AD;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for AD rows in AD. The id field is the primary key (_id).
 */
public class ADDao extends AbstractDao<AD, Long> {

    public static final String TABLENAME = "AD";

    /**
     * Properties of entity AD, for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the key column _id; the true flag marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Link = new Property(3, String.class, "link", false, "LINK");
    }


    public ADDao(DaoConfig config) {
        super(config);
    }

    public ADDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table leaves the table and its rows
        // untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"IMAGE\" TEXT ," + // 2: image
                "\"LINK\" TEXT);"); // 3: link
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AD entity) {
        // Statements are reused between entities and null fields are skipped below, so clearing
        // first makes a skipped position bind NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long idValue = entity.id;
        if (idValue != null) {
            // With no id bound, _id is NULL on insert, and SQLite picks the next row id because
            // _id is an INTEGER PRIMARY KEY.
            stmt.bindLong(1, idValue);
        }

        String titleValue = entity.title;
        if (titleValue != null) {
            stmt.bindString(2, titleValue);
        }

        String imageValue = entity.image;
        if (imageValue != null) {
            stmt.bindString(3, imageValue);
        }

        String linkValue = entity.link;
        if (linkValue != null) {
            stmt.bindString(4, linkValue);
        }
    }

    /**
     * Same binding as above, for a plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AD entity) {
        stmt.clearBindings();

        Long idValue = entity.id;
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String titleValue = entity.title;
        if (titleValue != null) {
            stmt.bindString(2, titleValue);
        }

        String imageValue = entity.image;
        if (imageValue != null) {
            stmt.bindString(3, imageValue);
        }

        String linkValue = entity.link;
        if (linkValue != null) {
            stmt.bindString(4, linkValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row; the entity's column 0
        // is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AD readEntity(Cursor cursor, int offset) {
        AD entity = new AD();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AD entity, int offset) {
        // The isNull check keeps a NULL _id as null rather than 0.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.image = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.link = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
     }

    @Override
    protected final Long updateKeyAfterInsert(AD entity, long rowId) {
        // Stores the row id SQLite assigned, so the object can be updated or deleted by key
        // afterwards.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(AD entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AD entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
