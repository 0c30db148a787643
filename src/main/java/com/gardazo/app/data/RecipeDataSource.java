/*
 * Reads and writes Recipe objects in the recipe table built by RecipeOpenHelper, keyed by
 * recipe_id. open must run before any other call, because only it assigns mDatabase, and close
 * releases the connection. addRecipe writes every column as an insert-or-update, and updateRecipe
 * writes only the fields a Recipe recorded as changed. getAllRecipes rebuilds Recipe objects by
 * column position.
 */
package com.gardazo.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecipeDataSource {

    private static final String TAG = "RecipeDataSource";
    private RecipeOpenHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    public RecipeDataSource(Context context) {
        mDbHelper = new RecipeOpenHelper(context);
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * The list fields are stored as JSON array strings and the date in the JavaScript format.
     * These are the same forms cursorToRecipe hands back to the Recipe constructor.
     */
    public void addRecipe(Recipe recipe) {
        ContentValues values = new ContentValues();
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_RECIPE_ID, recipe.getRecipeId());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_DATE_ADDED, recipe.getDateAddedString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_TAGS, recipe.getTagsString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_HREF, recipe.getHref());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_IMAGE, recipe.getImage());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_TITLE, recipe.getTitle());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_NOTES, recipe.getNotesString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_KEYWORDS, recipe.getKeywordsString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_DIRECTIONS, recipe.getDirectionsString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_INGREDIENTS, recipe.getIngredientsString());
        values.put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_RATING, recipe.getRating());

        // The lookup decides between insert and update, since insert does not overwrite a row that
        // has the same recipe_id primary key.
        String where = getRecipeWhereString();
        Cursor cursor = mDatabase.query(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                RecipeOpenHelper.RecipesEntry.allColumns,
                where,
                new String[] {recipe.getRecipeId()},
                null, null, null);
        if (cursor.getCount() == 0) {
            mDatabase.insert(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                    null,
                    values);
        } else {
            // An existing row is overwritten with the freshly built values, as an insert would
            // have written them.
            mDatabase.update(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                    values,
                    where,
                    new String[] {recipe.getRecipeId()});
        }
        cursor.close();
    }

    public void deleteRecipe(Recipe recipe) {
        mDatabase.delete(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                getRecipeWhereString(),
                new String[] {recipe.getRecipeId()}
                );
    }

    /**
     * Same as the Recipe overload, for callers that hold only the id; a missing row is not an
     * error.
     */
    public void deleteRecipe(String recipeId) {
        mDatabase.delete(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                getRecipeWhereString(),
                new String[] {recipeId}
        );
    }

    /**
     * A recipe with no recorded changes, null or empty, costs no database write. After a write the
     * pending fields are cleared, so the next call does not repeat them.
     */
    public void updateRecipe(Recipe recipe) {
        ContentValues changedFields = recipe.getChangedFields();
        if (changedFields != null && changedFields.size() > 0) {
            mDatabase.update(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                    changedFields,
                    getRecipeWhereString(),
                    new String[] {recipe.getRecipeId()});
            recipe.clearChangeFields();
        }
    }
    private String getRecipeWhereString() {
        return String.format("%1$s = ?",
                RecipeOpenHelper.RecipesEntry.COLUMN_NAME_RECIPE_ID);
    }

    public List<Recipe> getAllRecipes() {
        List<Recipe> recipes = new ArrayList<>();

        Cursor cursor = mDatabase.query(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                RecipeOpenHelper.RecipesEntry.allColumns,
                null, null, null, null, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Recipe recipe = cursorToRecipe(cursor);
            recipes.add(recipe);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return recipes;
    }

    /**
     * Indexes 0 to 10 follow the order of RecipesEntry.allColumns used in the query. Reordering
     * that array changes which value reaches each constructor argument.
     */
    private Recipe cursorToRecipe(Cursor cursor) {
        Recipe recipe = new Recipe(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getString(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getString(8),
        cursor.getString(9),
        cursor.getInt(10));
        return recipe;
    }

    /**
     * Passing no where clause removes every row, while the table itself stays.
     */
    public void deleteAllRecipes() {
        mDatabase.delete(RecipeOpenHelper.RecipesEntry.TABLE_NAME,
                null,
                null
        );
    }
}
