/*
 * Registers a device's push notification token for a user by POSTing email, token, device id and a
 * fixed device type of "android" to "setPNToken". doInBackground returns the server's success flag
 * and, as a side effect, stores the server's message in mMessage. onPostExecute then hands both to
 * the delegate. mMessage is written only on the background thread and read only after that work
 * ends.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdatePushNotificationTokenWebservice
 * Async task to update the user's push notification token
 */
public class UpdatePushNotificationTokenWebservice extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "UpdatePNToken";

    private final String mEmail;
    private final String mToken;
    private final UpdatePushNotificationTokenCompleteDelegate mDelegate;
    private final String mDeviceId;
    /**
     * Stays null unless the reply carries a "message" string.
     */
    private String mMessage;

    public interface UpdatePushNotificationTokenCompleteDelegate {
        void updateGCMTokenComplete(boolean success, String serviceMessage);
    }

    public UpdatePushNotificationTokenWebservice(String email, String token, String deviceId, UpdatePushNotificationTokenCompleteDelegate delegate) {
        mEmail = email;
        mToken = token;
        mDelegate = delegate;
        mDeviceId = deviceId;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> updateGCMParams = new ArrayMap<String, String>();
        updateGCMParams.put("email", mEmail);
        updateGCMParams.put("token", mToken);
        updateGCMParams.put("device_id", mDeviceId);
        updateGCMParams.put("device_type", "android");
        // Starts false, so each failure path falls through to the single return with false.
        boolean success = false;

        URL url = WebServiceUtilities.buildPostUrl("setPNToken");
        if (url != null) {
            String response = WebServiceUtilities.getStringFromPost(url, updateGCMParams);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    success = jObject.getBoolean("success");
                    // Read after success is assigned, so a missing "message" throws, keeps the
                    // parsed success value and leaves mMessage null.
                    mMessage = jObject.getString("message");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        return success;
    }

    protected void onPostExecute(final Boolean success) {
        // success is never null here, since doInBackground always returns a boxed boolean.
        mDelegate.updateGCMTokenComplete(success, mMessage);
    }
}
