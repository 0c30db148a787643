/*
 * Asks the web service to remove one note from a recipe on a background thread and yields the
 * server's success flag. Both ids go into the query of a GET to "removeNote". When the URL can't
 * be built, no response comes back or the JSON can't be read, the task yields false.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoveNoteFromRecipeWebservice
 * Async task to remove a user note from the recipe
 */
public class RemoveNoteFromRecipeWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "RemoveNoteFromRecipeWebservice";

    String mNoteId;
    String mRecipeId;

    /**
     * Callers pass the recipe id first and the note id second, even though the fields are assigned
     * in the other order.
     */
    public RemoveNoteFromRecipeWebservice(String recipeId, String note_id) {
        mNoteId = note_id;
        mRecipeId = recipeId;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> removeNoteParams = new ArrayMap<String, String>();
        removeNoteParams.put("note_id", mNoteId);
        removeNoteParams.put("recipe_id", mRecipeId);
        URL url = WebServiceUtilities.buildUrl("removeNote", removeNoteParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // A reply without a "success" key throws here and ends in the catch, which
                    // gives false.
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
