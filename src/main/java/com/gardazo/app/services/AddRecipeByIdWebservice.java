/*
 * Adds a recipe by id through two requests. First it POSTs the id and tags to "addRecipeById". If
 * that succeeds, it fetches the full recipe from "getRecipe" and builds a Recipe from it.
 * Whichever step fails writes its reason to mError, and onPostExecute passes that reason to the
 * delegate with a false flag.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.Recipe;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecipeByIdWebservice extends AsyncTask<Void, Void, Recipe> {
    private static final String TAG = "AddRecipeWebservice";

    private final AddRecipeCompleteDelegate mDelegate;
    private final String mRecipeId;
    /**
     * Wrapped with Arrays.asList in doInBackground, so it must not be null.
     */
    private final String mTags[];
    /**
     * Starts empty and stays empty when a response is null. In that case the delegate gets failure
     * with "".
     */
    private String mError = "";

    @SuppressWarnings("WeakerAccess")
    public interface AddRecipeCompleteDelegate {
        void addRecipeComplete(boolean success, Recipe recipe, String error);
    }

    public AddRecipeByIdWebservice(String recipeId, String[] tags, final AddRecipeCompleteDelegate delegate) {
        mRecipeId = recipeId;
        mDelegate = delegate;
        mTags = tags;
    }

    @Override
    protected Recipe doInBackground(Void... params) {

        ArrayMap<String,String> addRecipeParams = new  ArrayMap<>();
        ArrayMap<String, List<String>> addRecipeArrayParams = new ArrayMap<>();

        addRecipeParams.put("id", mRecipeId);
        // Tags go in the list-valued parameter map, separate from the single-valued id.
        addRecipeArrayParams.put("tags", Arrays.asList(mTags));

        URL url = WebServiceUtilities.buildPostUrl("addRecipeById");
        if (url != null) {
            String response = WebServiceUtilities.getStringFromPost(url, addRecipeParams, addRecipeArrayParams);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // The second request runs on the same background thread. Its outcome,
                        // including any error it sets, becomes the task's result.
                        return getRecipeById();
                    }
                    mError = jObject.getString("message");
                } catch (JSONException e) {
                    mError = e.getMessage();
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            mError = "Unable to parse login Url";
            Log.e(TAG, mError);
        }
        return null;
    }

    /**
     * Called only after the add succeeds. It returns null and sets mError on failure, just as the
     * first step does.
     */
    protected Recipe getRecipeById() {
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
                        return new Recipe(jObject.getJSONObject("recipe"));
                    }
                    mError = jObject.getString("message");
                } catch (JSONException e) {
                    mError = e.getMessage();
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            mError = "Unable to parse getRecipe Url";
            Log.e(TAG, mError);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Recipe recipe) {
        // Success is decided only by whether a Recipe came back.
        if (recipe != null) {
            mDelegate.addRecipeComplete(true, recipe, "");
        } else {
            mDelegate.addRecipeComplete(false, null, mError);
        }
    }
}
