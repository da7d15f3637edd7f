/*
 * Declares one callback that applies a change to an SQLite database.
 */
package cn.com.elnetor.app.itasktour.db;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {
    void migrate(SQLiteDatabase sqLiteDatabase);
}
