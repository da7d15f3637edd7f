/*
 * Holds a greenDAO session passed in by the caller and creates its own DaoHelper when constructed.
 */
package database;

public class DaoManager {

    private final DaoHelper helper;
    private final org.greenrobot.greendao.AbstractDaoSession database;

    public DaoManager(org.greenrobot.greendao.AbstractDaoSession database) {
        this.database = database;
        helper = new DaoHelper();
    }

}
