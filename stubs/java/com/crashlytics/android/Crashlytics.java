/*
 * Stand-in for Crashlytics (crash reporting is not served): what it gets is written to the log.
 * Not the app's own logic.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
        Log.i(TAG, "user: " + email);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
