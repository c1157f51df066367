/*
 * Opens the named database at schema version 1 and creates the account and picture tables when the
 * file is first created.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 本地数据库：account 保存交易商信息(JSON)，picture 保存图片 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY, data TEXT)");
        // DataCache's replace-on-conflict writes rely on this composite key on (kind, id).
        db.execSQL("CREATE TABLE picture (kind TEXT, id TEXT, data BLOB, PRIMARY KEY (kind, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
