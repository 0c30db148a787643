/*
 * Models a saved recipe whose list fields (tags, notes, keywords, directions, ingredients) arrive
 * and leave as JSON array strings, the form stored in the recipe table. Both constructors funnel
 * into createRecipe, which parses the date with the shared JavaScript date format, capitalizes the
 * title and tags, and decodes each array. Mutators record a column name and its new serialized
 * value in changedFields. RecipeDataSource.updateRecipe writes those to the row and then clears
 * them through clearChangeFields, while the String getters give the full serialized forms used for
 * inserts.
 */
package com.gardazo.app.data;

import android.content.ContentValues;
import android.util.Log;

import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.interfaces.IRecipe;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe implements Serializable, IRecipe {

    public static final String UPDATED_RECIPES = "updated_recipes";
    public static final String UPDATED_RECIPES_FAVORITES = "update_recipes_type";
    public static final String UPDATED_RECIPES_RECIPE = "updated_recipe";
    private static final String TAG = "Recipe";
    private static final long serialVersionUID = 0L;

    private Date dateAdded;
    private ArrayList<String> tags;
    private String href;
    private String image;
    private String title;
    private String recipeId;
    private ArrayList<Note> notes;
    private ArrayList<String> keywords;
    private ArrayList<String> directions;
    private ArrayList<String> ingredients;
    private int rating;
    // Not serializable; a deserialized copy starts with no pending changes.
    private transient ContentValues changedFields;
    private boolean valid;

    public Recipe(String recipeId,
                  String dateAdded,
                  String tags,
                  String href,
                  String image,
                  String title,
                  String notes,
                  String keywords,
                  String directions,
                  String ingredients,
                  int rating) {
        createRecipe(recipeId, dateAdded, tags, href, image, title, notes, keywords, directions, ingredients, rating);
    }
    /**
     * A missing rating defaults to 0, but every other key is required. A missing one makes
     * getString throw JSONException out of the constructor.
     */
    public Recipe(JSONObject recipe) throws JSONException {
        int rating = 0;
        if (recipe.has("rating")) {
            rating = recipe.getInt("rating");
        }

        createRecipe(recipe.getString("recipe_id"),
                recipe.getString("dateAdded"),
                recipe.getString("tags"),
                recipe.getString("href"),
                recipe.getString("image"),
                recipe.getString("title"),
                recipe.getString("notes"),
                recipe.getString("keywords"),
                recipe.getString("directions"),
                recipe.getString("ingredients"),
                rating);
    }

    private void createRecipe(String recipeId,
                  String dateAdded,
                  String tags,
                  String href,
                  String image,
                  String title,
                  String notes,
                  String keywords,
                  String directions,
                  String ingredients,
                  int rating)
            {
        this.recipeId = recipeId;
        DateFormat dateFormat = StringUtils.getJavascriptDateFormat();
        try {
            // On a bad date dateAdded stays null; getDateAdded and the string and short-date
            // getters then use the epoch.
            this.dateAdded = dateFormat.parse(dateAdded);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing date: " + dateAdded, e);
        }
        // Only tags are capitalized; keywords, directions and ingredients are kept as given.
        this.tags = getArrayOfString(tags, true);
        this.href = href;
        this.image = image;
        this.title = StringUtils.fullyCapitalize(title);
        this.notes = getArrayOfNotes(notes);
        this.keywords = getArrayOfString(keywords);
        this.directions = getArrayOfString(directions);
        this.ingredients = getArrayOfString(ingredients);
        this.rating = rating;
    }


    public boolean isValid() {
        return valid;
    }

    private ArrayList<String> getArrayOfString(String jsonString) {
        return getArrayOfString(jsonString, false);
    }

    /**
     * Each element becomes a Note through its JSON constructor. If the string is not a JSON array
     * or an element is not an object, the exception ends the loop and the notes decoded so far are
     * returned.
     */
    private ArrayList<Note> getArrayOfNotes(String jsonString) {
        ArrayList<Note> notes = new ArrayList<Note>();
        try {
            JSONArray jArray = new JSONArray(jsonString);
            for(int i = 0; i < jArray.length(); i++) {
                Note note = new Note(jArray.getJSONObject(i));
                notes.add(note);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error decoding array: '" + jsonString + "'", e);
        }
        return notes;
    }

    /**
     * On bad input such as "not json", the error is logged and the strings collected so far are
     * returned. That is an empty list when the array itself fails to parse.
     */
    private ArrayList<String> getArrayOfString(String jsonString, boolean fullyCapitalize) {
    ArrayList<String> strings = new ArrayList<String>();
    try {
        JSONArray jArray = new JSONArray(jsonString);
        for(int i = 0; i < jArray.length(); i++) {
            String aString = jArray.getString(i);
            if (fullyCapitalize) {
                aString = StringUtils.fullyCapitalize(aString);
            }
            strings.add(aString);
        }
    } catch (JSONException e) {
        Log.e(TAG, "Error decoding array: '" + jsonString + "'", e);
    }

    return strings;

    }

    @Override
    public String getRecipeId() {
        return recipeId;
    }

    public Date getDateAdded() {

        return dateAdded != null ? dateAdded : new Date(0);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }
    public ArrayList<String> getKeywords() {
        return keywords;
    }
    public ArrayList<String> getDirections() {
        return directions;
    }
    public ArrayList<String> getIngredients() {
        return ingredients;
    }

    public int getRating() { return rating; }

    /**
     * Writes the same keys the Note JSON constructor reads, with the date in the JavaScript format
     * so it parses back. A note with no date is written as the epoch.
     */
    public String getNotesString() {
        JSONArray jsonNotes = new JSONArray();
        for (Note note : notes) {
             JSONObject noteJson = new JSONObject();
             DateFormat dateFormat = StringUtils.getJavascriptDateFormat();
            try {
                noteJson.put("name", note.getName());
                noteJson.put("note", note.getNote());
                noteJson.put("date", dateFormat.format(note.getDateAdded()));
                noteJson.put("local_id", note.getLocalId());
                noteJson.put("id", note.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonNotes.put(noteJson);
        }
        return jsonNotes.toString();
    }

    public String getKeywordsString() {
        JSONArray keywords = new JSONArray();
        for (String keyword : this.keywords) {
            keywords.put(keyword);
        }

        return keywords.toString();
    }

    /**
     * Produces the same form as getKeywordsString, but builds the array from the list in one step.
     */
    public String getTagsString() {
        JSONArray jsonTags = new JSONArray(tags);
        return jsonTags.toString();
    }
    public String getDateAddedShortDate() {
        return DateFormat.getDateInstance().format(getDateAdded());
    }

    /**
     * Created on first use, so each mutator can put into it whether or not a change was recorded
     * before.
     */
    private ContentValues getContentValues() {
        if (changedFields == null)
            changedFields = new ContentValues();
        return changedFields;
    }

    /**
     * Each put for the same column replaces the earlier value. After addTag then removeTag, only
     * the final tags JSON is pending.
     */
    public void addTag(String tag) {
        tags.add(tag);
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_TAGS, getTagsString());
    }

    public void removeTag(String tag) {
        tags.remove(tag);
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_TAGS, getTagsString());
    }

    public void addNote(Note note) {
        notes.add(note);
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_NOTES, getNotesString());
    }

    /**
     * Note defines no equals, so only the very same Note instance is removed.
     */
    public void removeNote(Note note) {
        notes.remove(note);
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_NOTES, getNotesString());
    }


    public void setRating(int rating) {
        this.rating = rating;
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_RATING, rating);
    }

    /**
     * Returns null until the first change; updateRecipe checks for that.
     */
    public ContentValues getChangedFields() {
        return changedFields;
    }

    public String toString() {
        return this.title;
    }
    public void clearChangeFields() {
        changedFields.clear();
    }

    /**
     * Matches on the server id and returns null when none match. Notes whose id is still the empty
     * string match only an empty noteId.
     */
    public Note getNote(String noteId) {
        for (Note note : notes) {
            if (note.getId().equals(noteId)) {
                return note;
            }
        }
        return null;
    }

    /**
     * Call this after editing in place a Note obtained from getNote, since such edits do not reach
     * changedFields on their own.
     */
    public void updateNote() {
        getContentValues().put(RecipeOpenHelper.RecipesEntry.COLUMN_NAME_NOTES, getNotesString());
    }

    /**
     * Uses the same format createRecipe parses, so the stored date reads back. A missing date is
     * stored as the epoch.
     */
    public String getDateAddedString() {
        return StringUtils.getJavascriptDateFormat().format(getDateAdded());
    }

    public String getDirectionsString() {
        JSONArray directionsJson = new JSONArray();
        for (String direction : directions) {
            directionsJson.put(direction);
        }
        return directionsJson.toString();
    }

    public String getIngredientsString() {
        JSONArray ingredientsJson = new JSONArray();
        for (String ingredient : ingredients) {
            ingredientsJson.put(ingredient);
        }
        return ingredientsJson.toString();
    }
}
