/*
 * Ties the app's DAO classes to one SQLite schema at version 107. The static methods create or
 * drop the table of each DAO in a fixed list. The constructor registers the same list so the base
 * class can build a DaoConfig for each, and newSession hands those configs to a DaoSession bound
 * to the database. OpenHelper creates every table when the database has just been created.
 * DevOpenHelper also handles a version change by dropping every table and recreating it, which
 * discards stored rows. newDevSession chains these steps: it opens a writable database through
 * DevOpenHelper, wraps it in a DaoMaster and opens a session.
 */
package cn.com.elnetor.app.itasktour.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 107): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base class and to the open helpers. Raising it makes a database with a
     * lower stored version run onUpgrade on its next open, which under DevOpenHelper empties every
     * table.
     */
    public static final int SCHEMA_VERSION = 107;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates only its own table. This list must name the same DAOs as dropAllTables
        // and the constructor, or a registered DAO would have no table.
        ADDao.createTable(db, ifNotExists);
        ArModelDao.createTable(db, ifNotExists);
        BoomedGeofenceBeanDao.createTable(db, ifNotExists);
        CacheFilesBeanDao.createTable(db, ifNotExists);
        CommentBeanDao.createTable(db, ifNotExists);
        ConfigDao.createTable(db, ifNotExists);
        CoverConfigDao.createTable(db, ifNotExists);
        EquipBeanDao.createTable(db, ifNotExists);
        LocationTaskBeanDao.createTable(db, ifNotExists);
        MessageRelationDataDao.createTable(db, ifNotExists);
        MessageTeamBeanDao.createTable(db, ifNotExists);
        MomentBeanDao.createTable(db, ifNotExists);
        NormalMessageBeanDao.createTable(db, ifNotExists);
        TTLocationBeanDao.createTable(db, ifNotExists);
        TaskBeanDao.createTable(db, ifNotExists);
        TeamInfoBeanDao.createTable(db, ifNotExists);
        TripBeanDao.createTable(db, ifNotExists);
        UserInfoBeanDao.createTable(db, ifNotExists);
        UserLocalDataDao.createTable(db, ifNotExists);
        UseJammerDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops the same tables that createAllTables creates; with ifExists true, any that are
        // missing are skipped without error.
        ADDao.dropTable(db, ifExists);
        ArModelDao.dropTable(db, ifExists);
        BoomedGeofenceBeanDao.dropTable(db, ifExists);
        CacheFilesBeanDao.dropTable(db, ifExists);
        CommentBeanDao.dropTable(db, ifExists);
        ConfigDao.dropTable(db, ifExists);
        CoverConfigDao.dropTable(db, ifExists);
        EquipBeanDao.dropTable(db, ifExists);
        LocationTaskBeanDao.dropTable(db, ifExists);
        MessageRelationDataDao.dropTable(db, ifExists);
        MessageTeamBeanDao.dropTable(db, ifExists);
        MomentBeanDao.dropTable(db, ifExists);
        NormalMessageBeanDao.dropTable(db, ifExists);
        TTLocationBeanDao.dropTable(db, ifExists);
        TaskBeanDao.dropTable(db, ifExists);
        TeamInfoBeanDao.dropTable(db, ifExists);
        TripBeanDao.dropTable(db, ifExists);
        UserInfoBeanDao.dropTable(db, ifExists);
        UserLocalDataDao.dropTable(db, ifExists);
        UseJammerDao.dropTable(db, ifExists);
    }

    /**
     * Drops all tables on upgrade.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the named database and runs onCreate or onUpgrade as the
        // stored version requires, before the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface and defers to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // registerDaoClass builds a DaoConfig for each DAO class into daoConfigMap, which both
        // newSession methods pass to the DaoSession.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ADDao.class);
        registerDaoClass(ArModelDao.class);
        registerDaoClass(BoomedGeofenceBeanDao.class);
        registerDaoClass(CacheFilesBeanDao.class);
        registerDaoClass(CommentBeanDao.class);
        registerDaoClass(ConfigDao.class);
        registerDaoClass(CoverConfigDao.class);
        registerDaoClass(EquipBeanDao.class);
        registerDaoClass(LocationTaskBeanDao.class);
        registerDaoClass(MessageRelationDataDao.class);
        registerDaoClass(MessageTeamBeanDao.class);
        registerDaoClass(MomentBeanDao.class);
        registerDaoClass(NormalMessageBeanDao.class);
        registerDaoClass(TTLocationBeanDao.class);
        registerDaoClass(TaskBeanDao.class);
        registerDaoClass(TeamInfoBeanDao.class);
        registerDaoClass(TripBeanDao.class);
        registerDaoClass(UserInfoBeanDao.class);
        registerDaoClass(UserLocalDataDao.class);
        registerDaoClass(UseJammerDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope keeps loaded entities by key within one session, so loading
        // the same key twice can return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope instead of the Session default used above.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is first created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Registers SCHEMA_VERSION with the helper, which compares it with the version stored
            // in the database file to decide between create and upgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because this runs only for a newly created database, where no table
            // exists yet, so a plain CREATE TABLE is expected to succeed.
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every table is dropped with IF EXISTS, so tables absent from the old schema do not
            // stop the drop. onCreate then rebuilds an empty schema at the new version.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
