/*
 * Stand-in for Answers (usage reporting is not served): events are written to the log. Not the
 * app's own logic.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "content view " + event);
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, "sign up " + event);
    }
}
