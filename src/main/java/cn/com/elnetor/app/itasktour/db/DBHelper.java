/*
 * Opens one SQLite database through greenDAO and hands out sessions for reaching its DAOs.
 * getInstance builds the single instance on its first call, which opens the database. getSession
 * returns the current session, and getNewSession swaps in a fresh one.
 */
package cn.com.elnetor.app.itasktour.db;

import cn.com.elnetor.app.itasktour.db.greendao.DaoMaster;
import cn.com.elnetor.app.itasktour.db.greendao.DaoSession;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

public class DBHelper {

    private static final String DEFAULT_DATABASE_NAME = "database_name.db";

    private static DBHelper mInstance;
    private MySQLiteOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession daoSession;

    private DBHelper() {
        if (mInstance == null) {
            initOpenHelper();
        }
    }

    public static DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper();
        }
        return mInstance;
    }

    private void initOpenHelper() {
        try {
            mHelper = new MySQLiteOpenHelper(new DBContext(), DEFAULT_DATABASE_NAME, null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
            this.daoSession = mDaoMaster.newSession();
        } catch (Exception e) {
            // The database file may be corrupt: delete it and recreate from scratch
            CommonUtil.deleteDbFile();
            e.printStackTrace();
            // The retry is not inside a try, so a second failure propagates out of the constructor
            // and out of getInstance.
            mHelper = new MySQLiteOpenHelper(new DBContext(), DEFAULT_DATABASE_NAME, null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
            this.daoSession = mDaoMaster.newSession();
        }
    }

    public DaoSession getSession() {
        return daoSession;
    }

    public DaoSession getNewSession() {
        // Replaces the stored session, so later getSession calls return this one instead of the
        // earlier session.
        daoSession = mDaoMaster.newSession();
        return daoSession;
    }

}
