/*
 * Posts a new recipe to "onRecipeAdded". The title, source href, scrape type and image URL go as
 * single-valued fields. The tags, ingredients and directions go as list-valued fields. The
 * delegate gets true on a successful reply, or false with the recorded message.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AddRecipeWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AddRecipeWebservice";

    private final AddRecipeCompleteDelegate mDelegate;

    private final String mUrl;
    private final String mRecipeName;
    private final List<String> mTags;
    private final List<String> mDirections;
    private final String mImageUrl;
    private final List<String> mIngredients;
    /**
     * Sent as its decimal string form.
     */
    private final int mScrapeType;
    /**
     * Stays empty when the response is null, so a failure can carry no message.
     */
    private String mError = "";

    public interface AddRecipeCompleteDelegate {
        void addRecipeComplete(boolean success, String error);
    }

    public AddRecipeWebservice(String url, String recipeName, List<String> tags,
                               String imageUrl, List<String> ingredients, List<String> directions,
                               int scrapeType, final AddRecipeCompleteDelegate delegate) {
        mUrl = url;
        mRecipeName = recipeName;
        mTags = tags;
        mImageUrl = imageUrl;
        mIngredients = ingredients;
        mDirections = directions;
        mScrapeType = scrapeType;
        mDelegate = delegate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayMap<String,String> addRecipeParams = new  ArrayMap<>();
        ArrayMap<String, List<String>> addRecipeArrayParams = new ArrayMap<>();

        addRecipeParams.put("title", mRecipeName);
        addRecipeParams.put("href", mUrl);
        addRecipeParams.put("scrapeType", String.valueOf(mScrapeType));
        addRecipeParams.put("image", mImageUrl);
        addRecipeArrayParams.put("tags", mTags);
        // These keys, with their "[0]" suffix, are handed to getStringFromPost as written.
        addRecipeArrayParams.put("ingredientList[0]", mIngredients);
        addRecipeArrayParams.put("directionList[0]", mDirections);

        URL url = WebServiceUtilities.buildPostUrl("onRecipeAdded");
        if (url != null) {
            String response = WebServiceUtilities.getStringFromPost(url, addRecipeParams, addRecipeArrayParams);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // A successful reply's other fields are ignored.
                        return true;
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

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // doInBackground only returns the literals true and false, so unboxing here never meets
        // null.
        mDelegate.addRecipeComplete(success, mError);
    }
}
