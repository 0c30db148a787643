/*
 * Stores the favorites list as one comma-joined string in the value column of a key_value row
 * whose key is "favorites". getFavorites reads that row and setFavorites writes it, using the same
 * query to decide between inserting the row the first time and updating it later. Callers must
 * call open before either method, because only open assigns mDatabase. Calling close afterwards
 * releases the helper's connection.
 */
package com.gardazo.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyValueDataSource {

    private static final String TAG = "KeyValueDataSource";
    private KeyValueOpenHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private static final String FAVORITES_KEY = "favorites";

    public KeyValueDataSource(Context context) {
        mDbHelper = new KeyValueOpenHelper(context);
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns an empty list when no favorites row exists. Otherwise the first row's value is split
     * on commas, so "a,b" gives [a, b] and an empty stored string gives an empty list.
     */
    public ArrayList<String> getFavorites() {
        ArrayList<String> favorites = new ArrayList<>();
        Cursor cursor = getFavoritesCursor();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String favoriteString = cursor.getString(0);
            favorites = new ArrayList<>(Arrays.asList(TextUtils.split(favoriteString, ",")));
        }
        cursor.close();
        return favorites;
    }

    private Cursor getFavoritesCursor() {
        String where = String.format("%1$s = ?", "key");
        String []args = {FAVORITES_KEY};
        Cursor cursor =  mDatabase.query("key_value",
                new String[] {"value"},
                where,
                args,
                null, null, null);
        return cursor;
    }

    /**
     * The list is joined with commas, so [a, b] is stored as "a,b" and an empty list as an empty
     * string.
     */
    public void setFavorites(ArrayList<String> mFavorites) {
        Cursor cursor = getFavoritesCursor();
        ContentValues favoritesContent = new ContentValues();
        favoritesContent.put("value", TextUtils.join(",", mFavorites));
        if (cursor.getCount() == 0) {
            // need to insert the favorites row
            favoritesContent.put("key", FAVORITES_KEY);
            mDatabase.insert("key_value",
                             null,
                             favoritesContent);
        } else {
            String where = String.format("%1$s = ?", "key");
            String []args = {FAVORITES_KEY};
            mDatabase.update("key_value",
                    favoritesContent,
                    where,
                    args);

        }
        cursor.close();
    }
}
