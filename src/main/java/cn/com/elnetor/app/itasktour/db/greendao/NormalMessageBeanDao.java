/*
 * Maps NormalMessageBean objects to rows of the SQLite table NORMAL_MESSAGE_BEAN for greenDAO's
 * AbstractDao, keyed by the nullable Long sd stored in column _id, the last of 13 columns.
 * bindValues fills parameters 1 to 13 in the order createTable declares, and readEntity and
 * readKey read cursor columns offset+0 to offset+12 in that order. updateKeyAfterInsert copies the
 * assigned row id into sd after an insert, which is what getKey and hasKey then report. The
 * Properties ordinals, column list, bind indexes and cursor offsets must stay aligned.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.NormalMessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

public class NormalMessageBeanDao extends AbstractDao<NormalMessageBean, Long> {

    public static final String TABLENAME = "NORMAL_MESSAGE_BEAN";

    /**
     * Properties of entity NormalMessageBean, for referencing column names.
     */
    public static class Properties {
        public final static Property Msg = new Property(0, String.class, "msg", false, "MSG");
        /**
         * int fields such as this one, Format and Mtype are bound with bindLong and read back with
         * getInt, so they pass through a 64-bit INTEGER column as 32-bit values.
         */
        public final static Property FromType = new Property(1, int.class, "fromType", false, "FROM_TYPE");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property TeamId = new Property(3, long.class, "teamId", false, "TEAM_ID");
        public final static Property TripId = new Property(4, long.class, "tripId", false, "TRIP_ID");
        public final static Property Format = new Property(5, int.class, "format", false, "FORMAT");
        public final static Property Mtype = new Property(6, int.class, "mtype", false, "MTYPE");
        public final static Property Un = new Property(7, String.class, "un", false, "UN");
        public final static Property Tn = new Property(8, String.class, "tn", false, "TN");
        public final static Property Td = new Property(9, String.class, "td", false, "TD");
        public final static Property ExtraInfo = new Property(10, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property Rd = new Property(11, boolean.class, "rd", false, "RD");
        /**
         * Sd is the one property flagged as primary key and maps to column _id; its ordinal 12 is
         * why readKey and both readEntity overloads take the key from offset+12.
         */
        public final static Property Sd = new Property(12, Long.class, "sd", true, "_id");
    }


    public NormalMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NormalMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns the call into a no-op for an existing table instead of an SQLite
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Here _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so when sd is left NULL SQLite
        // normally picks one more than the current largest id, and an id freed by deleting the top
        // row can be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"NORMAL_MESSAGE_BEAN\" (" + //
                "\"MSG\" TEXT," + // 0: msg
                "\"FROM_TYPE\" INTEGER NOT NULL ," + // 1: fromType
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"TEAM_ID\" INTEGER NOT NULL ," + // 3: teamId
                "\"TRIP_ID\" INTEGER NOT NULL ," + // 4: tripId
                "\"FORMAT\" INTEGER NOT NULL ," + // 5: format
                "\"MTYPE\" INTEGER NOT NULL ," + // 6: mtype
                "\"UN\" TEXT," + // 7: un
                "\"TN\" TEXT," + // 8: tn
                "\"TD\" TEXT," + // 9: td
                "\"EXTRA_INFO\" TEXT," + // 10: extraInfo
                "\"RD\" INTEGER NOT NULL ," + // 11: rd
                "\"_id\" INTEGER PRIMARY KEY );"); // 12: sd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORMAL_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NormalMessageBean entity) {
        // Clears old bindings so that null strings and a null sd, which are skipped below, go in
        // as NULL rather than as a value left from an earlier entity.
        stmt.clearBindings();
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(1, msg);
        }
        // fromType, an int, widens to long for binding; the same holds for format and mtype.
        stmt.bindLong(2, entity.getFromType());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getTeamId());
        stmt.bindLong(5, entity.getTripId());
        stmt.bindLong(6, entity.getFormat());
        stmt.bindLong(7, entity.getMtype());
 
        String un = entity.getUn();
        if (un != null) {
            stmt.bindString(8, un);
        }
 
        String tn = entity.getTn();
        if (tn != null) {
            stmt.bindString(9, tn);
        }
 
        String td = entity.getTd();
        if (td != null) {
            stmt.bindString(10, td);
        }
 
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(11, extraInfo);
        }
        // rd is written as 1 for true and 0 for false; readers treat any non-zero value as true.
        stmt.bindLong(12, entity.getRd() ? 1L: 0L);
 
        // Binding sd last matches _id being the 13th column; when sd is null, SQLite assigns the
        // id on insert.
        Long sd = entity.getSd();
        if (sd != null) {
            stmt.bindLong(13, sd);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NormalMessageBean entity) {
        stmt.clearBindings();
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(1, msg);
        }
        stmt.bindLong(2, entity.getFromType());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getTeamId());
        stmt.bindLong(5, entity.getTripId());
        stmt.bindLong(6, entity.getFormat());
        stmt.bindLong(7, entity.getMtype());
 
        String un = entity.getUn();
        if (un != null) {
            stmt.bindString(8, un);
        }
 
        String tn = entity.getTn();
        if (tn != null) {
            stmt.bindString(9, tn);
        }
 
        String td = entity.getTd();
        if (td != null) {
            stmt.bindString(10, td);
        }
 
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(11, extraInfo);
        }
        stmt.bindLong(12, entity.getRd() ? 1L: 0L);
 
        Long sd = entity.getSd();
        if (sd != null) {
            stmt.bindLong(13, sd);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // For example, with offset 0 the key comes from column 12; NULL there gives a null key.
        return cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
    }    

    /** @inheritdoc */
    @Override
    public NormalMessageBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the ordinal order, ending with sd; nullable text columns go through
        // isNull so absent values become null, while NOT NULL numeric columns are read directly.
        NormalMessageBean entity = new NormalMessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msg
            cursor.getInt(offset + 1), // fromType
            cursor.getLong(offset + 2), // userId
            cursor.getLong(offset + 3), // teamId
            cursor.getLong(offset + 4), // tripId
            cursor.getInt(offset + 5), // format
            cursor.getInt(offset + 6), // mtype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // un
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tn
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // td
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extraInfo
            cursor.getShort(offset + 11) != 0, // rd
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // sd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NormalMessageBean entity, int offset) {
        // Refreshes an existing instance field by field with the same offsets as the
        // constructor-based readEntity.
        entity.setMsg(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFromType(cursor.getInt(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setTeamId(cursor.getLong(offset + 3));
        entity.setTripId(cursor.getLong(offset + 4));
        entity.setFormat(cursor.getInt(offset + 5));
        entity.setMtype(cursor.getInt(offset + 6));
        entity.setUn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTn(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTd(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtraInfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRd(cursor.getShort(offset + 11) != 0);
        entity.setSd(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NormalMessageBean entity, long rowId) {
        // Stores the new row id in sd; as _id is an INTEGER PRIMARY KEY this equals the stored _id
        // value.
        entity.setSd(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NormalMessageBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getSd();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NormalMessageBean entity) {
        // Requires a non-null entity; false until sd has been set by the caller or assigned by an
        // insert.
        return entity.getSd() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
