/*
 * Loads one site recipe by id on a background thread and hands it to a delegate on the UI thread.
 * doInBackground sends recipe_id to "getSiteRecipe" as a GET parameter and builds a Recipe from
 * the reply's "recipe" object when "success" is true. Every other outcome returns null, which
 * onPostExecute passes on unchanged.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.Recipe;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSiteRecipeWebservice extends AsyncTask<Void, Void, Recipe> {
    private static final String TAG = "GetRecipesWebservice";

    private final String mRecipeId;
    private final GetSiteRecipeComplete mDelegate;

    public GetSiteRecipeWebservice(String recipeId, GetSiteRecipeComplete delegate) {
        mRecipeId = recipeId;
        mDelegate = delegate;
    }

    protected Recipe doInBackground(Void... params) {

        ArrayMap<String, String> getRecipeParams = new ArrayMap<String, String>();
        getRecipeParams.put("recipe_id", mRecipeId);

        URL url = WebServiceUtilities.buildUrl("getSiteRecipe", getRecipeParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        JSONObject recipeJson = jObject.getJSONObject("recipe");
                        // Returning here skips the null fallback below; a JSONException thrown
                        // while reading "recipe" lands in the catch and yields null instead.
                        return new Recipe(recipeJson);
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
        return null;
    }

    /**
     * The delegate must accept null, since a bad URL, no response, a false success flag or a parse
     * error all end as null.
     */
    protected void onPostExecute(final Recipe recipe) {
        mDelegate.recipesComplete(recipe);
    }

    public interface GetSiteRecipeComplete {
        void recipesComplete(Recipe recipe);
    }
}
