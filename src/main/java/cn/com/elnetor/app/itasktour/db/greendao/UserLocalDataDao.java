/*
 * Maps UserLocalData entities to rows of the USER_LOCAL_DATA SQLite table through greenDAO's
 * AbstractDao, with tripid as the Long key stored in the _id column. createTable and dropTable
 * manage the schema. The two bindValues methods turn an entity into statement parameters for
 * writes, and readKey and the two readEntity methods turn cursor columns back into an entity. A
 * property's ordinal in Properties is its cursor column relative to offset, and that ordinal plus
 * one is its bind index. The finishedCons list goes through one LongListConverter instance in both
 * directions.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.LongListConverter;
import cn.com.elnetor.app.itasktour.funbase.UserLocalData;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserLocalDataDao extends AbstractDao<UserLocalData, Long> {

    /**
     * Table name used by greenDAO; it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_LOCAL_DATA";

    /**
     * Properties of entity UserLocalData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, whether it is the primary
         * key, and the column name. Only Tripid is the key, and it maps to _id, so the INTEGER
         * PRIMARY KEY column also serves as the SQLite row id.
         */
        public final static Property Tripid = new Property(0, Long.class, "tripid", true, "_id");
        public final static Property Locationtaskid = new Property(1, long.class, "locationtaskid", false, "LOCATIONTASKID");
        public final static Property Basetaskid = new Property(2, long.class, "basetaskid", false, "BASETASKID");
        public final static Property Answeruser = new Property(3, String.class, "answeruser", false, "ANSWERUSER");
        public final static Property Score = new Property(4, int.class, "score", false, "SCORE");
        public final static Property Action = new Property(5, String.class, "action", false, "ACTION");
        public final static Property Teamid = new Property(6, long.class, "teamid", false, "TEAMID");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 by bindValues and read back by
         * readEntity.
         */
        public final static Property IsTripOver = new Property(7, boolean.class, "isTripOver", false, "IS_TRIP_OVER");
        public final static Property StoryId = new Property(8, String.class, "storyId", false, "STORY_ID");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        public final static Property HasStory = new Property(10, boolean.class, "hasStory", false, "HAS_STORY");
        public final static Property TaskResult = new Property(11, String.class, "taskResult", false, "TASK_RESULT");
        public final static Property FinishedCons = new Property(12, String.class, "finishedCons", false, "FINISHED_CONS");
    };

    /**
     * One converter instance serves both bindValues methods and both readEntity methods, so text
     * is written and parsed through the same conversion.
     */
    private final LongListConverter finishedConsConverter = new LongListConverter();

    public UserLocalDataDao(DaoConfig config) {
        super(config);
    }
    
    public UserLocalDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. Primitive properties are NOT NULL,
        // while the String, Long and list properties may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_LOCAL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: tripid
                "\"LOCATIONTASKID\" INTEGER NOT NULL ," + // 1: locationtaskid
                "\"BASETASKID\" INTEGER NOT NULL ," + // 2: basetaskid
                "\"ANSWERUSER\" TEXT," + // 3: answeruser
                "\"SCORE\" INTEGER NOT NULL ," + // 4: score
                "\"ACTION\" TEXT," + // 5: action
                "\"TEAMID\" INTEGER NOT NULL ," + // 6: teamid
                "\"IS_TRIP_OVER\" INTEGER NOT NULL ," + // 7: isTripOver
                "\"STORY_ID\" TEXT," + // 8: storyId
                "\"TYPE\" TEXT," + // 9: type
                "\"HAS_STORY\" INTEGER NOT NULL ," + // 10: hasStory
                "\"TASK_RESULT\" TEXT," + // 11: taskResult
                "\"FINISHED_CONS\" TEXT);"); // 12: finishedCons
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_LOCAL_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserLocalData entity) {
        // The statement can be reused, and a null field is skipped rather than bound. Clearing
        // first makes such a slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long tripid = entity.getTripid();
        if (tripid != null) {
            // If tripid is null, slot 1 stays unbound, NULL goes into the INTEGER PRIMARY KEY
            // column and SQLite picks the row id; updateKeyAfterInsert then copies it back to the
            // entity.
            stmt.bindLong(1, tripid);
        }
        stmt.bindLong(2, entity.getLocationtaskid());
        stmt.bindLong(3, entity.getBasetaskid());
 
        String answeruser = entity.getAnsweruser();
        if (answeruser != null) {
            stmt.bindString(4, answeruser);
        }
        stmt.bindLong(5, entity.getScore());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(6, action);
        }
        stmt.bindLong(7, entity.getTeamid());
        // True binds 1L and false binds 0L; for example, isTripOver true binds 1L at index 8.
        stmt.bindLong(8, entity.getIsTripOver() ? 1L: 0L);
 
        String storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindString(9, storyId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getHasStory() ? 1L: 0L);
 
        String taskResult = entity.getTaskResult();
        if (taskResult != null) {
            stmt.bindString(12, taskResult);
        }
 
        List<Long> finishedCons = entity.getFinishedCons();
        if (finishedCons != null) {
            // Bind index 13 is ordinal 12 plus one. A null list leaves FINISHED_CONS NULL, and
            // readEntity turns that back into null without calling the converter.
            stmt.bindString(13, finishedConsConverter.convertToDatabaseValue(finishedCons));
        }
    }

    /**
     * Same bindings for a raw Android SQLiteStatement; any change to the columns must be made
     * identically in both bindValues methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserLocalData entity) {
        stmt.clearBindings();
 
        Long tripid = entity.getTripid();
        if (tripid != null) {
            stmt.bindLong(1, tripid);
        }
        stmt.bindLong(2, entity.getLocationtaskid());
        stmt.bindLong(3, entity.getBasetaskid());
 
        String answeruser = entity.getAnsweruser();
        if (answeruser != null) {
            stmt.bindString(4, answeruser);
        }
        stmt.bindLong(5, entity.getScore());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(6, action);
        }
        stmt.bindLong(7, entity.getTeamid());
        stmt.bindLong(8, entity.getIsTripOver() ? 1L: 0L);
 
        String storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindString(9, storyId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        stmt.bindLong(11, entity.getHasStory() ? 1L: 0L);
 
        String taskResult = entity.getTaskResult();
        if (taskResult != null) {
            stmt.bindString(12, taskResult);
        }
 
        List<Long> finishedCons = entity.getFinishedCons();
        if (finishedCons != null) {
            stmt.bindString(13, finishedConsConverter.convertToDatabaseValue(finishedCons));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for a NULL _id instead of the 0
        // that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLocalData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 13 consecutive columns starting at offset; with offset 0,
        // column 12 is FINISHED_CONS. Arguments must follow the UserLocalData constructor order.
        // Nullable columns are checked with isNull first, and booleans use getShort != 0, so a
        // stored 1 reads back as true and 0 as false.
        UserLocalData entity = new UserLocalData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tripid
            cursor.getLong(offset + 1), // locationtaskid
            cursor.getLong(offset + 2), // basetaskid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answeruser
            cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // action
            cursor.getLong(offset + 6), // teamid
            cursor.getShort(offset + 7) != 0, // isTripOver
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // storyId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // type
            cursor.getShort(offset + 10) != 0, // hasStory
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // taskResult
            cursor.isNull(offset + 12) ? null : finishedConsConverter.convertToEntityProperty(cursor.getString(offset + 12)) // finishedCons
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLocalData entity, int offset) {
        // Fills an existing entity from the same column layout and overwrites every field,
        // including setting tripid to null when _id is NULL.
        entity.setTripid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationtaskid(cursor.getLong(offset + 1));
        entity.setBasetaskid(cursor.getLong(offset + 2));
        entity.setAnsweruser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.getInt(offset + 4));
        entity.setAction(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeamid(cursor.getLong(offset + 6));
        entity.setIsTripOver(cursor.getShort(offset + 7) != 0);
        entity.setStoryId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHasStory(cursor.getShort(offset + 10) != 0);
        entity.setTaskResult(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // A NULL column gives a null list; only a non-null string reaches the converter.
        entity.setFinishedCons(cursor.isNull(offset + 12) ? null : finishedConsConverter.convertToEntityProperty(cursor.getString(offset + 12)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserLocalData entity, long rowId) {
        // Called after an insert with the row id SQLite assigned; storing it in tripid lets later
        // updates and deletes find the row.
        entity.setTripid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserLocalData entity) {
        // Returns null for a null entity, and also for an entity whose tripid is still null
        // because it was never inserted.
        if(entity != null) {
            return entity.getTripid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UserLocalData entity) {
        // Requires a non-null entity; a null tripid means the entity has no key yet.
        return entity.getTripid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored entities instead of treating rows as
        // insert-only.
        return true;
    }
    
}
