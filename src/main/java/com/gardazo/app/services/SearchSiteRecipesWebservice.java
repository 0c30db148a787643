/*
 * Runs a recipe search against the web service on a background thread and delivers the matches to
 * a delegate on the UI thread. doInBackground sends the query text and a result limit to
 * "searchRecipes" as GET parameters and parses the JSON reply into a SearchSiteRecipesResult.
 * onPostExecute passes that object to SearchSiteRecipesComplete. The result is non-null on every
 * path, and success stays false unless the server reports success.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.SiteRecipe;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSiteRecipesWebservice extends AsyncTask<Void, Void, SearchSiteRecipesWebservice.SearchSiteRecipesResult> {
    private static final String TAG = "SearchSiteRecipes";

    private final SearchSiteRecipesComplete mDelegate;
    private final String mQuery;
    /**
     * Sent as a decimal string, so 25 becomes max_results=25; the number of recipes returned is
     * not checked against it here.
     */
    private final int mMaxResults;

    public SearchSiteRecipesWebservice(String query, int max_results, SearchSiteRecipesComplete delegate) {
        mDelegate = delegate;
        mQuery = query;
        mMaxResults = max_results;
    }

    protected SearchSiteRecipesResult doInBackground(Void... params) {
        ArrayMap<String, String> searchRecipesParams = new ArrayMap<String, String>();
        searchRecipesParams.put("query", mQuery);
        searchRecipesParams.put("max_results", Integer.toString(mMaxResults));

        // Built up front, so every failure path still returns an object with success false and an
        // empty list.
        SearchSiteRecipesResult recipeResult = new SearchSiteRecipesResult();
        URL url = WebServiceUtilities.buildUrl("searchRecipes", searchRecipesParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // Set before the loop, so a JSONException on a later entry still returns
                        // success true with only the matches parsed up to that point.
                        recipeResult.success = true;

                        JSONArray recipes = jObject.getJSONArray("recipes");
                        for (int i = 0; i < recipes.length(); i++) {
                            SiteRecipe recipe = new SiteRecipe(recipes.getJSONObject(i));
                            // Recipes that fail isValid are skipped without any log entry.
                            if (recipe.isValid()) {
                                recipeResult.searchResults.add(recipe);
                            }
                        }
                    } else {
                        Log.e(TAG, "Error from JSON service: " + jObject.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }
        return recipeResult;
    }

    protected void onPostExecute(final SearchSiteRecipesResult recipeResult) {
        mDelegate.searchComplete(recipeResult);
    }

    /**
     * Fields are public and mutable; the delegate reads them directly.
     */
    public class SearchSiteRecipesResult {
        public boolean success = false;
        public List<SiteRecipe> searchResults = new ArrayList<SiteRecipe>();
    }

    public interface SearchSiteRecipesComplete {
        void searchComplete(SearchSiteRecipesResult recipeResult);
    }
}
