/*
 * Maps Config entities to and from rows of the CONFIG table for greenDAO. The Properties ordinals,
 * the column list in createTable, the 1-based bind indices in bindValues and the cursor offsets in
 * readEntity all follow one column order, so a column that is added or moved must change in all
 * four places together. Booleans are stored as INTEGER 1 or 0. The nullable fields id, showRegion,
 * largestZoom and scoreIcon are left unbound when null, so they are written as SQL NULL. After an
 * insert, updateKeyAfterInsert copies the row id back into the entity so later updates and deletes
 * can find its row.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.Config;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG".
 */
public class ConfigDao extends AbstractDao<Config, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, since those build their SQL
     * with a literal rather than this constant.
     */
    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable, so Id at ordinal 0 is
         * read from cursor offset + 0 and bound at statement index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ShowMe = new Property(1, boolean.class, "showMe", false, "SHOW_ME");
        public final static Property ShowRegion = new Property(2, String.class, "showRegion", false, "SHOW_REGION");
        public final static Property ShowPoi = new Property(3, boolean.class, "showPoi", false, "SHOW_POI");
        public final static Property StopLarge = new Property(4, boolean.class, "stopLarge", false, "STOP_LARGE");
        /**
         * Integer rather than int, so largestZoom may be null and its column carries no NOT NULL
         * constraint, unlike the boolean columns around it.
         */
        public final static Property LargestZoom = new Property(5, Integer.class, "largestZoom", false, "LARGEST_ZOOM");
        public final static Property TextOverLayer = new Property(6, boolean.class, "textOverLayer", false, "TEXT_OVER_LAYER");
        public final static Property ShowDirection = new Property(7, boolean.class, "showDirection", false, "SHOW_DIRECTION");
        public final static Property ShowDistance = new Property(8, boolean.class, "showDistance", false, "SHOW_DISTANCE");
        public final static Property PermitNav = new Property(9, boolean.class, "permitNav", false, "PERMIT_NAV");
        public final static Property ScoreIcon = new Property(10, String.class, "scoreIcon", false, "SCORE_ICON");
    }


    public ConfigDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form ties the DAO to a DaoSession, which DaoMaster.newSession builds from the DaoConfig
     * map filled in DaoMaster's constructor.
     */
    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "CONFIG" (...), which
        // does nothing when the table is already there. With false, creating over an existing
        // table makes SQLite raise an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id, so an insert
        // that leaves it NULL gets a fresh id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SHOW_ME\" INTEGER NOT NULL ," + // 1: showMe
                "\"SHOW_REGION\" TEXT," + // 2: showRegion
                "\"SHOW_POI\" INTEGER NOT NULL ," + // 3: showPoi
                "\"STOP_LARGE\" INTEGER NOT NULL ," + // 4: stopLarge
                "\"LARGEST_ZOOM\" INTEGER," + // 5: largestZoom
                "\"TEXT_OVER_LAYER\" INTEGER NOT NULL ," + // 6: textOverLayer
                "\"SHOW_DIRECTION\" INTEGER NOT NULL ," + // 7: showDirection
                "\"SHOW_DISTANCE\" INTEGER NOT NULL ," + // 8: showDistance
                "\"PERMIT_NAV\" INTEGER NOT NULL ," + // 9: permitNav
                "\"SCORE_ICON\" TEXT);"); // 10: scoreIcon
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error, which lets a drop-all pass
        // run over a schema that lacks some tables.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity as well as insert new
        // ones.
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // The statement can be reused between entities, so clearing first makes any field skipped
        // below become NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so _id receives NULL and SQLite picks the next row id.
            stmt.bindLong(1, id);
        }
        // Index 2 is SHOW_ME; true is written as 1 and false as 0, which readEntity turns back
        // into a boolean with getShort(...) != 0.
        stmt.bindLong(2, entity.getShowMe() ? 1L : 0L);

        String showRegion = entity.getShowRegion();
        if (showRegion != null) {
            stmt.bindString(3, showRegion);
        }
        stmt.bindLong(4, entity.getShowPoi() ? 1L : 0L);
        stmt.bindLong(5, entity.getStopLarge() ? 1L : 0L);

        Integer largestZoom = entity.getLargestZoom();
        if (largestZoom != null) {
            // The Integer is unboxed and widened to long, so a zoom of 18 is stored as 18 at index
            // 6, the LARGEST_ZOOM column.
            stmt.bindLong(6, largestZoom);
        }
        stmt.bindLong(7, entity.getTextOverLayer() ? 1L : 0L);
        stmt.bindLong(8, entity.getShowDirection() ? 1L : 0L);
        stmt.bindLong(9, entity.getShowDistance() ? 1L : 0L);
        stmt.bindLong(10, entity.getPermitNav() ? 1L : 0L);

        String scoreIcon = entity.getScoreIcon();
        if (scoreIcon != null) {
            stmt.bindString(11, scoreIcon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        // The same bindings as the DatabaseStatement overload, for the Android SQLiteStatement
        // path. The two must stay identical or rows would differ depending on which path wrote
        // them.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getShowMe() ? 1L : 0L);

        String showRegion = entity.getShowRegion();
        if (showRegion != null) {
            stmt.bindString(3, showRegion);
        }
        stmt.bindLong(4, entity.getShowPoi() ? 1L : 0L);
        stmt.bindLong(5, entity.getStopLarge() ? 1L : 0L);

        Integer largestZoom = entity.getLargestZoom();
        if (largestZoom != null) {
            stmt.bindLong(6, largestZoom);
        }
        stmt.bindLong(7, entity.getTextOverLayer() ? 1L : 0L);
        stmt.bindLong(8, entity.getShowDirection() ? 1L : 0L);
        stmt.bindLong(9, entity.getShowDistance() ? 1L : 0L);
        stmt.bindLong(10, entity.getPermitNav() ? 1L : 0L);

        String scoreIcon = entity.getScoreIcon();
        if (scoreIcon != null) {
            stmt.bindString(11, scoreIcon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when _id is NULL, rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Config readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start past column 0 of the cursor. With offset 3,
        // showMe is read from column 4 and scoreIcon from column 13. Any nonzero stored flag reads
        // back as true.
        Config entity = new Config(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getShort(offset + 1) != 0, // showMe
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // showRegion
                cursor.getShort(offset + 3) != 0, // showPoi
                cursor.getShort(offset + 4) != 0, // stopLarge
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // largestZoom
                cursor.getShort(offset + 6) != 0, // textOverLayer
                cursor.getShort(offset + 7) != 0, // showDirection
                cursor.getShort(offset + 8) != 0, // showDistance
                cursor.getShort(offset + 9) != 0, // permitNav
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // scoreIcon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // constructor form above, so the two methods must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShowMe(cursor.getShort(offset + 1) != 0);
        entity.setShowRegion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShowPoi(cursor.getShort(offset + 3) != 0);
        entity.setStopLarge(cursor.getShort(offset + 4) != 0);
        entity.setLargestZoom(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTextOverLayer(cursor.getShort(offset + 6) != 0);
        entity.setShowDirection(cursor.getShort(offset + 7) != 0);
        entity.setShowDistance(cursor.getShort(offset + 8) != 0);
        entity.setPermitNav(cursor.getShort(offset + 9) != 0);
        entity.setScoreIcon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(Config entity, long rowId) {
        // rowId is the row id SQLite reports for the inserted row. Writing it back gives the
        // entity a key, so hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Config entity) {
        // A null entity yields a null key instead of a call on null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Config entity) {
        // True only once id is set, for example by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

}
