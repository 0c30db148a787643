package com.gardazo.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the key_value table that KeyValueDataSource reads and writes. The table name is also
 * used as the database file name.
 */
public class KeyValueOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "key_value";
    /**
     * key is the primary key, so each key holds at most one value.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (key TEXT PRIMARY KEY NOT NULL, value TEXT)";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Raising this runs onUpgrade, which drops every stored key.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-private, so only the data package opens it.
     */
    KeyValueOpenHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * No migration: the table is dropped and rebuilt empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
