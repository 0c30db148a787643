/*
 * Creates and versions the SQLite database that holds the recipe table, whose column names and
 * read order live in the nested RecipesEntry. The database file is named after the table. Any
 * change of DATABASE_VERSION, up or down, drops the table and recreates it empty, so stored
 * recipes are lost rather than migrated.
 */
package com.gardazo.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class RecipeOpenHelper extends SQLiteOpenHelper {
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Columns are declared in the same order as allColumns. recipe_id is the primary key, so
     * RecipeDataSource can match one row per recipe. Every column except rating is TEXT, holding
     * plain text or JSON strings.
     */
    private static final String DICTIONARY_TABLE_CREATE =
            "CREATE TABLE " + RecipesEntry.TABLE_NAME + " ("
                    + RecipesEntry.COLUMN_NAME_RECIPE_ID + " " + TEXT_TYPE + " PRIMARY KEY NOT NULL " + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_DATE_ADDED + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_TAGS + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_HREF + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_NOTES + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_KEYWORDS + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_DIRECTIONS + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_INGREDIENTS + TEXT_TYPE + COMMA_SEP
                    + RecipesEntry.COLUMN_NAME_RATING + INT_TYPE
                    + ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + RecipesEntry.TABLE_NAME;

    private static final int DATABASE_VERSION = 1;

    /**
     * Package-private, so only classes in this package, such as the data sources, construct it.
     */
    RecipeOpenHelper(Context context) {
        super(context, RecipesEntry.TABLE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DICTIONARY_TABLE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Without this override, SQLiteOpenHelper throws when the requested version is lower than the
     * file's. Here a downgrade is handled like an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


     /* Inner class that defines the table contents */
    public static abstract class RecipesEntry implements BaseColumns {
        public static final String TABLE_NAME = "recipe";
        public static final String COLUMN_NAME_RECIPE_ID = "recipe_id";
        public static final String COLUMN_NAME_DATE_ADDED = "date_added";
        public static final String COLUMN_NAME_TAGS = "tags";
        public static final String COLUMN_NAME_HREF = "href";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_NOTES = "notes";
        public static final String COLUMN_NAME_KEYWORDS = "keywords";
        public static final String COLUMN_NAME_DIRECTIONS = "directions";
        public static final String COLUMN_NAME_INGREDIENTS = "ingredients";
        public static final String COLUMN_NAME_RATING = "rating";
        /**
         * The cursor indexes in RecipeDataSource.cursorToRecipe depend on this order. New columns
         * must go at the end, or both places must be updated together.
         */
        public static final String[] allColumns = {
                COLUMN_NAME_RECIPE_ID,
                COLUMN_NAME_DATE_ADDED,
                COLUMN_NAME_TAGS,
                COLUMN_NAME_HREF,
                COLUMN_NAME_IMAGE,
                COLUMN_NAME_TITLE,
                COLUMN_NAME_NOTES,
                COLUMN_NAME_KEYWORDS,
                COLUMN_NAME_DIRECTIONS,
                COLUMN_NAME_INGREDIENTS,
                COLUMN_NAME_RATING
        };

    }

}
