/*
 * Maps MessageTeamBean objects to rows of the SQLite table MESSAGE_TEAM_BEAN for greenDAO's
 * AbstractDao, keyed by the nullable Long id stored in column _id. Writes go through bindValues,
 * which fills statement parameters 1 to 11 in the column order that createTable declares. Reads go
 * through readEntity and readKey, which take cursor columns offset+0 to offset+10 in that same
 * order. After an insert, updateKeyAfterInsert copies the new row id into the entity, so later
 * getKey and hasKey calls see it. The Properties ordinals, the CREATE TABLE column list, the bind
 * indexes and the cursor offsets must all stay aligned.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

public class MessageTeamBeanDao extends AbstractDao<MessageTeamBean, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which spell it out
     * separately.
     */
    public static final String TABLENAME = "MESSAGE_TEAM_BEAN";

    /**
     * Properties of entity MessageTeamBean, for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: bindValues uses it plus one as the parameter
         * index and readEntity uses it as the cursor offset, so Teamid binds at 1 and reads from
         * offset+0.
         */
        public final static Property Teamid = new Property(0, long.class, "teamid", false, "TEAMID");
        public final static Property Tripid = new Property(1, long.class, "tripid", false, "TRIPID");
        public final static Property Teamname = new Property(2, String.class, "teamname", false, "TEAMNAME");
        public final static Property Leadername = new Property(3, String.class, "leadername", false, "LEADERNAME");
        /**
         * Id is the one property flagged as primary key, mapped to column _id; its ordinal 4 is
         * why readKey reads offset+4.
         */
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        /**
         * Stored as INTEGER milliseconds since the epoch, via Date.getTime on write and new Date
         * on read.
         */
        public final static Property Createtime = new Property(6, java.util.Date.class, "createtime", false, "CREATETIME");
        /**
         * This boolean and NeedResponse are stored as INTEGER 0 or 1.
         */
        public final static Property Isread = new Property(7, boolean.class, "isread", false, "ISREAD");
        public final static Property Message = new Property(8, String.class, "message", false, "MESSAGE");
        public final static Property ActionResult = new Property(9, String.class, "actionResult", false, "ACTION_RESULT");
        public final static Property NeedResponse = new Property(10, boolean.class, "needResponse", false, "NEED_RESPONSE");
    }


    public MessageTeamBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MessageTeamBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, SQLite rejects the CREATE in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive-typed fields become NOT NULL columns, object-typed ones nullable.
        // AUTOINCREMENT on _id makes SQLite pick an id larger than any used before when the id is
        // left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_TEAM_BEAN\" (" + //
                "\"TEAMID\" INTEGER NOT NULL ," + // 0: teamid
                "\"TRIPID\" INTEGER NOT NULL ," + // 1: tripid
                "\"TEAMNAME\" TEXT," + // 2: teamname
                "\"LEADERNAME\" TEXT," + // 3: leadername
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 4: id
                "\"TITLE\" TEXT," + // 5: title
                "\"CREATETIME\" INTEGER," + // 6: createtime
                "\"ISREAD\" INTEGER NOT NULL ," + // 7: isread
                "\"MESSAGE\" TEXT," + // 8: message
                "\"ACTION_RESULT\" TEXT," + // 9: actionResult
                "\"NEED_RESPONSE\" INTEGER NOT NULL );"); // 10: needResponse
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_TEAM_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageTeamBean entity) {
        // Clearing first matters because null fields below are simply not bound; without it a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTeamid());
        stmt.bindLong(2, entity.getTripid());
 
        String teamname = entity.getTeamname();
        if (teamname != null) {
            stmt.bindString(3, teamname);
        }
 
        String leadername = entity.getLeadername();
        if (leadername != null) {
            stmt.bindString(4, leadername);
        }
 
        // A null id stays unbound, so the insert stores NULL in _id and SQLite assigns the row id,
        // which updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        java.util.Date createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(7, createtime.getTime());
        }
        // true becomes 1 and false 0; readEntity reverses this with getShort(...) != 0, so any
        // non-zero stored value reads as true.
        stmt.bindLong(8, entity.getIsread() ? 1L: 0L);
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(9, message);
        }
 
        String actionResult = entity.getActionResult();
        if (actionResult != null) {
            stmt.bindString(10, actionResult);
        }
        stmt.bindLong(11, entity.getNeedResponse() ? 1L: 0L);
    }

    /**
     * Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; any column
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageTeamBean entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTeamid());
        stmt.bindLong(2, entity.getTripid());
 
        String teamname = entity.getTeamname();
        if (teamname != null) {
            stmt.bindString(3, teamname);
        }
 
        String leadername = entity.getLeadername();
        if (leadername != null) {
            stmt.bindString(4, leadername);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        java.util.Date createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(7, createtime.getTime());
        }
        stmt.bindLong(8, entity.getIsread() ? 1L: 0L);
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(9, message);
        }
 
        String actionResult = entity.getActionResult();
        if (actionResult != null) {
            stmt.bindString(10, actionResult);
        }
        stmt.bindLong(11, entity.getNeedResponse() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL. The offset lets this entity's columns start anywhere in a
        // wider cursor row, e.g. offset 3 reads the key from column 7.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public MessageTeamBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so a missing value becomes null rather than 0 or
        // a Date at the epoch; NOT NULL columns are read directly.
        MessageTeamBean entity = new MessageTeamBean( //
            cursor.getLong(offset + 0), // teamid
            cursor.getLong(offset + 1), // tripid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teamname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // leadername
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createtime
            cursor.getShort(offset + 7) != 0, // isread
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // message
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // actionResult
            cursor.getShort(offset + 10) != 0 // needResponse
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageTeamBean entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same offsets as
        // the constructor-based overload.
        entity.setTeamid(cursor.getLong(offset + 0));
        entity.setTripid(cursor.getLong(offset + 1));
        entity.setTeamname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLeadername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatetime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setIsread(cursor.getShort(offset + 7) != 0);
        entity.setMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setActionResult(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNeedResponse(cursor.getShort(offset + 10) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageTeamBean entity, long rowId) {
        // rowId is SQLite's id for the new row; since _id is INTEGER PRIMARY KEY it equals the
        // stored _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageTeamBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageTeamBean entity) {
        // Unlike getKey this dereferences entity, so entity must not be null; it is false for an
        // object whose id has not been set or assigned.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
