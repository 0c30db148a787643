/*
 * Sends a rating for a recipe to "updateRating" as a POST on a background thread and yields the
 * server's success flag. The rating and recipe id travel in the POST body rather than the URL. A
 * null URL, a null response or unreadable JSON all give false.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RateRecipeWebservice
 * Webservice task to rate a recipe
 */
public class RateRecipeWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "RateRecipeWebservice";
    /**
     * Sent as a decimal string, so 4 becomes rating=4; no range check is made here.
     */
    int mRating;
    String mRecipeId;

    public RateRecipeWebservice(String recipeId, int rating) {
        mRating = rating;
        mRecipeId = recipeId;
    }

    protected Boolean doInBackground(Void... params) {
        URL url = WebServiceUtilities.buildPostUrl("updateRating");
        if (url != null) {
            ArrayMap<String, String> rateRecipeParams = new ArrayMap<String, String>();
            rateRecipeParams.put("rating", Integer.toString(mRating));
            rateRecipeParams.put("recipe_id", mRecipeId);

            String response = WebServiceUtilities.getStringFromPost(url, rateRecipeParams);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // getBoolean throws when "success" is missing, and the catch below turns that
                    // into false.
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
