/*
 * Persists EquipBean objects in the seventeen-column EQUIP_BEAN table using the same greenDAO
 * pattern. The static createTable and dropTable handle the schema, the two bindValues overloads
 * write, readKey and readEntity read, and updateKeyAfterInsert copies SQLite's new row id back.
 * The two flags, active and canExchange, are stored as 0 or 1 integers and are reached as fields
 * rather than through getters. Property ordinals, column order in CREATE TABLE, bind indexes
 * (ordinal + 1) and cursor offsets (offset + ordinal) must stay in step.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.EquipBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for EquipBean rows in EQUIP_BEAN. The id field is the primary key (_id).
 */
public class EquipBeanDao extends AbstractDao<EquipBean, Long> {

    /**
     * This matches the quoted literal in createTable and dropTable, which spell the name out
     * rather than using this constant.
     */
    public static final String TABLENAME = "EQUIP_BEAN";

    /**
     * Properties of entity EquipBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property; as a Long it may be null on an entity that has not been
         * inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Count = new Property(2, int.class, "count", false, "COUNT");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property CoverImg = new Property(6, String.class, "coverImg", false, "COVER_IMG");
        public final static Property PreCondition = new Property(7, String.class, "preCondition", false, "PRE_CONDITION");
        /**
         * BelongTo and ArtistId are primitive longs, so their columns are NOT NULL and they are
         * always bound, as 0 if never assigned in Java.
         */
        public final static Property BelongTo = new Property(8, long.class, "belongTo", false, "BELONG_TO");
        public final static Property Curl = new Property(9, String.class, "curl", false, "CURL");
        public final static Property ArtistId = new Property(10, long.class, "artistId", false, "ARTIST_ID");
        public final static Property CreateDate = new Property(11, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreateBy = new Property(12, String.class, "createBy", false, "CREATE_BY");
        public final static Property UpdateDate = new Property(13, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property UpdateBy = new Property(14, String.class, "updateBy", false, "UPDATE_BY");
        /**
         * Booleans map to INTEGER NOT NULL columns holding 1 for true and 0 for false.
         */
        public final static Property Active = new Property(15, boolean.class, "active", false, "ACTIVE");
        public final static Property CanExchange = new Property(16, boolean.class, "canExchange", false, "CAN_EXCHANGE");
    }


    public EquipBeanDao(DaoConfig config) {
        super(config);
    }

    public EquipBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the CREATE TABLE does nothing when EQUIP_BEAN already exists;
        // with false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTENT\" TEXT ," + // 1: content
                "\"COUNT\" INTEGER NOT NULL ," + // 2: count
                "\"DESCRIPTION\" TEXT ," + // 3: description
                "\"NAME\" TEXT ," + // 4: name
                "\"TYPE\" TEXT ," + // 5: type
                "\"COVER_IMG\" TEXT ," + // 6: coverImg
                "\"PRE_CONDITION\" TEXT ," + // 7: preCondition
                "\"BELONG_TO\" INTEGER NOT NULL ," + // 8: belongTo
                "\"CURL\" TEXT ," + // 9: curl
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 10: artistId
                "\"CREATE_DATE\" INTEGER ," + // 11: createDate
                "\"CREATE_BY\" TEXT ," + // 12: createBy
                "\"UPDATE_DATE\" INTEGER ," + // 13: updateDate
                "\"UPDATE_BY\" TEXT ," + // 14: updateBy
                "\"ACTIVE\" INTEGER NOT NULL ," + // 15: active
                "\"CAN_EXCHANGE\" INTEGER NOT NULL);"); // 16: canExchange
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipBean entity) {
        // Parameters skipped by the null checks below stay NULL only because of this clear.
        // Without it, a reused statement would keep the last entity's strings or dates.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String contentValue = entity.getContent();
        if (contentValue != null) {
            stmt.bindString(2, contentValue);
        }
        // count has no null check because int is primitive and the COUNT column is NOT NULL.
        stmt.bindLong(3, entity.getCount());

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(4, descriptionValue);
        }

        String nameValue = entity.getName();
        if (nameValue != null) {
            stmt.bindString(5, nameValue);
        }

        String typeValue = entity.getType();
        if (typeValue != null) {
            stmt.bindString(6, typeValue);
        }

        String coverImgValue = entity.getCoverImg();
        if (coverImgValue != null) {
            stmt.bindString(7, coverImgValue);
        }

        String preConditionValue = entity.getPreCondition();
        if (preConditionValue != null) {
            stmt.bindString(8, preConditionValue);
        }
        stmt.bindLong(9, entity.getBelongTo());

        String curlValue = entity.getCurl();
        if (curlValue != null) {
            stmt.bindString(10, curlValue);
        }
        stmt.bindLong(11, entity.getArtistId());

        // createDate and updateDate are bound as milliseconds since the epoch, so a Date at 2500
        // ms is bound as 2500.
        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(12, createDateValue.getTime());
        }

        String createByValue = entity.getCreateBy();
        if (createByValue != null) {
            stmt.bindString(13, createByValue);
        }

        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindLong(14, updateDateValue.getTime());
        }

        String updateByValue = entity.getUpdateBy();
        if (updateByValue != null) {
            stmt.bindString(15, updateByValue);
        }
        // active and canExchange are read as fields directly, so they must stay visible from this
        // package; true binds 1 and false binds 0.
        stmt.bindLong(16, entity.active ? 1L : 0L);
        stmt.bindLong(17, entity.canExchange ? 1L : 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's own SQLiteStatement. A column added to
     * one must be added to the other at the same index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String contentValue = entity.getContent();
        if (contentValue != null) {
            stmt.bindString(2, contentValue);
        }
        stmt.bindLong(3, entity.getCount());

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(4, descriptionValue);
        }

        String nameValue = entity.getName();
        if (nameValue != null) {
            stmt.bindString(5, nameValue);
        }

        String typeValue = entity.getType();
        if (typeValue != null) {
            stmt.bindString(6, typeValue);
        }

        String coverImgValue = entity.getCoverImg();
        if (coverImgValue != null) {
            stmt.bindString(7, coverImgValue);
        }

        String preConditionValue = entity.getPreCondition();
        if (preConditionValue != null) {
            stmt.bindString(8, preConditionValue);
        }
        stmt.bindLong(9, entity.getBelongTo());

        String curlValue = entity.getCurl();
        if (curlValue != null) {
            stmt.bindString(10, curlValue);
        }
        stmt.bindLong(11, entity.getArtistId());

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(12, createDateValue.getTime());
        }

        String createByValue = entity.getCreateBy();
        if (createByValue != null) {
            stmt.bindString(13, createByValue);
        }

        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindLong(14, updateDateValue.getTime());
        }

        String updateByValue = entity.getUpdateBy();
        if (updateByValue != null) {
            stmt.bindString(15, updateByValue);
        }
        stmt.bindLong(16, entity.active ? 1L : 0L);
        stmt.bindLong(17, entity.canExchange ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset + 0 is read, giving the key alone, or null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EquipBean readEntity(Cursor cursor, int offset) {
        // Delegates to the filling overload, so both entry points share one column mapping.
        EquipBean entity = new EquipBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EquipBean entity, int offset) {
        // Column positions are relative to offset, so with offset 0 the seventeenth column,
        // canExchange, is index 16.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // count, belongTo and artistId are read with no isNull check because their columns cannot
        // be NULL.
        entity.setCount(cursor.getInt(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoverImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPreCondition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBelongTo(cursor.getLong(offset + 8));
        entity.setCurl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistId(cursor.getLong(offset + 10));
        // A stored 2500 comes back as new Date(2500); NULL stays a null Date.
        entity.setCreateDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setCreateBy(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdateDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setUpdateBy(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Any nonzero stored value becomes true, so 1 and 2 both read as true and only 0 reads as
        // false.
        entity.active = cursor.getShort(offset + 15) != 0;
        entity.canExchange = cursor.getShort(offset + 16) != 0;
     }

    @Override
    protected final Long updateKeyAfterInsert(EquipBean entity, long rowId) {
        // Copies the rowid SQLite gave the new row into id. A bean inserted with a null id then
        // holds, for example, 7, and later updates target row 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EquipBean entity) {
        // Returns a null key for a null entity instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipBean entity) {
        // Needs a non-null entity; true means the bean already carries an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao the entity can be modified after insert, so the key from
        // updateKeyAfterInsert is written back to it.
        return true;
    }

}
