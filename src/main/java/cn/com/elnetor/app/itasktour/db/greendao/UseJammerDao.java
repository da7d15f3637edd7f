/*
 * Maps UseJammer objects to the USE_JAMMER table for greenDAO's AbstractDao. Ten columns hold the
 * id, user id and name, trip and team ids, action, the two hide strings, a start time and a show
 * type. bindValues writes them as parameters 1 to 10, and readEntity reads them from cursor
 * columns offset to offset + 9. After an insert, the assigned row id becomes the entity's id. No
 * Date conversion happens here: startTime is a plain long that is stored and read as is.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for UseJammer rows in USE_JAMMER. The id field is the primary key (_id).
 */
public class UseJammerDao extends AbstractDao<UseJammer, Long> {

    public static final String TABLENAME = "USE_JAMMER";

    /**
     * Properties of entity UseJammer, for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal plus one gives the bind index, and offset plus ordinal gives the cursor
         * column; ShowType, ordinal 9, is bound at 10 and read at offset + 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, long.class, "userid", false, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Tripid = new Property(3, int.class, "tripid", false, "TRIPID");
        public final static Property Teamid = new Property(4, int.class, "teamid", false, "TEAMID");
        public final static Property Action = new Property(5, String.class, "action", false, "ACTION");
        public final static Property HideOver = new Property(6, String.class, "hideOver", false, "HIDE_OVER");
        public final static Property HideCooling = new Property(7, String.class, "hideCooling", false, "HIDE_COOLING");
        /**
         * START_TIME is a long field in a NOT NULL INTEGER column, so it is bound and read without
         * conversion or null checks.
         */
        public final static Property StartTime = new Property(8, long.class, "startTime", false, "START_TIME");
        public final static Property ShowType = new Property(9, int.class, "showType", false, "SHOW_TYPE");
    }


    public UseJammerDao(DaoConfig config) {
        super(config);
    }

    public UseJammerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER NOT NULL columns correspond to primitive fields; TEXT columns correspond to
        // Strings that may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"USE_JAMMER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERID\" INTEGER NOT NULL ," + // 1: userid
                "\"USERNAME\" TEXT ," + // 2: username
                "\"TRIPID\" INTEGER NOT NULL ," + // 3: tripid
                "\"TEAMID\" INTEGER NOT NULL ," + // 4: teamid
                "\"ACTION\" TEXT ," + // 5: action
                "\"HIDE_OVER\" TEXT ," + // 6: hideOver
                "\"HIDE_COOLING\" TEXT ," + // 7: hideCooling
                "\"START_TIME\" INTEGER NOT NULL ," + // 8: startTime
                "\"SHOW_TYPE\" INTEGER NOT NULL);"); // 9: showType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USE_JAMMER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UseJammer entity) {
        // Clearing removes values from an earlier bind, so skipped nulls land as NULL.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            // Left unbound when null, so SQLite assigns the row id on insert.
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getUserid());

        String usernameValue = entity.getUsername();
        if (usernameValue != null) {
            stmt.bindString(3, usernameValue);
        }
        // tripid and teamid are ints bound through bindLong, which widens them unchanged.
        stmt.bindLong(4, entity.getTripid());
        stmt.bindLong(5, entity.getTeamid());

        String actionValue = entity.getAction();
        if (actionValue != null) {
            stmt.bindString(6, actionValue);
        }

        String hideOverValue = entity.getHideOver();
        if (hideOverValue != null) {
            // hideOver and hideCooling are Strings and are bound only when non-null.
            stmt.bindString(7, hideOverValue);
        }

        String hideCoolingValue = entity.getHideCooling();
        if (hideCoolingValue != null) {
            stmt.bindString(8, hideCoolingValue);
        }
        // Written as the raw long, so a startTime of 1500 is stored as 1500.
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getShowType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UseJammer entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement, with the same
        // ten indexes.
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
        stmt.bindLong(4, entity.getTripid());
        stmt.bindLong(5, entity.getTeamid());

        String actionValue = entity.getAction();
        if (actionValue != null) {
            stmt.bindString(6, actionValue);
        }

        String hideOverValue = entity.getHideOver();
        if (hideOverValue != null) {
            stmt.bindString(7, hideOverValue);
        }

        String hideCoolingValue = entity.getHideCooling();
        if (hideCoolingValue != null) {
            stmt.bindString(8, hideCoolingValue);
        }
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getShowType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null only when the id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UseJammer readEntity(Cursor cursor, int offset) {
        UseJammer entity = new UseJammer();
        // Fills a new instance through the overload below.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UseJammer entity, int offset) {
        // Nullable columns go through isNull so that NULL becomes null; with offset 4, username is
        // read from column 6 and showType from column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.getLong(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // tripid and teamid come back through getInt, matching their int fields.
        entity.setTripid(cursor.getInt(offset + 3));
        entity.setTeamid(cursor.getInt(offset + 4));
        entity.setAction(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHideOver(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHideCooling(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // startTime comes back exactly as stored, 1500 for 1500.
        entity.setStartTime(cursor.getLong(offset + 8));
        entity.setShowType(cursor.getInt(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(UseJammer entity, long rowId) {
        // Stores the row id SQLite assigned as the entity id and returns it as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UseJammer entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UseJammer entity) {
        // A key is present only once id is non-null, as after an insert or a read.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO modify UseJammer instances in place, as setId after an
        // insert does.
        return true;
    }

}
