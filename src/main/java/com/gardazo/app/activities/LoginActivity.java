/*
 * Reads an email and password, checks them locally and hands them to UserLoginWebservice, which
 * answers through finishLogin or cancelLogin on this activity. The entered values are kept in
 * mEmail and mPassword between the click and the answer, so finishLogin stores exactly what was
 * sent. On success the credentials are saved through Auth, and the user goes either to
 * ImportRecipe with the shared page or to a fresh main-screen task. On failure an alert tells a
 * server error apart from a wrong password.
 */
package com.gardazo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardazo.app.R;
import com.gardazo.app.infrastructure.Auth;
import com.gardazo.app.services.UserLoginWebservice;

/**
 * Signs the user in. When ImportRecipe sent the user here (ACTION_SEND with the page as data), a
 * successful sign-in goes on to import that page.
 */
public class LoginActivity extends BaseActivity implements UserLoginWebservice.LoginTaskComplete {

    /**
     * Both fields are set on each sign-in click and read in finishLogin; a second click before the
     * answer overwrites them.
     */
    private String mEmail;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText emailText = (EditText) findViewById(R.id.activity_login_emailText);
        final EditText passwordText = (EditText) findViewById(R.id.activity_login_passwordText);
        // Prefills the last stored email, which assumes Auth always holds a user object.
        emailText.setText(application.getAuth().getUser().getEmail());

        findViewById(R.id.activity_login_signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmail = emailText.getText().toString();
                mPassword = passwordText.getText().toString();

                // The email check runs first, so an empty form gets the email message, not the
                // password one.
                if (!emailPattern.matcher(mEmail).matches()) {
                    Toast.makeText(LoginActivity.this, R.string.please_enter_valid_email_address, Toast.LENGTH_LONG).show();
                } else if (mPassword.length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
                } else {
                    // A request is made only when both local checks pass.
                    new UserLoginWebservice(mEmail, mPassword, LoginActivity.this).execute();
                }
            }
        });
        findViewById(R.id.activity_login_signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        findViewById(R.id.activity_login_forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public void finishLogin(boolean success, boolean serviceError) {
        if (success) {
            Auth auth = application.getAuth();
            auth.getUser().setEmail(mEmail);
            auth.getUser().setPassword(mPassword);
            auth.setIsLoggedIn(true, false);
            auth.saveUser();

            Intent intent;
            // Only an ACTION_SEND intent that carries data resumes an import. The data is copied
            // onto a new ACTION_SEND intent so ImportRecipe receives the page as its data.
            if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getData() != null) {
                intent = new Intent(this, ImportRecipe.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setData(getIntent().getData());
            } else {
                intent = new Intent(this, MainActivity.class);
                // Clearing the task drops this screen and anything under it, so Back from the main
                // screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            // The import path keeps the existing task, so finish is what removes the login screen
            // there.
            finish();
        } else {
            // serviceError picks the message: a server failure or refused credentials. The user
            // stays on this screen to try again.
            showAlert(R.string.sign_in_error, serviceError ? R.string.sign_in_server_error : R.string.sign_in_wrong_password);
        }
    }

    /**
     * A cancelled login leaves the form as it is, with nothing to undo.
     */
    @Override
    public void cancelLogin() {
    }
}
