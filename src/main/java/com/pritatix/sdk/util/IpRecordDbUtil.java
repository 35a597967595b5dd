package com.pritatix.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ip -> 国家 的本地缓存（SQLite）；Context为空时不缓存
 */
public class IpRecordDbUtil {
    private static final String DB_NAME = "pritatix_ip_record.db";
    private static final String TABLE = "ip_record";

    private DbHelper mHelper;

    private static class IpRecordDbUtilHolder {
        private static final IpRecordDbUtil INSTANCE = new IpRecordDbUtil();
    }

    public static IpRecordDbUtil defaultDB() {
        return IpRecordDbUtilHolder.INSTANCE;
    }

    /**
     * 返回缓存的国家，没有记录返回null
     */
    public synchronized String queryIp(Context context, String ip) {
        SQLiteDatabase db = getDb(context);
        if (db == null || ip == null) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{"country"}, "ip = ?", new String[]{ip}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public synchronized void savaIp(Context context, String ip, String country) {
        SQLiteDatabase db = getDb(context);
        if (db == null || ip == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("country", country);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private SQLiteDatabase getDb(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (mHelper == null || mHelper.mContext != app) {
            if (mHelper != null) {
                mHelper.close();
            }
            mHelper = new DbHelper(app);
        }
        return mHelper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        final Context mContext;

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (ip TEXT PRIMARY KEY, country TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
