/*
 * Deletes a recipe by id through a GET to "deleteRecipe" on a background thread and yields the
 * server's "success" value. Any failure along the way, from building the URL to parsing the reply,
 * is reduced to false, with a log entry where one is written.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoveRecipeWebservice
 * Async task to remove a recipe
 */
public class RemoveRecipeWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "RemoveRecipeWebservice";

    String mRecipeId;

    public RemoveRecipeWebservice(String recipeId) {
        mRecipeId = recipeId;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> removeRecipeParams = new ArrayMap<String, String>();
        removeRecipeParams.put("recipe_id", mRecipeId);
        URL url = WebServiceUtilities.buildUrl("deleteRecipe", removeRecipeParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // A reply without a "success" key throws here and falls through to the catch,
                    // which gives false.
                    return jObject.getBoolean("success");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        return false;
    }
}
