/*
 * Stand-in for Answers' sign-up event (usage reporting is not served). Not the app's own logic.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
