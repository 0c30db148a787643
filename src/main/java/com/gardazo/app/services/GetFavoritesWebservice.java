/*
 * Fetches the list of favourite recipe ids from "getFavorites" with no parameters. The list, or
 * null on any failure, goes to the delegate on the main thread.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesWebservice extends AsyncTask<Void, Void, List<String>> {
    private static final String TAG = "GetFavoritesWebservice";

    private final GetFavoritesComplete delegate;

    public interface GetFavoritesComplete {
        void getFavoritesComplete(List<String> favoriteRecipeIds);
    }

    public GetFavoritesWebservice(final GetFavoritesComplete delegate) {
        this.delegate = delegate;
    }

    @Override
    protected List<String> doInBackground(Void... params) {

        ArrayMap<String,String> getFavoritesParams = new  ArrayMap<>();

        URL url = WebServiceUtilities.buildUrl("getFavorites", getFavoritesParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // The "favorites" value is read as text and turned into a list by
                        // getArrayOfString.
                        return WebServiceUtilities.getArrayOfString(jObject.getString("favorites"));
                    }
                    // When the service reports failure, its message is only logged and the result
                    // is null.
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
    protected void onPostExecute(List<String> favoriteRecipeIds) {
        // The delegate must handle null, which stands for every failure case.
        delegate.getFavoritesComplete(favoriteRecipeIds);
    }



}
