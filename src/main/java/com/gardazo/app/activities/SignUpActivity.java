/*
 * Shows a sign-up form, checks the email and password locally, and sends them to the sign-up web
 * service, whose reply arrives in finishSignUp. A user who is already logged in is sent back at
 * once. On success the submitted credentials go into the shared auth user, which is saved before
 * the app restarts on MainActivity. Screen views and sign-up outcomes are logged to Answers.
 */
package com.gardazo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.gardazo.app.R;
import com.gardazo.app.services.UserSignUpWebservice;

import java.util.UUID;

public class SignUpActivity extends BaseActivity implements UserSignUpWebservice.SignUpTaskComplete {

    public static final String SIGN_UP_CONTENT_NAME = "Sign Up";
    /**
     * Random id generated on each onCreate, tying the content-view event to this screen instance.
     */
    private String mContentId;
    /**
     * Email and password as submitted on the last valid click; finishSignUp reads them after the
     * service replies.
     */
    private String mEmail;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing early skips setContentView, so no views or listeners are set up for a
        // logged-in user.
        if (application.getAuth().isLoggedIn()) {
            finish();
        } else {
            setContentView(R.layout.activity_sign_up);

            mContentId = UUID.randomUUID().toString();
            final EditText emailText = (EditText) findViewById(R.id.activity_sign_up_emailText);
            final EditText passwordText = (EditText) findViewById(R.id.activity_sign_up_passwordText);

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(SIGN_UP_CONTENT_NAME)
                    .putContentType("Show Sign Up Screen")
                    .putContentId(mContentId));
            findViewById(R.id.activity_sign_up_signUpButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmail = emailText.getText().toString();

                    // The password is only read once the email matches; an invalid email shows a
                    // toast and sends nothing.
                    if (emailPattern.matcher(mEmail).matches()) {
                        mPassword = passwordText.getText().toString();
                        // Needs at least six characters: "abcde" (5) is rejected with a toast,
                        // while "abcdef" (6) starts the request.
                        if (mPassword.length() > 5) {
                            UserSignUpWebservice signUpTask = new UserSignUpWebservice(mEmail, mPassword, SignUpActivity.this);
                            signUpTask.execute();
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.please_enter_valid_password, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(SignUpActivity.this, R.string.please_enter_valid_email_address, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void finishSignUp(boolean success, String message) {
        if (success) {
            application.getAuth().getUser().setEmail(mEmail);
            application.getAuth().getUser().setPassword(mPassword);
            application.getAuth().setIsLoggedIn(true, false);
            application.getAuth().saveUser();

            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putSuccess(true));

            Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back from
            // MainActivity cannot return to sign-up.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        } else {
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putSuccess(false)
                    .putCustomAttribute("error", message));

            showAlert(R.string.sign_up_error, message);
        }
    }
}
