/*
 * Wraps the application context of TasktourApplication and redirects database paths to a database
 * folder inside getExternalFilesDir(null). When that call returns null, it falls back to the
 * default path. Both openOrCreateDatabase overloads open the file at that path.
 */
package cn.com.elnetor.app.itasktour.db;

import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;

import java.io.File;

/**
 * 应用的 Context，只是把数据库文件放到应用外部存储目录的 database 文件夹里（没有外部存储时
 * 用默认位置），这样清除缓存不会删掉它，卸载时随应用一起删除。
 */
public class DBContext extends ContextWrapper {

    /**
     * TasktourApplication.getInstance() must already be set when this is constructed.
     */
    public DBContext() {
        super(TasktourApplication.getInstance().getApplicationContext());
    }

    @Override
    public File getDatabasePath(String name) {
        File base = getExternalFilesDir(null);
        if (base == null) {
            return super.getDatabasePath(name);
        }
        File dir = new File(base, "database");
        // Created on demand so SQLite can create the file inside it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
