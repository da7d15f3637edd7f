/*
 * Maps CommentBean objects to rows of the COMMENT_BEAN SQLite table through greenDAO's
 * AbstractDao. The static createTable and dropTable manage the schema. bindValues turns an entity
 * into statement parameters for writes, and readKey and readEntity turn cursor rows back into
 * entities. The column order fixed by Properties, the CREATE TABLE text, the bind indexes and the
 * cursor offsets all have to agree: the property with ordinal n is column n, bind parameter n + 1
 * and cursor column offset + n. After an insert, updateKeyAfterInsert copies the new row id into
 * the entity.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.CommentBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for CommentBean rows in COMMENT_BEAN. The id field is the primary key (_id).
 */
public class CommentBeanDao extends AbstractDao<CommentBean, Long> {

    /**
     * createTable and dropTable write this same name as a literal in their SQL rather than using
     * the constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "COMMENT_BEAN";

    /**
     * Properties of entity CommentBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * Only Id is the key, and its Long type lets an entity carry null before insert so that
         * SQLite picks the id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TripId = new Property(1, long.class, "tripId", false, "TRIP_ID");
        public final static Property TripTitle = new Property(2, String.class, "tripTitle", false, "TRIP_TITLE");
        public final static Property TripImg = new Property(3, String.class, "tripImg", false, "TRIP_IMG");
        public final static Property TripCommentCount = new Property(4, int.class, "tripCommentCount", false, "TRIP_COMMENT_COUNT");
        public final static Property UserName = new Property(5, String.class, "userName", false, "USER_NAME");
        public final static Property UserAvatar = new Property(6, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property CreateDate = new Property(8, java.util.Date.class, "createDate", false, "CREATE_DATE");
    }


    public CommentBeanDao(DaoConfig config) {
        super(config);
    }

    public CommentBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_ID\" INTEGER NOT NULL ," + // 1: tripId
                "\"TRIP_TITLE\" TEXT ," + // 2: tripTitle
                "\"TRIP_IMG\" TEXT ," + // 3: tripImg
                "\"TRIP_COMMENT_COUNT\" INTEGER NOT NULL ," + // 4: tripCommentCount
                "\"USER_NAME\" TEXT ," + // 5: userName
                "\"USER_AVATAR\" TEXT ," + // 6: userAvatar
                "\"CONTENT\" TEXT ," + // 7: content
                "\"CREATE_DATE\" INTEGER);"); // 8: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentBean entity) {
        // Clearing first leaves every parameter NULL unless it is bound below. A null field that
        // is skipped therefore writes NULL, not a value left from the previous entity on a reused
        // statement.
        stmt.clearBindings();

        // A null id is left unbound, so the insert sends NULL for _id and SQLite assigns the
        // rowid, which updateKeyAfterInsert then stores.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getTripId());

        String tripTitleValue = entity.getTripTitle();
        if (tripTitleValue != null) {
            stmt.bindString(3, tripTitleValue);
        }

        String tripImgValue = entity.getTripImg();
        if (tripImgValue != null) {
            stmt.bindString(4, tripImgValue);
        }
        stmt.bindLong(5, entity.getTripCommentCount());

        String userNameValue = entity.getUserName();
        if (userNameValue != null) {
            stmt.bindString(6, userNameValue);
        }

        String userAvatarValue = entity.getUserAvatar();
        if (userAvatarValue != null) {
            stmt.bindString(7, userAvatarValue);
        }

        String contentValue = entity.getContent();
        if (contentValue != null) {
            stmt.bindString(8, contentValue);
        }

        // Dates are bound as getTime() milliseconds; a Date 1000 ms after the epoch is stored as
        // 1000.
        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(9, createDateValue.getTime());
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement. The two must stay identical or rows written through each path would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        stmt.bindLong(2, entity.getTripId());

        String tripTitleValue = entity.getTripTitle();
        if (tripTitleValue != null) {
            stmt.bindString(3, tripTitleValue);
        }

        String tripImgValue = entity.getTripImg();
        if (tripImgValue != null) {
            stmt.bindString(4, tripImgValue);
        }
        stmt.bindLong(5, entity.getTripCommentCount());

        String userNameValue = entity.getUserName();
        if (userNameValue != null) {
            stmt.bindString(6, userNameValue);
        }

        String userAvatarValue = entity.getUserAvatar();
        if (userAvatarValue != null) {
            stmt.bindString(7, userAvatarValue);
        }

        String contentValue = entity.getContent();
        if (contentValue != null) {
            stmt.bindString(8, contentValue);
        }

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(9, createDateValue.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key at offset + 0 and gives null for a NULL _id, so a key lookup
        // need not build a whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CommentBean readEntity(Cursor cursor, int offset) {
        CommentBean entity = new CommentBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommentBean entity, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 3, the id
        // comes from column 3 and createDate from column 11.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // tripId and tripCommentCount are read without an isNull check because their columns are
        // NOT NULL.
        entity.setTripId(cursor.getLong(offset + 1));
        entity.setTripTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTripImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTripCommentCount(cursor.getInt(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }

    @Override
    protected final Long updateKeyAfterInsert(CommentBean entity, long rowId) {
        // rowId is the rowid SQLite returned for the insert. Because _id aliases rowid, it is the
        // entity's key: a rowId of 42 makes getId() return 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommentBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommentBean entity) {
        // Unlike getKey, this dereferences the entity, so callers must pass a non-null one. A null
        // id means the entity has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be changed after insert,
        // which lets updateKeyAfterInsert write the new id back.
        return true;
    }

}
