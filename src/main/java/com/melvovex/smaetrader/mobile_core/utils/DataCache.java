/*
 * Stores AccountInfo objects as Gson JSON in the account table and images as PNG bytes in the
 * picture table, both in the tables DatabaseHelper creates. Writes use CONFLICT_REPLACE, so saving
 * an existing key overwrites the row instead of failing.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.gson.Gson;
import com.melvovex.smaetrader.business.data.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 已保存的交易商及其图片 */
public class DataCache {
    private final DatabaseHelper helper;
    private final Gson gson = new Gson();

    public DataCache(DatabaseHelper helper) {
        this.helper = helper;
    }

    public List<AccountInfo> queryAccounts() {
        ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
        // Rows come back in ascending id order; an empty table gives an empty list, never null.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT data FROM account ORDER BY id", null);
        while (c.moveToNext()) {
            accounts.add(gson.fromJson(c.getString(0), AccountInfo.class));
        }
        c.close();
        return accounts;
    }

    public void saveAccount(AccountInfo account) {
        ContentValues values = new ContentValues();
        values.put("id", account.getId());
        values.put("data", gson.toJson(account));
        // An account with an existing id replaces the old row.
        helper.getWritableDatabase().insertWithOnConflict("account", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** kind 为图片所属条目的类别，如 "AccountInfo" */
    public void saveDrawable(String kind, String id, BitmapDrawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the stored bytes.
        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("id", id);
        values.put("data", out.toByteArray());
        helper.getWritableDatabase().insertWithOnConflict("picture", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 图片数据，没有时为 null */
    public byte[] queryPicture(String kind, String id) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT data FROM picture WHERE kind = ? AND id = ?", new String[] { kind, id });
        // kind and id form the primary key, so at most one row can match.
        byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        return data;
    }

    /** 删除该 id 的缓存图片 */
    public void delete(String id) {
        // Matches on id alone, so pictures of every kind with this id are removed.
        helper.getWritableDatabase().delete("picture", "id = ?", new String[] { id });
    }
}
