/*
 * Maps UserInfoBean objects to the USER_INFO_BEAN table for greenDAO's AbstractDao. The 28 columns
 * cover many nullable strings such as login, email and phone, plus counters, an activated flag,
 * team and trip ids, a rank, a latitude and longitude pair and an error code. All of them follow
 * one order shared by Properties, createTable, both bindValues overloads and readEntity.
 * bindValues writes parameters 1 to 28, and readEntity reads cursor columns offset to offset + 27.
 * After an insert, the row id SQLite assigned becomes the bean's id and key. errorCode is the only
 * field read and written directly rather than through an accessor.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for UserInfoBean rows in USER_INFO_BEAN. The id field is the primary key (_id).
 */
public class UserInfoBeanDao extends AbstractDao<UserInfoBean, Long> {

    public static final String TABLENAME = "USER_INFO_BEAN";

    /**
     * Properties of entity UserInfoBean, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 through 27 in column order, and the bind index is the ordinal plus one,
         * so ErrorCode, ordinal 27, is bound at 28 and read at offset + 27.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Login = new Property(1, String.class, "login", false, "LOGIN");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property DeviceId = new Property(3, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Relation = new Property(5, String.class, "relation", false, "RELATION");
        public final static Property Leader = new Property(6, String.class, "leader", false, "LEADER");
        /**
         * The counts, rank, team and trip ids and error code are primitives kept in NOT NULL
         * INTEGER columns.
         */
        public final static Property CountBadges = new Property(7, int.class, "countBadges", false, "COUNT_BADGES");
        public final static Property CountTrips = new Property(8, int.class, "countTrips", false, "COUNT_TRIPS");
        /**
         * activated is a boolean stored as INTEGER 1 or 0.
         */
        public final static Property Activated = new Property(9, boolean.class, "activated", false, "ACTIVATED");
        public final static Property Attribute = new Property(10, String.class, "attribute", false, "ATTRIBUTE");
        public final static Property Company = new Property(11, String.class, "company", false, "COMPANY");
        public final static Property FirstName = new Property(12, String.class, "firstName", false, "FIRST_NAME");
        public final static Property Gender = new Property(13, String.class, "gender", false, "GENDER");
        public final static Property LangKey = new Property(14, String.class, "langKey", false, "LANG_KEY");
        public final static Property LastName = new Property(15, String.class, "lastName", false, "LAST_NAME");
        public final static Property NickName = new Property(16, String.class, "nickName", false, "NICK_NAME");
        public final static Property Phone = new Property(17, String.class, "phone", false, "PHONE");
        public final static Property RealName = new Property(18, String.class, "realName", false, "REAL_NAME");
        public final static Property SingName = new Property(19, String.class, "singName", false, "SING_NAME");
        public final static Property IdCard = new Property(20, String.class, "idCard", false, "ID_CARD");
        public final static Property TeamName = new Property(21, String.class, "teamName", false, "TEAM_NAME");
        public final static Property TeamId = new Property(22, long.class, "teamId", false, "TEAM_ID");
        public final static Property TripId = new Property(23, long.class, "tripId", false, "TRIP_ID");
        public final static Property WorldRank = new Property(24, int.class, "worldRank", false, "WORLD_RANK");
        /**
         * Lat and Lon are doubles and map to REAL columns.
         */
        public final static Property Lat = new Property(25, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(26, double.class, "lon", false, "LON");
        public final static Property ErrorCode = new Property(27, int.class, "errorCode", false, "ERROR_CODE");
    }


