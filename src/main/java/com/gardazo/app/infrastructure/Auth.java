package com.gardazo.app.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gardazo.app.data.KeyValueDataSource;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.RecipeDataSource;
import com.gardazo.app.data.User;
import com.gardazo.app.services.AddNoteWebservice;
import com.gardazo.app.services.GetFavoritesWebservice;
import com.gardazo.app.services.GetRecipesWebservice;
import com.gardazo.app.services.SetFavoritesWebservice;
import com.gardazo.app.services.UpdateNoteWebservice;
import com.gardazo.app.services.UserLoginWebservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in user, the in-memory recipe map, the tag index (browse) and the favorites,
 * and keeps them in step with the local database and the server.
 */
public class Auth implements UserLoginWebservice.LoginTaskComplete {
    // Constants
    private static final String TAG = "Auth";
    private static final String USER_PREFERENCES = "user_preferences";
    public static final String PREFERENCES_EMAIL = "email";
    private static final String PREFERENCES_PASSWORD = "password";
    private static final String PREFERENCES_HAS_LOGGED_IN_BEFORE = "has_logged_in_before";
    private static final String PREFERENCES_GPS_WARNED_USER = "gps_warned"; // whether we have warned the user that gps is disabled

    /**
     * Email and password are loaded from "user_preferences" at construction; both default to ""
     * when nothing is saved.
     */
    private final User user; // the user
    private final boolean hasLoggedInBefore;

    private final Context context;
    private final HashMap<String, Recipe> recipes = new HashMap<>();
    /**
     * Not final, because the favorites sync replaces the whole list. Callers holding an earlier
     * getFavorites() result keep the old list.
     */
    private ArrayList<String> favorites = new ArrayList<>();
    /**
     * Built from the tags on each recipe in recipes. A recipe id is added once for each tag it
     * carries.
     */
    private final HashMap<String, ArrayList<String>> browse = new HashMap<>(); // maps tag to recipes

    private boolean isLoggedIn;
    private boolean recipesInitialized;
    private boolean recipesChanged;
    private Timer loginTimer = null;


