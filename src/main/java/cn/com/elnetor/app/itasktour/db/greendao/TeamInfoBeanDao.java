/*
 * Maps TeamInfoBean objects to the TEAM_INFO_BEAN table for greenDAO's AbstractDao. Thirteen
 * columns carry the id, name, leader, description, creator and updater fields, member limit, test
 * flag, IP address and type, in the same order in Properties, the schema and both bind methods.
 * bindValues writes them as parameters 1 to 13, and readEntity reads them back from cursor columns
 * offset to offset + 12. After an insert, the row id SQLite assigned is stored as the bean's id.
 * Dates travel as millisecond integers and the boolean as 1 or 0.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for TeamInfoBean rows in TEAM_INFO_BEAN. The id field is the primary key (_id).
 */
public class TeamInfoBeanDao extends AbstractDao<TeamInfoBean, Long> {

    public static final String TABLENAME = "TEAM_INFO_BEAN";

    /**
     * Properties of entity TeamInfoBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 12 without gaps; a new column must take the same position here, in the
         * schema, in both bindValues and in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property LeaderId = new Property(2, long.class, "leaderId", false, "LEADER_ID");
        public final static Property LeaderNickname = new Property(3, String.class, "leaderNickname", false, "LEADER_NICKNAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * Date fields map to INTEGER columns holding epoch milliseconds.
         */
        public final static Property CreateDate = new Property(5, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property CreateBy = new Property(6, String.class, "createBy", false, "CREATE_BY");
        public final static Property UpdateDate = new Property(7, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property UpdateBy = new Property(8, String.class, "updateBy", false, "UPDATE_BY");
        public final static Property TeamMaxpeople = new Property(9, int.class, "teamMaxpeople", false, "TEAM_MAXPEOPLE");
        /**
         * SQLite has no boolean type, so the test flag is kept as INTEGER 1 or 0.
         */
        public final static Property Test = new Property(10, boolean.class, "test", false, "TEST");
        public final static Property IpAddress = new Property(11, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
    }


    public TeamInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public TeamInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked, so creating the table again on an existing database
        // does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"LEADER_ID\" INTEGER NOT NULL ," + // 2: leaderId
                "\"LEADER_NICKNAME\" TEXT ," + // 3: leaderNickname
                "\"DESCRIPTION\" TEXT ," + // 4: description
                "\"CREATE_DATE\" INTEGER ," + // 5: createDate
                "\"CREATE_BY\" TEXT ," + // 6: createBy
                "\"UPDATE_DATE\" INTEGER ," + // 7: updateDate
                "\"UPDATE_BY\" TEXT ," + // 8: updateBy
                "\"TEAM_MAXPEOPLE\" INTEGER NOT NULL ," + // 9: teamMaxpeople
                "\"TEST\" INTEGER NOT NULL ," + // 10: test
                "\"IP_ADDRESS\" TEXT ," + // 11: ipAddress
                "\"TYPE\" INTEGER NOT NULL);"); // 12: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamInfoBean entity) {
        // Removes earlier bindings so that each null String or Date skipped below ends up NULL in
        // the row.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            // A missing id stays unbound and NULL, letting SQLite pick the row id for the INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, idValue);
        }

        String nameValue = entity.getName();
        if (nameValue != null) {
            stmt.bindString(2, nameValue);
        }
        // leaderId is a primitive long, always bound, matching its NOT NULL column.
        stmt.bindLong(3, entity.getLeaderId());

        String leaderNicknameValue = entity.getLeaderNickname();
        if (leaderNicknameValue != null) {
            stmt.bindString(4, leaderNicknameValue);
        }

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(5, descriptionValue);
        }

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            // createDate is stored as getTime() milliseconds; a Date 5000 ms after the epoch
            // becomes 5000.
            stmt.bindLong(6, createDateValue.getTime());
        }

        String createByValue = entity.getCreateBy();
        if (createByValue != null) {
            stmt.bindString(7, createByValue);
        }

        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            // updateDate follows the same millisecond rule as createDate.
            stmt.bindLong(8, updateDateValue.getTime());
        }

        String updateByValue = entity.getUpdateBy();
        if (updateByValue != null) {
            stmt.bindString(9, updateByValue);
        }
        // teamMaxpeople is an int, widened to long by bindLong without change.
        stmt.bindLong(10, entity.getTeamMaxpeople());
        // test is written as 1 for true and 0 for false.
        stmt.bindLong(11, entity.getTest() ? 1L : 0L);

        String ipAddressValue = entity.getIpAddress();
        if (ipAddressValue != null) {
            stmt.bindString(12, ipAddressValue);
        }
        stmt.bindLong(13, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamInfoBean entity) {
        // Same thirteen bindings for a plain Android SQLiteStatement; the two overloads must
        // change together.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String nameValue = entity.getName();
        if (nameValue != null) {
            stmt.bindString(2, nameValue);
        }
        stmt.bindLong(3, entity.getLeaderId());

        String leaderNicknameValue = entity.getLeaderNickname();
        if (leaderNicknameValue != null) {
            stmt.bindString(4, leaderNicknameValue);
        }

        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(5, descriptionValue);
        }

        java.util.Date createDateValue = entity.getCreateDate();
        if (createDateValue != null) {
            stmt.bindLong(6, createDateValue.getTime());
        }

        String createByValue = entity.getCreateBy();
        if (createByValue != null) {
            stmt.bindString(7, createByValue);
        }

        java.util.Date updateDateValue = entity.getUpdateDate();
        if (updateDateValue != null) {
            stmt.bindLong(8, updateDateValue.getTime());
        }

        String updateByValue = entity.getUpdateBy();
        if (updateByValue != null) {
            stmt.bindString(9, updateByValue);
        }
        stmt.bindLong(10, entity.getTeamMaxpeople());
        stmt.bindLong(11, entity.getTest() ? 1L : 0L);

        String ipAddressValue = entity.getIpAddress();
        if (ipAddressValue != null) {
            stmt.bindString(12, ipAddressValue);
        }
        stmt.bindLong(13, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id from the first column of this bean's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamInfoBean readEntity(Cursor cursor, int offset) {
        TeamInfoBean entity = new TeamInfoBean();
        // Delegates to the overload below so that one method holds the column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamInfoBean entity, int offset) {
        // Each column is read at offset plus its ordinal: with offset 2, name comes from column 3
        // and type from column 14.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLeaderId(cursor.getLong(offset + 2));
        entity.setLeaderNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL date column stays null; otherwise the milliseconds become a Date, so 5000 gives
        // new Date(5000).
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setCreateBy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setUpdateBy(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeamMaxpeople(cursor.getInt(offset + 9));
        // Nonzero means true, so the 1 written by bindValues reads back as true.
        entity.setTest(cursor.getShort(offset + 10) != 0);
        entity.setIpAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Primitive columns are read without an isNull check because the schema declares them NOT
        // NULL.
        entity.setType(cursor.getInt(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(TeamInfoBean entity, long rowId) {
        // Gives the inserted bean the row id SQLite assigned and returns it as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamInfoBean entity) {
        // A null bean gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamInfoBean entity) {
        // A bean with no id yet, as before its first insert, has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks these beans as changeable in place by greenDAO, as
        // updateKeyAfterInsert does when it calls setId.
        return true;
    }

}
