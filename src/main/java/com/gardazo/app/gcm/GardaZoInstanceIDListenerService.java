/*
 * When the instance ID token refreshes, starts RegistrationIntentService with the stored user's
 * email so a new token is fetched and sent to the server.
 */
package com.gardazo.app.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.gardazo.app.GardaZoApplication;

public class GardaZoInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Auth keeps the email of the signed-in user.
        String emailAddress = ((GardaZoApplication) getApplication()).getAuth().getUser().getEmail();
        // With no stored email there is no user to register, so nothing starts.
        if (emailAddress.length() > 0) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra(RegistrationIntentService.EMAIL_ADDRESS, emailAddress);
            startService(intent);
        }
    }
}
