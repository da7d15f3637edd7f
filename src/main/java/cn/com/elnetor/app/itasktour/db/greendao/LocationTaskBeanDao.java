/*
 * Stores LocationTaskBean objects in the 28-column LOCATION_TASK_BEAN table, dividing the work the
 * same way as the other DAOs. createTable and dropTable handle the schema, the bindValues pair
 * writes an entity's fields as statement parameters, readKey and readEntity rebuild entities from
 * cursor rows, and updateKeyAfterInsert puts SQLite's new row id into the entity. Coordinates are
 * stored as REAL doubles, the two flags as 0 or 1 integers, the two Dates as epoch milliseconds,
 * and the int and long fields as NOT NULL integers. For each field, the ordinal in Properties, its
 * place in CREATE TABLE, the bind index minus one and the cursor offset step must be the same
 * number.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for LocationTaskBean rows in LOCATION_TASK_BEAN. The id field is the primary key (_id).
 */
public class LocationTaskBeanDao extends AbstractDao<LocationTaskBean, Long> {

    /**
     * createTable and dropTable repeat this same name as a literal instead of reading the
     * constant.
     */
    public static final String TABLENAME = "LOCATION_TASK_BEAN";

    /**
     * Properties of entity LocationTaskBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the nullable primary key. LocalId is also a Long but is an ordinary column, so it
         * may be null without affecting the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, Long.class, "localId", false, "LOCAL_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property CoverImg = new Property(3, String.class, "coverImg", false, "COVER_IMG");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property Size = new Property(5, int.class, "size", false, "SIZE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property LocationDesc = new Property(7, String.class, "locationDesc", false, "LOCATION_DESC");
        /**
         * Longtitude, Laititude, VLatitude and VLongitude are doubles kept in REAL NOT NULL
         * columns, so they are always written, as 0.0 if never set in Java.
         */
        public final static Property Longtitude = new Property(8, double.class, "longtitude", false, "LONGTITUDE");
        public final static Property Laititude = new Property(9, double.class, "laititude", false, "LAITITUDE");
        public final static Property WorkRange = new Property(10, long.class, "workRange", false, "WORK_RANGE");
        /**
         * IsGps and IsUnbind are booleans saved as 1 or 0 in INTEGER NOT NULL columns.
         */
        public final static Property IsGps = new Property(11, boolean.class, "isGps", false, "IS_GPS");
        public final static Property IsUnbind = new Property(12, boolean.class, "isUnbind", false, "IS_UNBIND");
        /**
         * TripUpdateDate is a plain long in a NOT NULL column. UpdateDate and CreateDate, by
         * contrast, are Dates stored as nullable milliseconds.
         */
        public final static Property TripUpdateDate = new Property(13, long.class, "tripUpdateDate", false, "TRIP_UPDATE_DATE");
        public final static Property MyTripModelId = new Property(14, long.class, "myTripModelId", false, "MY_TRIP_MODEL_ID");
        public final static Property Description = new Property(15, String.class, "description", false, "DESCRIPTION");
        public final static Property TriggerMode = new Property(16, int.class, "triggerMode", false, "TRIGGER_MODE");
        public final static Property ContentMode = new Property(17, int.class, "contentMode", false, "CONTENT_MODE");
        public final static Property FinishDesc = new Property(18, String.class, "finishDesc", false, "FINISH_DESC");
        public final static Property PreCondition = new Property(19, String.class, "preCondition", false, "PRE_CONDITION");
        public final static Property UpdateDate = new Property(20, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property CreateDate = new Property(21, java.util.Date.class, "createDate", false, "CREATE_DATE");
        /**
         * Seq, IconShow, TraceStartTime and SafetyZone are ints, so their columns are NOT NULL and
         * a Java default of 0 is written as 0.
         */
        public final static Property Seq = new Property(22, int.class, "seq", false, "SEQ");
        public final static Property IconShow = new Property(23, int.class, "iconShow", false, "ICON_SHOW");
        public final static Property TraceStartTime = new Property(24, int.class, "traceStartTime", false, "TRACE_START_TIME");
        public final static Property SafetyZone = new Property(25, int.class, "safetyZone", false, "SAFETY_ZONE");
        public final static Property VLatitude = new Property(26, double.class, "vLatitude", false, "V_LATITUDE");
        public final static Property VLongitude = new Property(27, double.class, "vLongitude", false, "V_LONGITUDE");
    }


