/*
 * Maps MessageRelationData objects to rows of the MESSAGE_RELATION_DATA table for greenDAO's
 * AbstractDao, which calls these overrides. bindValues writes entity fields into statement
 * parameters, and readKey and readEntity read them back from a cursor at a caller-given offset.
 * After an insert, the new row id is copied into the entity as its key. The schema and the
 * Properties ordinals fix one column order that every bind and read follows.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.MessageRelationData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for MessageRelationData rows in MESSAGE_RELATION_DATA. The id field is the primary key (_id).
 */
public class MessageRelationDataDao extends AbstractDao<MessageRelationData, Long> {

    public static final String TABLENAME = "MESSAGE_RELATION_DATA";

    /**
     * Properties of entity MessageRelationData, for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position after the cursor offset, and the bind index is the
         * ordinal plus one; Createtime, ordinal 4, is read at offset + 4 and bound at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, long.class, "userid", false, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property Createtime = new Property(4, java.util.Date.class, "createtime", false, "CREATETIME");
    }


    public MessageRelationDataDao(DaoConfig config) {
        super(config);
    }

    public MessageRelationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS clause lets this run on a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_RELATION_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERID\" INTEGER NOT NULL ," + // 1: userid
                "\"USERNAME\" TEXT ," + // 2: username
                "\"ACTION\" TEXT ," + // 3: action
                "\"CREATETIME\" INTEGER);"); // 4: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_RELATION_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageRelationData entity) {
        // Clearing first makes each nullable field skipped below go in as SQL NULL instead of
        // keeping a value bound earlier to this statement.
        stmt.clearBindings();

        // A null id stays unbound, so the INTEGER PRIMARY KEY column gets NULL and SQLite assigns
        // the row id.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getUserid());

        String usernameValue = entity.getUsername();
        if (usernameValue != null) {
            stmt.bindString(3, usernameValue);
        }

        String actionValue = entity.getAction();
        if (actionValue != null) {
            stmt.bindString(4, actionValue);
        }

        java.util.Date createtimeValue = entity.getCreatetime();
        if (createtimeValue != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 1500 is written as 1500.
            stmt.bindLong(5, createtimeValue.getTime());
        }
    }

    /**
     * Same binding for a plain Android SQLiteStatement; keep its indexes and null checks identical
     * to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageRelationData entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getUserid());

        String usernameValue = entity.getUsername();
        if (usernameValue != null) {
            stmt.bindString(3, usernameValue);
        }

        String actionValue = entity.getAction();
        if (actionValue != null) {
            stmt.bindString(4, actionValue);
        }

        java.util.Date createtimeValue = entity.getCreatetime();
        if (createtimeValue != null) {
            stmt.bindLong(5, createtimeValue.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageRelationData readEntity(Cursor cursor, int offset) {
        MessageRelationData entity = new MessageRelationData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageRelationData entity, int offset) {
        // With offset 3, id comes from column 3 and username from column 5; the isNull checks turn
        // NULL columns into null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.getLong(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatetime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageRelationData entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageRelationData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageRelationData entity) {
        // A null id, as before the first insert, counts as no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO change entities of this type in place, as
        // updateKeyAfterInsert does with setId.
        return true;
    }

}
