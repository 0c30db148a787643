/*
 * Fetches the GCM token on a worker thread. When it differs from the last token the server
 * accepted, it sends the token to the server with the user's email and a device id. The accepted
 * token is kept in default SharedPreferences and written only from the server callback.
 */
package com.gardazo.app.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.iid.InstanceID;
import com.gardazo.app.R;
import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.services.UpdatePushNotificationTokenWebservice;

public class RegistrationIntentService extends IntentService {

    /**
     * Intent extra key callers set to pass the email that is sent with the token.
     */
    public static final String EMAIL_ADDRESS = "emailAddress";
    private static final String SAVED_TOKEN = "savedToken"; // google notification token

    private static final String TAG = "RegIntentService";

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so the blocking token call below
     * does not stall the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocks on network I/O and can throw, which the catch below handles.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token: " + token);


            // Check if the token has changed on the device and update it on the server if necessary.
            String savedToken = sharedPreferences.getString(SAVED_TOKEN, "");
            // A failed upload leaves the saved token unchanged, so the next run sees a mismatch
            // and sends again.
            if (!savedToken.equals(token)) {
                String emailAddress = intent.getStringExtra(EMAIL_ADDRESS);
                sendRegistrationToServer(emailAddress, token, sharedPreferences);
            }
        } catch (Exception e) {
            // Any failure here is logged and counted as an analytics event. No retry is scheduled
            // from this method.
            Log.d(TAG, "Failed to complete token refresh", e);
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("GetGCMToken")
                    .putContentType("ErrorGettingToken"));
        }
    }

    /**
     * Sends the user's GCM registration token to the server and saves it locally once the server accepts it.
     *
     * @param emailAddress The user's email address.
     * @param token        The new token.
     */
    private void sendRegistrationToServer(final String emailAddress, final String token, final SharedPreferences sharedPreferences) {
        Context context = this.getApplicationContext();
        // ANDROID_ID can be null, so a generated device id is used in its place.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = StringUtils.DeviceId(context);
        // Runs asynchronously, so this method returns before the server answers.
        UpdatePushNotificationTokenWebservice task =
                new UpdatePushNotificationTokenWebservice(
                        emailAddress,
                        token,
                        androidId,
                        new UpdatePushNotificationTokenWebservice.UpdatePushNotificationTokenCompleteDelegate() {
                            @Override
                            public void updateGCMTokenComplete(boolean success, String message) {
                                if (success) {
                                    Log.i(TAG, "Retrieved GCM token: " + token);
                                    // apply writes to disk asynchronously. The saved token is what
                                    // later runs compare against.
                                    sharedPreferences.edit().putString(SAVED_TOKEN, token).apply();
                                } else {
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName("GetGCMToken")
                                            .putContentType("ErrorSavingTokenToServer"));
                                }
                            }
                        });
        task.execute();
    }



}
