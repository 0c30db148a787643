/*
 * Syncs the client's recipe list with the server. It sends the ids already held to "getRecipes"
 * and gets back the recipes to add and the ids to remove. Both lists are returned together in a
 * RecipeResult, or null on any failure.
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
public class GetRecipesWebservice extends AsyncTask<Void, Void, GetRecipesWebservice.RecipeResult> {
    private static final String TAG = "GetRecipesWebservice";

    private final GetRecipesComplete delegate;
    private final List<String> recipeIds;

    public interface GetRecipesComplete {
        void recipesComplete(RecipeResult recipeResult);
    }

    public GetRecipesWebservice(List<String> recipeIds, final GetRecipesComplete delegate) {
        this.recipeIds = recipeIds;
        this.delegate = delegate;
    }

    @Override
    protected RecipeResult doInBackground(Void... params) {

        RecipeResult recipeResult = null;
        ArrayMap<String, String> getRecipesParams = new  ArrayMap<>();
        // Each held id becomes an indexed parameter. For example, ["a","b"] gives
        // alreadyRecipes[0]=a and alreadyRecipes[1]=b. An empty list sends no parameters.
        for (int index = 0; index < recipeIds.size(); index ++) {
            getRecipesParams.put("alreadyRecipes[" + Integer.toString(index) + "]", recipeIds.get(index));
        }

        URL url = WebServiceUtilities.buildUrl("getRecipes", getRecipesParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // Created only on a success reply. If "recipes" or "remove" then fails to
                        // parse, the catch below drops it.
                        recipeResult = new RecipeResult();
                        recipeResult.newRecipes = WebServiceUtilities.getArrayOfString(jObject.getString("recipes"));
                        String remove = jObject.getString("remove");
                        recipeResult.removeRecipes = WebServiceUtilities.getArrayOfString(remove);
                    } else {
                        Log.e(TAG, "Error from JSON service: " + jObject.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                    // A result begun before the failure is dropped, so a non-null result always
                    // has both lists.
                    recipeResult = null;
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        // Still null after a failure reply, an unbuilt URL or a null response.
        return recipeResult;
    }

    @Override
    protected void onPostExecute(RecipeResult recipeResult) {
        delegate.recipesComplete(recipeResult);
    }

    /**
     * A non-static inner class, so each instance holds a reference to the task that built it. Its
     * fields are set only in doInBackground.
     */
    public class RecipeResult {
        public List<String> newRecipes;
        public List<String> removeRecipes;
    }

}
