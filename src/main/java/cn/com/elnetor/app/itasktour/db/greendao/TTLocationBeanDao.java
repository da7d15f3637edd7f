/*
 * Maps TTLocationBean objects to rows of the SQLite table TTLOCATION_BEAN for greenDAO's
 * AbstractDao, with no primary key, which is why the key type is Void. bindValues fills parameters
 * 1 to 8 in createTable's column order, and readEntity reads cursor columns offset+0 to offset+7
 * the same way. The key methods readKey, getKey, updateKeyAfterInsert and hasKey return null or
 * false whatever the input, so rows carry no key that this class exposes. Properties ordinals,
 * column list, bind indexes and cursor offsets must stay aligned.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.TTLocationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

public class TTLocationBeanDao extends AbstractDao<TTLocationBean, Void> {

    public static final String TABLENAME = "TTLOCATION_BEAN";

    /**
     * Properties of entity TTLocationBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Despite its name, this is an ordinary nullable TEXT column with the primary-key flag
         * false, so the table enforces neither uniqueness nor presence.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        /**
         * Latitude and longitude are double fields stored as REAL NOT NULL and bound with
         * bindDouble.
         */
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        /**
         * Both date columns hold milliseconds since the epoch as INTEGER and may be NULL.
         */
        public final static Property CreateDate = new Property(4, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreateBy = new Property(5, String.class, "createBy", false, "CREATE_BY");
        public final static Property UpdateDate = new Property(6, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property UpdateBy = new Property(7, String.class, "updateBy", false, "UPDATE_BY");
    }


    public TTLocationBeanDao(DaoConfig config) {
        super(config);
    }
    
    public TTLocationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true leaves an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared PRIMARY KEY, so SQLite gives each row only its implicit rowid,
        // which this class does not keep.
        db.execSQL("CREATE TABLE " + constraint + "\"TTLOCATION_BEAN\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"ADDRESS\" TEXT," + // 3: address
                "\"CREATE_DATE\" INTEGER," + // 4: createDate
                "\"CREATE_BY\" TEXT," + // 5: createBy
                "\"UPDATE_DATE\" INTEGER," + // 6: updateDate
                "\"UPDATE_BY\" TEXT);"); // 7: updateBy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TTLOCATION_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TTLocationBean entity) {
        // Clears earlier bindings so skipped null values are written as NULL, not left over from a
        // previous entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Doubles have no null case, so both coordinates are bound unconditionally.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
 
        // For example, a Date one second after the epoch is bound as 1000.
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(5, createDate.getTime());
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(6, createBy);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(7, updateDate.getTime());
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(8, updateBy);
        }
    }

    /**
     * Same mapping for Android's SQLiteStatement; keep both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TTLocationBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(5, createDate.getTime());
        }
 
        String createBy = entity.getCreateBy();
        if (createBy != null) {
            stmt.bindString(6, createBy);
        }
 
        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(7, updateDate.getTime());
        }
 
        String updateBy = entity.getUpdateBy();
        if (updateBy != null) {
            stmt.bindString(8, updateBy);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so the cursor is not read and the result is null for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TTLocationBean readEntity(Cursor cursor, int offset) {
        // Nullable text and date columns go through isNull so absent values become null; the two
        // REAL columns are read directly.
        TTLocationBean entity = new TTLocationBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getDouble(offset + 1), // latitude
            cursor.getDouble(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createBy
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updateDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // updateBy
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TTLocationBean entity, int offset) {
        // Refreshes an existing instance with the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setCreateBy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUpdateBy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TTLocationBean entity, long rowId) {
        // The entity has no primary key
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TTLocationBean entity) {
        // Returns null even for a non-null entity, since there is no key property.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TTLocationBean entity) {
        // false for every entity, including ones already inserted.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
