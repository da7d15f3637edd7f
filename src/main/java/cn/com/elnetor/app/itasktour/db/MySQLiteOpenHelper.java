/*
 * On a schema upgrade, adds the missing tables and then walks every DAO of a fresh session. For
 * each table it reads the existing columns from SQLite and issues ALTER TABLE for any property
 * column that is absent. Nothing is dropped or renamed.
 */
package cn.com.elnetor.app.itasktour.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.elnetor.app.itasktour.db.greendao.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

import java.util.HashSet;
import java.util.Set;

/**
 * 升级数据库时保留已有数据：建出新增的表，给已有的表补上新增的列。
 */
public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " keeping data");
        // True means IF NOT EXISTS, so only tables absent from the old file are created and
        // existing tables keep their rows.
        DaoMaster.createAllTables(db, true);
        for (AbstractDao<?, ?> dao : new DaoMaster(db).newSession().getAllDaos()) {
            Set<String> columns = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + dao.getTablename() + "\")", null)) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex));
                }
            }
            for (Property property : dao.getProperties()) {
                if (!columns.contains(property.columnName)) {
                    // Added columns carry only a type and no NOT NULL, so old rows read NULL in
                    // them.
                    db.execSQL("ALTER TABLE \"" + dao.getTablename() + "\" ADD COLUMN \"" + property.columnName + "\" " + sqlType(property.type));
                }
            }
        }
    }

    /**
     * String maps to TEXT, float and double types to REAL, byte[] to BLOB, and everything else,
     * such as long, int or Boolean, to INTEGER.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }
}
