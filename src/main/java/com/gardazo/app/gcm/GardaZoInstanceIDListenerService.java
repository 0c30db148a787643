package com.gardazo.app.gcm;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.gardazo.app.infrastructure.Auth;

/**
 * Called when the push token is rotated. The new token is re-sent only for a user with a saved
 * email, so the server can tie it to an account.
 */
public class GardaZoInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // This reads "email" from default preferences, while Auth saves it in "user_preferences".
        // Both must hold the key for this check to pass.
        String emailAddress = PreferenceManager.getDefaultSharedPreferences(this).getString(Auth.PREFERENCES_EMAIL, "");
        if (emailAddress.length() > 0) {
            // Registration runs on RegistrationIntentService's worker thread because getToken
            // blocks.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra(RegistrationIntentService.EMAIL_ADDRESS, emailAddress);
            startService(intent);
        }
    }
}
