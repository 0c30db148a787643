/*
 * Loads one recipe by id from "getRecipe" and builds a Recipe from the nested "recipe" object. The
 * delegate gets that Recipe on the main thread, or null on any failure.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.Recipe;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipeWebservice extends AsyncTask<Void, Void, Recipe> {
    private static final String TAG = "GetRecipesWebservice";

    private final GetRecipeComplete mDelegate;
    private final String mRecipeId;

    public interface GetRecipeComplete {
        void recipesComplete(Recipe recipe);
    }

    public GetRecipeWebservice(String recipeId, final GetRecipeComplete delegate) {
        mRecipeId = recipeId;
        mDelegate = delegate;
    }

    @Override
    protected Recipe doInBackground(Void... params) {

        ArrayMap<String,String> getRecipeParams = new  ArrayMap<>();

        getRecipeParams.put("recipe_id", mRecipeId);

        URL url = WebServiceUtilities.buildUrl("getRecipe", getRecipeParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        JSONObject recipeJson = jObject.getJSONObject("recipe");
                        // A missing or malformed "recipe" object throws JSONException, which is
                        // logged below and ends in null.
                        return new Recipe(recipeJson);
                    }
                    // The service's failure message is logged only and is not passed to the
                    // delegate.
                    Log.e(TAG, "Error from JSON service: " + jObject.getString("message"));
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Recipe recipe) {
        // Null here covers an unbuilt URL, a null response, a failure reply and bad JSON.
        mDelegate.recipesComplete(recipe);
    }

}