    public Auth(Context context){
        this.context = context;

        // Load the email and password from saved user preferences
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        this.user = new User(
                settings.getString(PREFERENCES_EMAIL, ""),
                settings.getString(PREFERENCES_PASSWORD, ""));

        this.hasLoggedInBefore = settings.getBoolean(PREFERENCES_HAS_LOGGED_IN_BEFORE, false);
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Logging in (now or via retry) from logged-out loads the local recipes first. Logging out
     * clears the in-memory data and the has-logged-in flag. Calls that keep the same state do
     * nothing but store the flag. Every call first stops a login retry still running.
     */
    public void setIsLoggedIn(boolean isLoggedIn, boolean tryAgainLater) {
        // A retry still running from an earlier call stops here, so at most one timer retries.
        if (loginTimer != null) {
            loginTimer.cancel();
        }

        // Logging in (now or by retrying later) while not yet logged in
        if ((isLoggedIn || tryAgainLater) && !this.isLoggedIn){
            Crashlytics.setUserEmail(user.getEmail());
            getRecipesFromDatabase();

            // Try again later or initiate recipe sync
            if (tryAgainLater){
                loginTimer = new Timer();
                // Retries login at once and then every 5 s until finishLogin reports success. The
                // timer thread runs the login task.
                loginTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        UserLoginWebservice authTask =
                                new UserLoginWebservice(user.getEmail(), user.getPassword(), Auth.this);
                        authTask.execute();
                    }
                }, 0, 5000);
            }
            else
            {
                // Sync runs only on an immediate login. The retry path loads just the local
                // recipes.
                getRecipesFromSite();
            }
        }
        else if (!isLoggedIn && this.isLoggedIn) {
            SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean(PREFERENCES_HAS_LOGGED_IN_BEFORE, false);
            editor.apply();

            // Clear in-memory data structures,
            this.recipes.clear();
            this.browse.clear();
            this.favorites.clear(); // we load these when user logs in
        }

        // The old value is compared above, so it must be assigned last.
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public void cancelLogin() {

    }

    @Override
    public void finishLogin(boolean success, boolean serviceError) {
        if (success || !serviceError){
            // Stops the retry loop on success, and when the site refuses the saved password, which
            // no retry changes. After a service error the timer runs on, so the next tick tries
            // again.
            loginTimer.cancel();
        }
    }

    private void getRecipesFromDatabase(){
        RecipeDataSource dataSource = new RecipeDataSource(context);

        dataSource.open();
        List<Recipe> recipeList = dataSource.getAllRecipes();
        for (Recipe recipe : recipeList){
            recipes.put(recipe.getRecipeId(), recipe);
        }
        dataSource.close();
    }
    private void getRecipesFromSite() {
        List<String> recipeIds = new ArrayList<>();
        // Sends the ids already held locally, so the server can answer with removals and new
        // recipes.
        recipeIds.addAll(this.recipes.keySet());
        GetRecipesWebservice getRecipes = new GetRecipesWebservice(recipeIds, new GetRecipesWebservice.GetRecipesComplete() {
            @Override
            public void recipesComplete(GetRecipesWebservice.RecipeResult recipeResult) {
                onRecipesComplete(recipeResult);
            }
        });
        // Run in parallel with other threads
        getRecipes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void saveRecipe(Recipe recipe){
        RecipeDataSource dataSource = new RecipeDataSource(context);

        dataSource.open();
        dataSource.updateRecipe(recipe);
        dataSource.close();
    }

    /**
     * Adds to browse without clearing it first. Callers that rebuild from scratch must clear
     * browse beforehand, as refreshRecipes does.
     */
    private void createBrowseAndUpdateFavorites(){
        // Create the browse dictionary
        for (Map.Entry<String, Recipe> recipeAndId : this.recipes.entrySet()) {
            for (String tag : recipeAndId.getValue().getTags())
            {

                if (!this.browse.containsKey(tag)) {
                    this.browse.put(tag, new ArrayList<String>());
                }
                this.browse.get(tag).add(recipeAndId.getKey());
            }
        }

        // Load favorites from database now
        KeyValueDataSource dataSource = new KeyValueDataSource(context);
        dataSource.open();
        this.favorites = dataSource.getFavorites();
        dataSource.close();

        // First broadcast uses the local favorites, so the UI appears before the server replies.
        sendUpdateRecipesMessage(true);

        // Load Favorites and resolve any differences that might exist
        GetFavoritesWebservice getFavoritesWebservice = new GetFavoritesWebservice(new GetFavoritesWebservice.GetFavoritesComplete() {
            @Override
            public void getFavoritesComplete(List<String> favoriteRecipeIds) {
                // A null list means the fetch failed; the local favorites are kept and no second
                // broadcast is sent.
                if (favoriteRecipeIds != null){
                    ArrayList<String> newFavorites = new ArrayList<>();

                    // make sure the recipes exist in the "recipes"
                    for (String favoriteId : favoriteRecipeIds){
                        // Server favorites for recipes not held locally are dropped.
                        if (recipes.containsKey(favoriteId)){
                            newFavorites.add(favoriteId);
                        }
                    }

                    // sort them to compare the received list with existing list
                    Collections.sort(favorites);
                    Collections.sort(newFavorites);

                    // if they are the same then we don't have to do anything more
                    if (!newFavorites.equals(favorites)){
                        favorites = newFavorites;
                        saveFavoritesToDatabase();
                    }

                    // Broadcast again even when unchanged, so listeners know the server check is
                    // done.
                    sendUpdateRecipesMessage(true);
                }
            }
        });

        getFavoritesWebservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The "update_recipes_type" extra tells receivers whether this is a full initialisation (true)
     * or an incremental update (false).
     */
    private void sendUpdateRecipesMessage(boolean initializeRecipes) {
        // notify listeners that recipes have been updated
        Intent in = new Intent(Recipe.UPDATED_RECIPES);
        in.putExtra(Recipe.UPDATED_RECIPES_FAVORITES, initializeRecipes);
        Log.d(TAG, "sending UPDATED RECIPES broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }

    public void addRecipe(Recipe recipe){
        //add recipe to recipe list
        recipes.put(recipe.getRecipeId(), recipe);

        // add recipe to database
        RecipeDataSource dataSource = new RecipeDataSource(context);

        dataSource.open();
        dataSource.addRecipe(recipe);
        dataSource.close();
    }

    /**
     * Reading the recipes resets the recipesChanged flag; the returned map is the live map, not a
     * copy.
     */
    public HashMap<String,Recipe> getRecipes() {
        recipesChanged = false;
        return recipes;
    }

    public User getUser() {
        return this.user;
    }

    public void saveUser(){
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREFERENCES_EMAIL, this.user.getEmail());
        editor.putString(PREFERENCES_PASSWORD, this.user.getPassword());
        editor.putBoolean(PREFERENCES_HAS_LOGGED_IN_BEFORE, true);
        editor.apply();
    }

    public Recipe getRecipe(String recipeId){
        // Returns null for unknown ids.
        return recipes.containsKey(recipeId) ? recipes.get(recipeId) : null;
    }

    public ArrayList<String> getFavorites(){
        return this.favorites;
    }

    /**
     * A null result (failed fetch) leaves all state and recipesInitialized unchanged.
     */
    private void onRecipesComplete(GetRecipesWebservice.RecipeResult recipeResult)
    {
        if (recipeResult == null)
            return;

        recipesInitialized = true;

        // The data source is opened only when there is something to remove or add, and shared
        // between both loops.
        RecipeDataSource dataSource = null;
        if (recipeResult.removeRecipes.size() > 0){
            dataSource = new RecipeDataSource(context);
            dataSource.open();

            for (String recipeId : recipeResult.removeRecipes)
            {
                dataSource.deleteRecipe(recipeId);
                this.recipes.remove(recipeId);
            }
        }

        if (recipeResult.newRecipes.size() > 0) {
            if (dataSource == null) {
                dataSource = new RecipeDataSource(context);
                dataSource.open();
            }

            for (String recipeJson : recipeResult.newRecipes) {
                try {
                    // A recipe whose JSON fails to parse is skipped and logged. The rest are still
                    // stored.
                    Recipe recipe = new Recipe(new JSONObject(recipeJson));

                    // Add the new recipe
                    dataSource.addRecipe(recipe);
                    this.recipes.put(recipe.getRecipeId(), recipe);
                } catch (JSONException e) {
                    Log.e(TAG, "searchComplete: Error parsing json", e);
                }
            }
        }

        if (dataSource != null)
            dataSource.close();

        // Browse and favorites are rebuilt after the map is final, so favorites are filtered
        // against the updated recipes.
        createBrowseAndUpdateFavorites();

        sendUpdateRecipesMessage(false);
    }

    public void removeFavorite(String recipeId){
        if (favorites.contains(recipeId)) {
            favorites.remove(recipeId);

            // update the server
            SetFavoritesWebservice task = new SetFavoritesWebservice(favorites);
            task.execute();

            // save them locally
            saveFavoritesToDatabase();
        }
    }

    public void addFavorite(String recipeId) {
        if (!favorites.contains(recipeId)) {
            favorites.add(recipeId);

            // update the server
            SetFavoritesWebservice task = new SetFavoritesWebservice(favorites);
            task.execute();

            // save them locally
            saveFavoritesToDatabase();
        }
    }

    private void saveFavoritesToDatabase(){
        KeyValueDataSource dataSource = new KeyValueDataSource(context);
        dataSource.open();
        dataSource.setFavorites(favorites);
        dataSource.close();
    }

    public List<String> getTags(){
        List<String> tags = new ArrayList<>(browse.size());
        for (Map.Entry<String, ArrayList<String>> kvp : browse.entrySet()){
            tags.add(kvp.getKey());
        }
        Collections.sort(tags);

        return tags;
    }

    /**
     * Returns null for a tag with no recipes.
     */
    public ArrayList<String> getRecipesForTag(String tag){
        return this.browse.get(tag);
    }

    public void removeTagFromRecipe(String tag, String recipeId){
        // The tag must already be in browse. When its last recipe goes, the tag itself is removed.
        ArrayList<String> recipes = this.browse.get(tag);
        recipes.remove(recipeId);

        if (recipes.size() == 0){
            this.browse.remove(tag); // remove the tag as it won't exist anymore.
        }
    }

    public void removeRecipe(String recipeId){
        recipes.remove(recipeId);

        // Remove all the tags
        for (Map.Entry<String, ArrayList<String>> kvp : browse.entrySet()){
            // Tags left with an empty list stay in browse, so getTags can still list them.
            if (kvp.getValue().contains(recipeId)){
                kvp.getValue().remove(recipeId);
            }
        }

        // Update favorites if necessary
        if (favorites.contains(recipeId)){
            favorites.remove(recipeId);
            // Only the server is updated here; the favorites stored locally are not rewritten in
            // this method.
            SetFavoritesWebservice task = new SetFavoritesWebservice(favorites);
            task.execute();
        }

        // Remove from database
        RecipeDataSource dataSource = new RecipeDataSource(context);
        dataSource.open();
        dataSource.deleteRecipe(recipeId);
        dataSource.close();

        recipesChanged = true;
    }

    /**
     * Adding the same tag twice puts the recipe id in that tag's list twice.
     */
    public void addTagToRecipe(final Recipe recipe, String tag)
    {
        recipe.addTag(tag);
        saveRecipe(recipe);

        if(!browse.containsKey(tag)) {
            browse.put(tag, new ArrayList<String>());
        }
        browse.get(tag).add(recipe.getRecipeId());
    }

    public void addNote(final Recipe recipe, Note note)
    {
        // Add the note and save it to database immediately
        recipe.addNote(note);
        // Saved before the server call, so the note survives even if the upload fails.
        saveRecipe(recipe);

        // Now send if off to server to get a new note ID
        // and then update our note with the response
        AddNoteWebservice addNote = new AddNoteWebservice(recipe.getRecipeId(), note, new AddNoteWebservice.AddNoteCompleteDelegate() {
            @Override
            public void addNoteComplete(Note savedNote) {

                // The server saved the note, so update it locally and save the recipe again
                if (savedNote != null) {
                    recipe.updateNote();
                    saveRecipe(recipe);
                }
            }
        });

        addNote.execute();
    }

    public void updateNote(final Recipe recipe, Note note)
    {
        // check if there is an id for the note.
        // if there is an id then we need to update the note on the server,
        // otherwise we need create a new note (and we have not reached server yet)
        if (note.getId().length() > 0){

            recipe.updateNote();
            saveRecipe(recipe);

            // Now send if off to server to the note
            UpdateNoteWebservice updateNote = new UpdateNoteWebservice(recipe.getRecipeId(), note);

            updateNote.execute();
        }
        else {
            // Removed first so that addNote does not add a second copy to the recipe.
            recipe.removeNote(note);
            addNote(recipe, note);
        }
    }

    public interface RefreshRecipesCompleteDelegate{
        void done();
    }

    /**
     * Wipes local recipes, browse and favorites, then downloads everything again. The empty id
     * list asks the server for every recipe.
     */
    public void refreshRecipes(final RefreshRecipesCompleteDelegate refreshRecipesComplete) {
        RecipeDataSource dataSource = new RecipeDataSource(context);

        dataSource.open();
        dataSource.deleteAllRecipes();
        dataSource.close();

        recipes.clear();
        browse.clear();
        favorites.clear();

        GetRecipesWebservice getRecipes = new GetRecipesWebservice(new ArrayList<String>(), new GetRecipesWebservice.GetRecipesComplete() {
            @Override
            public void recipesComplete(GetRecipesWebservice.RecipeResult recipeResult) {
                onRecipesComplete(recipeResult);
                // done() runs even when the fetch failed and nothing was reloaded.
                refreshRecipesComplete.done();
            }
        });

        getRecipes.execute((Void) null);
    }

    public boolean recipesInitialized() { return this.recipesInitialized; }

    public boolean hasLoggedInBefore() { return this.hasLoggedInBefore; }

    public boolean recipesChanged() { return recipesChanged; }

    public boolean getGpsWarnedUser(){
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFERENCES_GPS_WARNED_USER, false);
    }

    public void setGpsWarnedUser(){
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(PREFERENCES_GPS_WARNED_USER, true);
        editor.apply();
    }

    public boolean isRecipeFavorite(String recipeId)
    {
        return favorites.contains(recipeId);
    }
}
