/*
 * Fetches one page of recent site recipes on a background thread and hands the outcome to a
 * delegate on the UI thread. doInBackground turns the start offset and page size into GET
 * parameters for "recentRecipes", reads the JSON reply and fills a SiteRecentRecipesResult.
 * onPostExecute then passes that object to GetSiteRecentRecipesComplete. The result object is
 * returned on every path, so the delegate always gets a non-null value whose success flag says
 * whether the server reported success.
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

/**
 * GetSiteRecentRecipesWebservice
 * Webservice tasks used to get a list of recent site recipes from the webservice
 */
public class GetSiteRecentRecipesWebservice extends AsyncTask<Void, Void, GetSiteRecentRecipesWebservice.SiteRecentRecipesResult> {
    private static final String TAG = "GetSiteRecentRecipes";

    /**
     * Called from onPostExecute on the UI thread; it must be non-null or that call throws
     * NullPointerException.
     */
    private final GetSiteRecentRecipesComplete mDelegate;
    /**
     * Offset and page size are sent as decimal strings, so start 20 and page size 10 become
     * start=20 and page_size=10.
     */
    private final int mStart;
    private final int mPageSize;

    public GetSiteRecentRecipesWebservice(int start, int pagesize, GetSiteRecentRecipesComplete delegate) {
        mDelegate = delegate;
        mStart = start;
        mPageSize = pagesize;
    }

    protected SiteRecentRecipesResult doInBackground(Void... params) {
        ArrayMap<String, String> recentRecipesParams = new ArrayMap<String, String>();
        recentRecipesParams.put("start", Integer.toString(mStart));
        recentRecipesParams.put("page_size", Integer.toString(mPageSize));

        // Created before any network work, so every failure path still returns it with success
        // false and an empty list.
        SiteRecentRecipesResult recipeResult = new SiteRecentRecipesResult();
        URL url = WebServiceUtilities.buildUrl("recentRecipes", recentRecipesParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // Set before the array is read, so a JSONException on a later entry leaves
                        // success true with only the recipes parsed up to that point.
                        recipeResult.success = true;

                        JSONArray recipes = jObject.getJSONArray("recipes");
                        for (int i = 0; i < recipes.length(); i++) {
                            SiteRecipe recipe = new SiteRecipe(recipes.getJSONObject(i));
                            // Entries that fail isValid are dropped silently, so the list can be
                            // shorter than the server's array.
                            if (recipe.isValid()) {
                                recipeResult.recentRecipes.add(recipe);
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

    protected void onPostExecute(final SiteRecentRecipesResult recipeResult) {
        mDelegate.recipesComplete(recipeResult);
    }

    public class SiteRecentRecipesResult {
        public boolean success = false;
        /**
         * Public and mutable; the delegate reads the list directly.
         */
        public List<SiteRecipe> recentRecipes = new ArrayList<SiteRecipe>();
    }

    public interface GetSiteRecentRecipesComplete {
        void recipesComplete(SiteRecentRecipesResult recipeResult);
    }
}
