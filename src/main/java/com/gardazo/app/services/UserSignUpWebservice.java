/*
 * Runs sign-up off the main thread. doInBackground posts the email and password as form fields to
 * the signup endpoint through WebServiceUtilities and reads the JSON reply. onPostExecute then
 * passes the outcome and any error text to the caller's SignUpTaskComplete callback on the UI
 * thread.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an asynchronous sign-up task used to register a new user
 * account.
 */
public class UserSignUpWebservice extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SignUpService";
    private final SignUpTaskComplete mDelegate;
    private final String mEmail;
    private final String mPassword;


    /**
     * Stays null on success; otherwise it holds the server's message or a generic fallback text.
     */
    private String mServiceError;


    public UserSignUpWebservice(String email, String password, SignUpTaskComplete delegate) {
        mEmail = email;
        mPassword = password;
        mDelegate = delegate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> signUpData = new ArrayMap<>();
        signUpData.put("email", mEmail);
        signUpData.put("password", mPassword);
        URL url = WebServiceUtilities.buildPostUrl("signup");
        if(url != null) {
            String response = WebServiceUtilities.getStringFromPost(url, signUpData);
            if(response != null) {

                try {
                    // Parse JSON data
                    JSONObject jObject = new JSONObject(response);
                    // A missing or non-boolean success field throws JSONException, so the reply
                    // counts as a failure with the generic error.
                    boolean success = jObject.getBoolean("success");
                    if(success){
                        return true;
                    }
                    // For a reply such as {"success":false,"message":"Email taken"}, that text is
                    // what the delegate receives.
                    mServiceError = jObject.getString("message");
                } catch (JSONException e) {
                    Log.e(TAG,"Error parsing json from login", e);
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }
        // Still null when there was no URL, no reply, or parsing failed before a message was read.
        if(mServiceError == null) mServiceError = "Server Error, please try again later";
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // success is never null because doInBackground returns only true or false.
        mDelegate.finishSignUp(success, mServiceError);
    }

    public interface SignUpTaskComplete {
        void finishSignUp(boolean success, String error);
    }
}