    public UserInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public UserInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS clause is added only when requested, letting the call succeed on a
        // database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, since cursor reads use offset plus
        // ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOGIN\" TEXT ," + // 1: login
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"DEVICE_ID\" TEXT ," + // 3: deviceId
                "\"EMAIL\" TEXT ," + // 4: email
                "\"RELATION\" TEXT ," + // 5: relation
                "\"LEADER\" TEXT ," + // 6: leader
                "\"COUNT_BADGES\" INTEGER NOT NULL ," + // 7: countBadges
                "\"COUNT_TRIPS\" INTEGER NOT NULL ," + // 8: countTrips
                "\"ACTIVATED\" INTEGER NOT NULL ," + // 9: activated
                "\"ATTRIBUTE\" TEXT ," + // 10: attribute
                "\"COMPANY\" TEXT ," + // 11: company
                "\"FIRST_NAME\" TEXT ," + // 12: firstName
                "\"GENDER\" TEXT ," + // 13: gender
                "\"LANG_KEY\" TEXT ," + // 14: langKey
                "\"LAST_NAME\" TEXT ," + // 15: lastName
                "\"NICK_NAME\" TEXT ," + // 16: nickName
                "\"PHONE\" TEXT ," + // 17: phone
                "\"REAL_NAME\" TEXT ," + // 18: realName
                "\"SING_NAME\" TEXT ," + // 19: singName
                "\"ID_CARD\" TEXT ," + // 20: idCard
                "\"TEAM_NAME\" TEXT ," + // 21: teamName
                "\"TEAM_ID\" INTEGER NOT NULL ," + // 22: teamId
                "\"TRIP_ID\" INTEGER NOT NULL ," + // 23: tripId
                "\"WORLD_RANK\" INTEGER NOT NULL ," + // 24: worldRank
                "\"LAT\" REAL NOT NULL ," + // 25: lat
                "\"LON\" REAL NOT NULL ," + // 26: lon
                "\"ERROR_CODE\" INTEGER NOT NULL);"); // 27: errorCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoBean entity) {
        // Wipes bindings from any earlier use, so each null String skipped below reaches the row
        // as NULL instead of an old value.
        stmt.clearBindings();

        Long idValue = entity.getId();
        // A null id stays unbound and NULL, so SQLite chooses the row id for the INTEGER PRIMARY
        // KEY.
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // Each String field from login through teamName is bound only when non-null, at its
        // ordinal plus one.
        String loginValue = entity.getLogin();
        if (loginValue != null) {
            stmt.bindString(2, loginValue);
        }

        String avatarValue = entity.getAvatar();
        if (avatarValue != null) {
            stmt.bindString(3, avatarValue);
        }

        String deviceIdValue = entity.getDeviceId();
        if (deviceIdValue != null) {
            stmt.bindString(4, deviceIdValue);
        }

        String emailValue = entity.getEmail();
        if (emailValue != null) {
            stmt.bindString(5, emailValue);
        }

        String relationValue = entity.getRelation();
        if (relationValue != null) {
            stmt.bindString(6, relationValue);
        }

        String leaderValue = entity.getLeader();
        if (leaderValue != null) {
            stmt.bindString(7, leaderValue);
        }
        // countBadges and countTrips are ints widened to long and are always bound.
        stmt.bindLong(8, entity.getCountBadges());
        stmt.bindLong(9, entity.getCountTrips());
        // true is stored as 1 and false as 0.
        stmt.bindLong(10, entity.getActivated() ? 1L : 0L);

        String attributeValue = entity.getAttribute();
        if (attributeValue != null) {
            stmt.bindString(11, attributeValue);
        }

        String companyValue = entity.getCompany();
        if (companyValue != null) {
            stmt.bindString(12, companyValue);
        }

        String firstNameValue = entity.getFirstName();
        if (firstNameValue != null) {
            stmt.bindString(13, firstNameValue);
        }

        String genderValue = entity.getGender();
        if (genderValue != null) {
            stmt.bindString(14, genderValue);
        }

        String langKeyValue = entity.getLangKey();
        if (langKeyValue != null) {
            stmt.bindString(15, langKeyValue);
        }

        String lastNameValue = entity.getLastName();
        if (lastNameValue != null) {
            stmt.bindString(16, lastNameValue);
        }

        String nickNameValue = entity.getNickName();
        if (nickNameValue != null) {
            stmt.bindString(17, nickNameValue);
        }

        String phoneValue = entity.getPhone();
        if (phoneValue != null) {
            stmt.bindString(18, phoneValue);
        }

        String realNameValue = entity.getRealName();
        if (realNameValue != null) {
            stmt.bindString(19, realNameValue);
        }

        String singNameValue = entity.getSingName();
        if (singNameValue != null) {
            stmt.bindString(20, singNameValue);
        }

        String idCardValue = entity.getIdCard();
        if (idCardValue != null) {
            stmt.bindString(21, idCardValue);
        }

        String teamNameValue = entity.getTeamName();
        if (teamNameValue != null) {
            stmt.bindString(22, teamNameValue);
        }
        // teamId and tripId are longs and are always bound, matching their NOT NULL columns.
        stmt.bindLong(23, entity.getTeamId());
        stmt.bindLong(24, entity.getTripId());
        stmt.bindLong(25, entity.getWorldRank());
        // The coordinates go in as SQLite REAL values through bindDouble, so 31.5 is stored as
        // 31.5.
        stmt.bindDouble(26, entity.getLat());
        stmt.bindDouble(27, entity.getLon());
        // errorCode is taken straight from the field, not a getter, and bound as the last
        // parameter.
        stmt.bindLong(28, entity.errorCode);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoBean entity) {
        // Same 28 bindings for a plain Android SQLiteStatement; change this overload and the one
        // above together so that both statement types store identical rows.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // The Strings here follow the same null-skip rule as in the overload above.
        String loginValue = entity.getLogin();
        if (loginValue != null) {
            stmt.bindString(2, loginValue);
        }

        String avatarValue = entity.getAvatar();
        if (avatarValue != null) {
            stmt.bindString(3, avatarValue);
        }

        String deviceIdValue = entity.getDeviceId();
        if (deviceIdValue != null) {
            stmt.bindString(4, deviceIdValue);
        }

        String emailValue = entity.getEmail();
        if (emailValue != null) {
            stmt.bindString(5, emailValue);
        }

        String relationValue = entity.getRelation();
        if (relationValue != null) {
            stmt.bindString(6, relationValue);
        }

        String leaderValue = entity.getLeader();
        if (leaderValue != null) {
            stmt.bindString(7, leaderValue);
        }
        stmt.bindLong(8, entity.getCountBadges());
        stmt.bindLong(9, entity.getCountTrips());
        // Same 1 or 0 encoding of activated.
        stmt.bindLong(10, entity.getActivated() ? 1L : 0L);

        String attributeValue = entity.getAttribute();
        if (attributeValue != null) {
            stmt.bindString(11, attributeValue);
        }

        String companyValue = entity.getCompany();
        if (companyValue != null) {
            stmt.bindString(12, companyValue);
        }

        String firstNameValue = entity.getFirstName();
        if (firstNameValue != null) {
            stmt.bindString(13, firstNameValue);
        }

        String genderValue = entity.getGender();
        if (genderValue != null) {
            stmt.bindString(14, genderValue);
        }

        String langKeyValue = entity.getLangKey();
        if (langKeyValue != null) {
            stmt.bindString(15, langKeyValue);
        }

        String lastNameValue = entity.getLastName();
        if (lastNameValue != null) {
            stmt.bindString(16, lastNameValue);
        }

        String nickNameValue = entity.getNickName();
        if (nickNameValue != null) {
            stmt.bindString(17, nickNameValue);
        }

        String phoneValue = entity.getPhone();
        if (phoneValue != null) {
            stmt.bindString(18, phoneValue);
        }

        String realNameValue = entity.getRealName();
        if (realNameValue != null) {
            stmt.bindString(19, realNameValue);
        }

        String singNameValue = entity.getSingName();
        if (singNameValue != null) {
            stmt.bindString(20, singNameValue);
        }

        String idCardValue = entity.getIdCard();
        if (idCardValue != null) {
            stmt.bindString(21, idCardValue);
        }

        String teamNameValue = entity.getTeamName();
        if (teamNameValue != null) {
            stmt.bindString(22, teamNameValue);
        }
        stmt.bindLong(23, entity.getTeamId());
        stmt.bindLong(24, entity.getTripId());
        stmt.bindLong(25, entity.getWorldRank());
        // Latitude and longitude are again bound as doubles, at indexes 26 and 27.
        stmt.bindDouble(26, entity.getLat());
        stmt.bindDouble(27, entity.getLon());
        stmt.bindLong(28, entity.errorCode);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is read from the first column of this bean's block and is null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfoBean readEntity(Cursor cursor, int offset) {
        UserInfoBean entity = new UserInfoBean();
        // Builds a new bean and fills it through the overload below, which holds the full column
        // mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfoBean entity, int offset) {
        // Columns are read at offset plus ordinal: with offset 5, login comes from column 6 and
        // errorCode from column 32.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Nullable text columns are tested with isNull, so NULL becomes a null field rather than
        // some other value.
        entity.setLogin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRelation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLeader(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The counters come back through getInt because their fields are ints.
        entity.setCountBadges(cursor.getInt(offset + 7));
        entity.setCountTrips(cursor.getInt(offset + 8));
        // Any nonzero value reads as true, so the stored 1 returns true.
        entity.setActivated(cursor.getShort(offset + 9) != 0);
        entity.setAttribute(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCompany(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFirstName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGender(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLangKey(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLastName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNickName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPhone(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRealName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSingName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIdCard(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTeamName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // teamId and tripId use getLong to keep their full long range.
        entity.setTeamId(cursor.getLong(offset + 22));
        entity.setTripId(cursor.getLong(offset + 23));
        entity.setWorldRank(cursor.getInt(offset + 24));
        // getDouble returns the REAL written by bindDouble, so 31.5 comes back as 31.5.
        entity.setLat(cursor.getDouble(offset + 25));
        entity.setLon(cursor.getDouble(offset + 26));
        // errorCode is assigned to the field directly, just as it is bound directly.
        entity.errorCode = cursor.getInt(offset + 27);
     }

    @Override
    protected final Long updateKeyAfterInsert(UserInfoBean entity, long rowId) {
        // After an insert, the assigned row id becomes the bean's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfoBean entity) {
        // A null bean maps to a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoBean entity) {
        // A bean counts as having a key only once its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares these beans modifiable in place by greenDAO, as
        // updateKeyAfterInsert does when it calls setId.
        return true;
    }

}
