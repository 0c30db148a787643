/*
 * Checks an email and password against "loginJson" by POST on a background thread and reports the
 * outcome to a delegate. The boolean result is the server's success flag. mServiceError separately
 * marks a null response or unreadable JSON, so the delegate can tell a refused login from a failed
 * call. Cancelling the task routes to cancelLogin instead of finishLogin.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserLoginWebservice
 * Async task to validate a user's login
 */
public class UserLoginWebservice extends AsyncTask<Void, Void, Boolean> {

    private final String mEmail;
    private final String mPassword;
    private final LoginTaskComplete mDelegate;
    /**
     * False together with success false means the server answered and refused; a URL that can't be
     * built also leaves it false.
     */
    private boolean mServiceError;

    public UserLoginWebservice(String email, String password, LoginTaskComplete delegate) {
        mEmail = email;
        mPassword = password;
        mDelegate = delegate;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> userNamePassword = new ArrayMap<String, String>();
        userNamePassword.put("email", mEmail);
        userNamePassword.put("password", mPassword);
        URL url = WebServiceUtilities.buildPostUrl("loginJson");
        if (url != null) {
            String response = WebServiceUtilities.getStringFromPost(url, userNamePassword);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Only "success" is read; no server message is passed on.
                    return jObject.getBoolean("success");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing json from login", e);
                    e.printStackTrace();
                    mServiceError = true;
                }
            } else {
                mServiceError = true;
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }
        return false;
    }

    protected void onPostExecute(final Boolean success) {
        mDelegate.finishLogin(success, mServiceError);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the delegate gets
     * finishLogin or cancelLogin, not both.
     */
    protected void onCancelled() {
        mDelegate.cancelLogin();
    }

    public interface LoginTaskComplete {
        void finishLogin(boolean success, boolean serviceError);
        void cancelLogin();
    }

    /**
     * Declared after the methods that use it, which Java allows for static fields.
     */
    private static final String TAG = "UserLoginWebservice";
}
