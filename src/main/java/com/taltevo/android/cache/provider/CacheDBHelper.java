/*
 * Process-wide SQLite helper for cache.db. getInstance builds it once from the application
 * context. SQLite calls onCreate only when the file is first made, and onCreate then creates one
 * table with the same columns for each CacheProvider.sItems entry.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one cache database: a table for every entry that CacheProvider registers, all of one
 * shape.
 */
public class CacheDBHelper extends SQLiteOpenHelper {
    /** The column that keys a cached object, such as a group's id. */
    public static final String KEY = "cache_key";
    /** The cached object as JSON. */
    public static final String JSON = "cache_json";

    private static final String DB_NAME = "cache.db";
    private static final int DB_VERSION = 1;

    private static CacheDBHelper sInstance;

    public static synchronized CacheDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private CacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an auto id, the login_account and table_version integers, and the KEY
        // and JSON text columns that GroupCacheSupport reads and writes.
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            db.execSQL("CREATE TABLE " + item.tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "login_account INTEGER, table_version INTEGER, " + KEY + " TEXT, " + JSON + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