    public LocationTaskBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run against a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_TASK_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCAL_ID\" INTEGER ," + // 1: localId
                "\"STATUS\" TEXT ," + // 2: status
                "\"COVER_IMG\" TEXT ," + // 3: coverImg
                "\"ICON\" TEXT ," + // 4: icon
                "\"SIZE\" INTEGER NOT NULL ," + // 5: size
                "\"TITLE\" TEXT ," + // 6: title
                "\"LOCATION_DESC\" TEXT ," + // 7: locationDesc
                "\"LONGTITUDE\" REAL NOT NULL ," + // 8: longtitude
                "\"LAITITUDE\" REAL NOT NULL ," + // 9: laititude
                "\"WORK_RANGE\" INTEGER NOT NULL ," + // 10: workRange
                "\"IS_GPS\" INTEGER NOT NULL ," + // 11: isGps
                "\"IS_UNBIND\" INTEGER NOT NULL ," + // 12: isUnbind
                "\"TRIP_UPDATE_DATE\" INTEGER NOT NULL ," + // 13: tripUpdateDate
                "\"MY_TRIP_MODEL_ID\" INTEGER NOT NULL ," + // 14: myTripModelId
                "\"DESCRIPTION\" TEXT ," + // 15: description
                "\"TRIGGER_MODE\" INTEGER NOT NULL ," + // 16: triggerMode
                "\"CONTENT_MODE\" INTEGER NOT NULL ," + // 17: contentMode
                "\"FINISH_DESC\" TEXT ," + // 18: finishDesc
                "\"PRE_CONDITION\" TEXT ," + // 19: preCondition
                "\"UPDATE_DATE\" INTEGER ," + // 20: updateDate
                "\"CREATE_DATE\" INTEGER ," + // 21: createDate
                "\"SEQ\" INTEGER NOT NULL ," + // 22: seq
                "\"ICON_SHOW\" INTEGER NOT NULL ," + // 23: iconShow
                "\"TRACE_START_TIME\" INTEGER NOT NULL ," + // 24: traceStartTime
                "\"SAFETY_ZONE\" INTEGER NOT NULL ," + // 25: safetyZone
                "\"V_LATITUDE\" REAL NOT NULL ," + // 26: vLatitude
                "\"V_LONGITUDE\" REAL NOT NULL);"); // 27: vLongitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_TASK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationTaskBean entity) {
        // Every parameter starts as NULL after this. Because the null checks below skip binding, a
        // null string, Long or Date is written as NULL rather than whatever a reused statement
        // held before.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // localId is bound only when non-null, so a null localId lands as NULL in LOCAL_ID.
        Long localIdValue = entity.getLocalId();
        if (localIdValue != null) {
            stmt.bindLong(2, localIdValue);
        }

        String statusValue = entity.getStatus();
        if (statusValue != null) {
            stmt.bindString(3, statusValue);
        }

        String coverImgValue = entity.getCoverImg();
        if (coverImgValue != null) {
            stmt.bindString(4, coverImgValue);
        }

        String iconValue = entity.getIcon();
        if (iconValue != null) {
            stmt.bindString(5, iconValue);
        }
        stmt.bindLong(6, entity.getSize());

        String titleValue = entity.getTitle();
        if (titleValue != null) {
            stmt.bindString(7, titleValue);
        }

        String locationDescValue = entity.getLocationDesc();
        if (locationDescValue != null) {
            stmt.bindString(8, locationDescValue);
        }
        // The doubles bind as REAL with no null check because their getters return primitives.
        stmt.bindDouble(9, entity.getLongtitude());
        stmt.bindDouble(10, entity.getLaititude());
        stmt.bindLong(11, entity.getWorkRange());
        // true becomes 1 and false becomes 0; readEntity reverses this with getShort != 0.
        stmt.bindLong(12, entity.getIsGps() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsUnbind() ? 1L : 0L);
        // tripUpdateDate is bound as the raw long it already is, without any Date conversion.
        stmt.bindLong(14, entity.getTripUpdateDate());
        stmt.bindLong(15, entity.getMyTripModelId());

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(16, descriptionValue);
        }
        stmt.bindLong(17, entity.getTriggerMode());
        stmt.bindLong(18, entity.getContentMode());

        String finishDescValue = entity.getFinishDesc();
        if (finishDescValue != null) {
            stmt.bindString(19, finishDescValue);
        }

        String preConditionValue = entity.getPreCondition();
        if (preConditionValue != null) {
            stmt.bindString(20, preConditionValue);
        }

        // updateDate and createDate are bound as getTime(), so a Date at 60000 ms is stored as
        // 60000; a null Date stays NULL.
        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindLong(21, updateDateValue.getTime());
        }

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(22, createDateValue.getTime());
        }
        // The bind index is ordinal + 1: seq has ordinal 22 and binds at 23, and vLongitude has
        // ordinal 27 and binds at 28.
        stmt.bindLong(23, entity.getSeq());
        stmt.bindLong(24, entity.getIconShow());
        stmt.bindLong(25, entity.getTraceStartTime());
        stmt.bindLong(26, entity.getSafetyZone());
        stmt.bindDouble(27, entity.getVLatitude());
        stmt.bindDouble(28, entity.getVLongitude());
    }

    /**
     * Does the same as the DatabaseStatement version for Android's SQLiteStatement. Both must list
     * the same fields at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationTaskBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        Long localIdValue = entity.getLocalId();
        if (localIdValue != null) {
            stmt.bindLong(2, localIdValue);
        }

        String statusValue = entity.getStatus();
        if (statusValue != null) {
            stmt.bindString(3, statusValue);
        }

        String coverImgValue = entity.getCoverImg();
        if (coverImgValue != null) {
            stmt.bindString(4, coverImgValue);
        }

        String iconValue = entity.getIcon();
        if (iconValue != null) {
            stmt.bindString(5, iconValue);
        }
        stmt.bindLong(6, entity.getSize());

        String titleValue = entity.getTitle();
        if (titleValue != null) {
            stmt.bindString(7, titleValue);
        }

        String locationDescValue = entity.getLocationDesc();
        if (locationDescValue != null) {
            stmt.bindString(8, locationDescValue);
        }
        stmt.bindDouble(9, entity.getLongtitude());
        stmt.bindDouble(10, entity.getLaititude());
        stmt.bindLong(11, entity.getWorkRange());
        stmt.bindLong(12, entity.getIsGps() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsUnbind() ? 1L : 0L);
        stmt.bindLong(14, entity.getTripUpdateDate());
        stmt.bindLong(15, entity.getMyTripModelId());

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(16, descriptionValue);
        }
        stmt.bindLong(17, entity.getTriggerMode());
        stmt.bindLong(18, entity.getContentMode());

        String finishDescValue = entity.getFinishDesc();
        if (finishDescValue != null) {
            stmt.bindString(19, finishDescValue);
        }

        String preConditionValue = entity.getPreCondition();
        if (preConditionValue != null) {
            stmt.bindString(20, preConditionValue);
        }

        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindLong(21, updateDateValue.getTime());
        }

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(22, createDateValue.getTime());
        }
        stmt.bindLong(23, entity.getSeq());
        stmt.bindLong(24, entity.getIconShow());
        stmt.bindLong(25, entity.getTraceStartTime());
        stmt.bindLong(26, entity.getSafetyZone());
        stmt.bindDouble(27, entity.getVLatitude());
        stmt.bindDouble(28, entity.getVLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationTaskBean readEntity(Cursor cursor, int offset) {
        // Creates an empty bean and fills it through the three-argument overload, so both entry
        // points share one mapping.
        LocationTaskBean entity = new LocationTaskBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationTaskBean entity, int offset) {
        // offset is the first column of this entity in the row. With offset 0, vLongitude is read
        // from column 27; with offset 10, from column 37.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // localId keeps its null: a NULL column gives null rather than 0.
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.getInt(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocationDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Primitive columns are NOT NULL, so they are read with no isNull check.
        entity.setLongtitude(cursor.getDouble(offset + 8));
        entity.setLaititude(cursor.getDouble(offset + 9));
        entity.setWorkRange(cursor.getLong(offset + 10));
        // Any nonzero stored value reads as true.
        entity.setIsGps(cursor.getShort(offset + 11) != 0);
        entity.setIsUnbind(cursor.getShort(offset + 12) != 0);
        entity.setTripUpdateDate(cursor.getLong(offset + 13));
        entity.setMyTripModelId(cursor.getLong(offset + 14));
        entity.setDescription(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTriggerMode(cursor.getInt(offset + 16));
        entity.setContentMode(cursor.getInt(offset + 17));
        entity.setFinishDesc(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPreCondition(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // Milliseconds become Dates again: 60000 gives new Date(60000), and NULL gives null.
        entity.setUpdateDate(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setCreateDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setSeq(cursor.getInt(offset + 22));
        entity.setIconShow(cursor.getInt(offset + 23));
        entity.setTraceStartTime(cursor.getInt(offset + 24));
        entity.setSafetyZone(cursor.getInt(offset + 25));
        entity.setVLatitude(cursor.getDouble(offset + 26));
        // The last field read has ordinal 27, so the cursor must supply offset + 28 columns for
        // this entity.
        entity.setVLongitude(cursor.getDouble(offset + 27));
     }

    @Override
    protected final Long updateKeyAfterInsert(LocationTaskBean entity, long rowId) {
        // rowId is the rowid SQLite returned, which equals _id. Storing it lets later updates and
        // deletes find the row; a rowId of 12 makes getId() return 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationTaskBean entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocationTaskBean entity) {
        // Must be given a non-null entity; reports whether an id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares to AbstractDao that the bean can be changed after insert, so
        // updateKeyAfterInsert may write the id into it.
        return true;
    }

}
