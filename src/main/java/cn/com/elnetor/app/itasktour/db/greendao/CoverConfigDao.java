/*
 * Maps CoverConfig entities to and from rows of the COVER_CONFIG table for greenDAO. One column
 * order is shared by the Properties ordinals, the createTable column list, the 1-based bind
 * indices in both bindValues overloads and the cursor offsets in both readEntity methods, so a
 * change to one must be repeated in all of them. The int fields and coverSkip sit in NOT NULL
 * columns and are bound on every write, with coverSkip stored as 1 or 0. id, tripModelId and the
 * five string fields may be null, and are then left as SQL NULL. Inserts produce a SQLite row id,
 * which updateKeyAfterInsert writes into the entity's id.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.CoverConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COVER_CONFIG".
 */
public class CoverConfigDao extends AbstractDao<CoverConfig, Long> {

    /**
     * Must match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "COVER_CONFIG";

    /**
     * Properties of entity CoverConfig.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset used by readKey and the bind index 1 in bindValues.
         * Each later ordinal follows the same rule: bind index equals ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A nullable Long stored in a plain INTEGER column; createTable declares no foreign key,
         * so no link to another table is enforced here.
         */
        public final static Property TripModelId = new Property(1, Long.class, "tripModelId", false, "TRIP_MODEL_ID");
        /**
         * int properties have no null state, so their columns are NOT NULL and readEntity reads
         * them with getInt without an isNull check.
         */
        public final static Property CoverType = new Property(2, int.class, "coverType", false, "COVER_TYPE");
        public final static Property CoverImg = new Property(3, String.class, "coverImg", false, "COVER_IMG");
        public final static Property CoverAudio = new Property(4, String.class, "coverAudio", false, "COVER_AUDIO");
        public final static Property CoverVideo = new Property(5, String.class, "coverVideo", false, "COVER_VIDEO");
        public final static Property PicShowType = new Property(6, int.class, "picShowType", false, "PIC_SHOW_TYPE");
        public final static Property JumpOverType = new Property(7, int.class, "jumpOverType", false, "JUMP_OVER_TYPE");
        public final static Property ScreenText = new Property(8, String.class, "screenText", false, "SCREEN_TEXT");
        public final static Property ScreenBtnText = new Property(9, String.class, "screenBtnText", false, "SCREEN_BTN_TEXT");
        public final static Property VideoShowType = new Property(10, int.class, "videoShowType", false, "VIDEO_SHOW_TYPE");
        public final static Property VideoReplay = new Property(11, int.class, "videoReplay", false, "VIDEO_REPLAY");
        public final static Property VideoProcessBar = new Property(12, int.class, "videoProcessBar", false, "VIDEO_PROCESS_BAR");
        /**
         * Kept as INTEGER 1 or 0 and read back with getShort(...) != 0.
         */
        public final static Property CoverSkip = new Property(13, boolean.class, "coverSkip", false, "COVER_SKIP");
    }


    public CoverConfigDao(DaoConfig config) {
        super(config);
    }

    public CoverConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COVER_CONFIG"
        // (...), a no-op when the table exists. With false, an existing table makes SQLite raise
        // an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite row id, so an insert with a NULL _id is
        // given a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"COVER_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRIP_MODEL_ID\" INTEGER," + // 1: tripModelId
                "\"COVER_TYPE\" INTEGER NOT NULL ," + // 2: coverType
                "\"COVER_IMG\" TEXT," + // 3: coverImg
                "\"COVER_AUDIO\" TEXT," + // 4: coverAudio
                "\"COVER_VIDEO\" TEXT," + // 5: coverVideo
                "\"PIC_SHOW_TYPE\" INTEGER NOT NULL ," + // 6: picShowType
                "\"JUMP_OVER_TYPE\" INTEGER NOT NULL ," + // 7: jumpOverType
                "\"SCREEN_TEXT\" TEXT," + // 8: screenText
                "\"SCREEN_BTN_TEXT\" TEXT," + // 9: screenBtnText
                "\"VIDEO_SHOW_TYPE\" INTEGER NOT NULL ," + // 10: videoShowType
                "\"VIDEO_REPLAY\" INTEGER NOT NULL ," + // 11: videoReplay
                "\"VIDEO_PROCESS_BAR\" INTEGER NOT NULL ," + // 12: videoProcessBar
                "\"COVER_SKIP\" INTEGER NOT NULL );"); // 13: coverSkip
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the drop from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COVER_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update existing CoverConfig rows, not just insert them.
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CoverConfig entity) {
        // Clearing first stops a value bound for an earlier entity from surviving at an index that
        // this entity leaves unbound because its field is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is not bound, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long tripModelId = entity.getTripModelId();
        // A null tripModelId leaves index 2 NULL, which the plain INTEGER column accepts.
        if (tripModelId != null) {
            stmt.bindLong(2, tripModelId);
        }
        // The int is widened to long. For example, coverType 2 is bound as 2 at index 3, the
        // COVER_TYPE column.
        stmt.bindLong(3, entity.getCoverType());

        String coverImg = entity.getCoverImg();
        // The three media strings at indices 4 to 6 are each written only when non-null; otherwise
        // the TEXT column gets NULL.
        if (coverImg != null) {
            stmt.bindString(4, coverImg);
        }

        String coverAudio = entity.getCoverAudio();
        if (coverAudio != null) {
            stmt.bindString(5, coverAudio);
        }

        String coverVideo = entity.getCoverVideo();
        if (coverVideo != null) {
            stmt.bindString(6, coverVideo);
        }
        // picShowType and jumpOverType have no null case and fill NOT NULL columns 7 and 8.
        stmt.bindLong(7, entity.getPicShowType());
        stmt.bindLong(8, entity.getJumpOverType());

        String screenText = entity.getScreenText();
        // The screen strings at indices 9 and 10 follow the same rule as the media strings: NULL
        // when absent.
        if (screenText != null) {
            stmt.bindString(9, screenText);
        }

        String screenBtnText = entity.getScreenBtnText();
        if (screenBtnText != null) {
            stmt.bindString(10, screenBtnText);
        }
        // The three video ints go to NOT NULL columns 11 to 13 as plain numbers.
        stmt.bindLong(11, entity.getVideoShowType());
        stmt.bindLong(12, entity.getVideoReplay());
        stmt.bindLong(13, entity.getVideoProcessBar());
        // true is bound as 1 and false as 0 at index 14, the last column.
        stmt.bindLong(14, entity.getCoverSkip() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CoverConfig entity) {
        // Mirrors the DatabaseStatement overload for the Android SQLiteStatement path. Both must
        // bind the same index for each field.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long tripModelId = entity.getTripModelId();
        if (tripModelId != null) {
            stmt.bindLong(2, tripModelId);
        }
        stmt.bindLong(3, entity.getCoverType());

        String coverImg = entity.getCoverImg();
        if (coverImg != null) {
            stmt.bindString(4, coverImg);
        }

        String coverAudio = entity.getCoverAudio();
        if (coverAudio != null) {
            stmt.bindString(5, coverAudio);
        }

        String coverVideo = entity.getCoverVideo();
        if (coverVideo != null) {
            stmt.bindString(6, coverVideo);
        }
        stmt.bindLong(7, entity.getPicShowType());
        stmt.bindLong(8, entity.getJumpOverType());

        String screenText = entity.getScreenText();
        if (screenText != null) {
            stmt.bindString(9, screenText);
        }

        String screenBtnText = entity.getScreenBtnText();
        if (screenBtnText != null) {
            stmt.bindString(10, screenBtnText);
        }
        stmt.bindLong(11, entity.getVideoShowType());
        stmt.bindLong(12, entity.getVideoReplay());
        stmt.bindLong(13, entity.getVideoProcessBar());
        stmt.bindLong(14, entity.getCoverSkip() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than a number, so callers can tell a missing key
        // apart from a real id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CoverConfig readEntity(Cursor cursor, int offset) {
        // Column positions are relative to offset. With offset 0, coverImg comes from column 3 and
        // coverSkip from column 13; with offset 5 the same fields come from columns 8 and 18.
        CoverConfig entity = new CoverConfig(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tripModelId
                cursor.getInt(offset + 2), // coverType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverImg
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverAudio
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverVideo
                cursor.getInt(offset + 6), // picShowType
                cursor.getInt(offset + 7), // jumpOverType
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // screenText
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // screenBtnText
                cursor.getInt(offset + 10), // videoShowType
                cursor.getInt(offset + 11), // videoReplay
                cursor.getInt(offset + 12), // videoProcessBar
                cursor.getShort(offset + 13) != 0 // coverSkip
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CoverConfig entity, int offset) {
        // Overwrites every field of an existing entity with the same mapping as the constructor
        // form, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTripModelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCoverType(cursor.getInt(offset + 2));
        entity.setCoverImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverAudio(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverVideo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPicShowType(cursor.getInt(offset + 6));
        entity.setJumpOverType(cursor.getInt(offset + 7));
        entity.setScreenText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScreenBtnText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVideoShowType(cursor.getInt(offset + 10));
        entity.setVideoReplay(cursor.getInt(offset + 11));
        entity.setVideoProcessBar(cursor.getInt(offset + 12));
        entity.setCoverSkip(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CoverConfig entity, long rowId) {
        // Stores the inserted row's id into the entity so hasKey turns true and later updates
        // target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CoverConfig entity) {
        // Returns null for a null entity instead of dereferencing it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CoverConfig entity) {
        // True only once id has been set, for example by updateKeyAfterInsert.
        return entity.getId() != null;
    }

}
