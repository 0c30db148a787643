/*
 * Requests a password reset for an email by sending it to "forgotPassword" as a GET parameter on a
 * background thread. doInBackground returns true only when the server reports success. Otherwise
 * it leaves a message in mServiceError, the server's own when one is given, and onPostExecute
 * hands the flag and message to the delegate.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserForgotPasswordWebservice
 * Async task to send a forgot password request for the user's e-mail
 */
public class UserForgotPasswordWebservice extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ForgotPasswordService";

    private final String mEmail;
    private final ForgotPasswordTaskComplete mDelegate;
    /**
     * Null on success, since the true branch returns before this field is set.
     */
    private String mServiceError;

    public UserForgotPasswordWebservice(String email, ForgotPasswordTaskComplete delegate) {
        mEmail = email;
        mDelegate = delegate;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> forgotPasswordData = new ArrayMap<String, String>();
        forgotPasswordData.put("email", mEmail);
        URL url = WebServiceUtilities.buildUrl("forgotPassword", forgotPasswordData);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        return true;
                    }

                    // Reached only when success is false; a missing "message" throws and leaves
                    // the field null for the fallback below.
                    mServiceError = jObject.getString("message");

                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing json from login", e);
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }
        // Covers a bad URL, no response and parse errors, so a failing delegate call always gets a
        // non-null message.
        if (mServiceError == null) mServiceError = "Server Error, please try again later";
        return false;
    }

    protected void onPostExecute(final Boolean success) {
        mDelegate.finishForgotPassword(success, mServiceError);
    }

    public interface ForgotPasswordTaskComplete {
        void finishForgotPassword(boolean success, String serviceError);
    }
}
