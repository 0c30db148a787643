/*
 * Removes one tag from a recipe by sending the tag text and the recipe id as query parameters of a
 * GET to "removeTag" on a background thread. The task yields the server's "success" flag, or false
 * when the URL can't be built, no response arrives or the reply isn't the expected JSON.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoveTagFromRecipeWebservice
 * Async task to remove a tag from the recipe
 */
public class RemoveTagFromRecipeWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "RemoveTagFromRecipeWebservice";

    String mTag;
    String mRecipeId;

    /**
     * Argument order is recipe id then tag, the reverse of the order the fields are assigned.
     */
    public RemoveTagFromRecipeWebservice(String recipeId, String tag) {
        mTag = tag;
        mRecipeId = recipeId;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> removeTagParams = new ArrayMap<String, String>();
        // The tag text is put in the map exactly as given; no encoding is done in this class.
        removeTagParams.put("tag", mTag);
        removeTagParams.put("recipe_id", mRecipeId);
        URL url = WebServiceUtilities.buildUrl("removeTag", removeTagParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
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
