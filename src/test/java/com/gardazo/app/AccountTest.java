/*
 * Robolectric tests for signing in, signing up and password reminders, each run against the site
 * server that setUp starts. Accounts are made on that server through AppDriver.storedUser with a
 * fresh random email in each test, so tests never collide on a taken address. The helpers fill in
 * the form fields and click the buttons as a user would. AppDriver then waits for the web calls
 * and reads the resulting alert or the next started screen.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.gardazo.app.activities.ForgotPasswordActivity;
import com.gardazo.app.activities.LoginActivity;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.activities.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        // This is the same application object the activities cast, so its Auth shows what they
        // store.
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LoginActivity signIn(String email, String password) {
        // setup takes the activity through create, start and resume, so onCreate has wired the
        // buttons before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_emailText, email);
        type(login, R.id.activity_login_passwordText, password);
        // The click starts a web call only when the email and password pass the form's own checks.
        login.findViewById(R.id.activity_login_signInButton).performClick();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainScreen() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");
        app.getAuth().getUser().setPassword("");

        // follow opens whichever screen the login started. Without a shared page, sign-in leads to
        // the main screen.
        Activity main = AppDriver.follow(signIn(email, "secret1"));
        assertTrue(main instanceof MainActivity);
        assertTrue(app.getAuth().isLoggedIn());
        // Reads user_preferences directly to check what Auth wrote to storage.
        assertEquals("secret1", app.getSharedPreferences("user_preferences", 0).getString("password", ""));
    }

    @Test
    public void signInWithAWrongPasswordAlertsAndStaysSignedOut() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");

        LoginActivity login = signIn(email, "not-it");
        // Getting the wrong-password message rather than the server one shows that the site
        // answered and refused.
        assertEquals(app.getString(R.string.sign_in_wrong_password), AppDriver.message(AppDriver.alert()));
        assertFalse(app.getAuth().isLoggedIn());
        // The login screen stays open so the user can retry.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInLeadsToSignUpAndForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_signUpButton).performClick();
        // getNextStartedActivity consumes the recorded intent, so the second check sees only the
        // forgot-password start.
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.activity_login_forgotPasswordButton).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private SignUpActivity signUp(String email, String password) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.activity_sign_up_emailText, email);
        type(signUp, R.id.activity_sign_up_passwordText, password);
        signUp.findViewById(R.id.activity_sign_up_signUpButton).performClick();
        return signUp;
    }

    @Test
    public void signUpMakesTheAccountAndSignsIn() {
        String email = AppDriver.newEmail();
        // A new random email is not yet registered, so sign-up succeeds and goes on to the main
        // screen.
        assertTrue(AppDriver.follow(signUp(email, "secret1")) instanceof MainActivity);
        assertTrue(app.getAuth().isLoggedIn());
        assertEquals(email, app.getAuth().getUser().getEmail());
    }

    @Test
    public void signUpWithATakenEmailShowsTheSitesMessage() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");

        signUp(email, "secret2");
        // The alert shows the site's own wording, passed through rather than taken from app
        // resources.
        assertEquals("That email address is already registered", AppDriver.message(AppDriver.alert()));
    }

    private ForgotPasswordActivity forgotPassword(String email) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText emailText = (EditText) forgot.findViewById(R.id.activity_forgot_emailText);
        emailText.setText(email);
        // The reminder is triggered by pressing Enter through the email field's editor action, not
        // by a button.
        shadowOf(emailText).getOnEditorActionListener()
                .onEditorAction(emailText, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return forgot;
    }

    @Test
    public void forgotPasswordForAKnownEmailSaysTheReminderIsSent() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");

        ForgotPasswordActivity forgot = forgotPassword(email);
        AlertDialog alert = AppDriver.alert();
        assertEquals(app.getString(R.string.password_reminder_delivered_message), AppDriver.message(alert));
        // The screen is expected to finish only after OK is pressed; waitFor gives the looper time
        // for that.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(forgot::isFinishing);
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheSitesMessage() {
        forgotPassword(AppDriver.newEmail());
        // A fresh random email has no account, so the site's not-found message appears.
        assertEquals("No account has that email address", AppDriver.message(AppDriver.alert()));
    }
}
