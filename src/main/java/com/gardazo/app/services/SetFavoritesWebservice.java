/*
 * Sends the user's whole favorites list to "setFavorites" as indexed GET parameters on a
 * background thread. The task yields the server's success flag, or false on any failure.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFavoritesWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SetFavoritesWebservice";

    /**
     * Kept without a copy and read in doInBackground, so the list must be non-null and not change
     * while the task runs.
     */
    private final List<String> mFavorites;

    public SetFavoritesWebservice(List<String> favorites) {
        mFavorites = favorites;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> setFavoritesParams = new ArrayMap<String, String>();
        for(int index = 0; index < mFavorites.size(); index++) {
            // Each item gets its own indexed key, so ["a", "b"] gives favorites[0]=a and
            // favorites[1]=b; an empty list sends no parameters at all.
            setFavoritesParams.put("favorites[" + Integer.toString(index) + "]", mFavorites.get(index));
        }
        URL url = WebServiceUtilities.buildUrl("setFavorites", setFavoritesParams);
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
