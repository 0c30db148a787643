/*
 * Tries to log in with the stored credentials while the splash layout shows, then routes to
 * MainActivity or to the no-internet instructions screen. The login service answers through
 * finishLogin or cancelLogin. Either way this screen finishes after starting the next one.
 */
package com.gardazo.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.gardazo.app.R;
import com.gardazo.app.data.User;
import com.gardazo.app.infrastructure.Auth;
import com.gardazo.app.services.UserLoginWebservice;

public class SplashScreenActivity extends BaseActivity implements UserLoginWebservice.LoginTaskComplete{

    private static final String TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        User user = application.getAuth().getUser();
        new UserLoginWebservice(user.getEmail(), user.getPassword(), this).execute();
    }

    @Override
    public void cancelLogin() {
        Auth auth= application.getAuth();
        Intent intent;

        // Without a service answer, only a user who has logged in before may go to MainActivity.
        if (auth.hasLoggedInBefore()){
            intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        } else {
            intent = new Intent(this, InstructionsScreenActivity.class);
            intent.putExtra(InstructionsScreenActivity.INSTRUCTION_TYPE, InstructionsScreenActivity.INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN);
        }
        startActivity(intent);

        finish();
    }

    @Override
    public void finishLogin(boolean success, boolean serviceError) {
        Auth auth= application.getAuth();
        boolean showInstructionScreen = false;

        if (success) {
            auth.setIsLoggedIn(true, false);
            auth.saveUser();
        } else {
            // Credentials rejected by the service: the stored password is cleared and the user
            // still goes to MainActivity, without setIsLoggedIn being called.
            if (!serviceError) {
                auth.getUser().setPassword("");
            } else {
                // Service error: a returning user is marked logged in without saving, while a
                // first-time user gets the instructions screen.
                if (auth.hasLoggedInBefore()) {
                    auth.setIsLoggedIn(true, false);
                } else {
                    showInstructionScreen = true;
                }
            }
        }
        Intent intent;
        if (showInstructionScreen) {
            intent = new Intent(this, InstructionsScreenActivity.class);
            intent.putExtra(InstructionsScreenActivity.INSTRUCTION_TYPE, InstructionsScreenActivity.INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN);
        } else {
            intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        }
        startActivity(intent);

        finish();
    }
}
