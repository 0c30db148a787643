/*
 * Stand-in for Google Play services' instance id (Play services are not served): the token is made
 * once for this install and kept, so every call gives the same one. Not the app's own logic.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "instance_id";
    private static final String TOKEN = "token";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Never throws or blocks here, unlike Play services, which fetches the token over the network.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).commit();
        }
        return token;
    }
}
