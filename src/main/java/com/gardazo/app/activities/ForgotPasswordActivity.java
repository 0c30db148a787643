/*
 * Lets the user request a password reminder by email: when the enter key is pressed, the typed
 * address is checked against emailPattern, and a valid one starts a UserForgotPasswordWebservice
 * request with this activity as its callback. The result arrives in finishForgotPassword, which
 * shows a success or error alert and finishes the activity once OK is pressed. Repeated enter
 * events inside one second are ignored.
 */
package com.gardazo.app.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardazo.app.R;
import com.gardazo.app.services.UserForgotPasswordWebservice;

import java.util.Date;

public class ForgotPasswordActivity
		extends	BaseActivity
		implements				UserForgotPasswordWebservice.ForgotPasswordTaskComplete {
	private static final String TAG = "ForgotPasswordActivity";
	private String mEmail;
	/**
	 * Null until the first handled enter press; holds the time of the last handled press.
	 */
	private Date mLastClicked = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		EditText emailText = (EditText) findViewById(R.id.activity_forgot_emailText);
		emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Read on every editor action, even ones ignored below.
				mEmail = emailText.getText().toString();
				// Only react to events from the "enter" key
				if ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// One press can deliver several enter events, so ignore any
					// that arrive within 1000ms of the last handled one.
					if (mLastClicked == null || (new Date().getTime() - mLastClicked.getTime() > 1000)) {
						// Stamped before validation, so an invalid address also opens the 1000ms
						// window; e.g. presses at 0ms, 500ms and 1200ms handle the first and
						// third.
						mLastClicked = new Date();
						// Verify that this email is valid. If it is, submit this form.
						if (emailPattern.matcher(mEmail).matches()) {
							// Valid email, submit the request.
							UserForgotPasswordWebservice userForgotPasswordWebservice = new UserForgotPasswordWebservice(mEmail, ForgotPasswordActivity.this);

							userForgotPasswordWebservice.execute();
							// True only once a request is sent; every other path returns false,
							// leaving the event to default handling.
							return true;
						} else {
							Toast.makeText(ForgotPasswordActivity.this, R.string.please_enter_valid_email_address, Toast.LENGTH_LONG).show();
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void finishForgotPassword(final boolean success, final String message) {
		if (success) {
			showAlert(R.string.password_reminder_delivered_title, R.string.password_reminder_delivered_message, new BaseActivity.AlertDialogOkDelegate() {
				@Override
				public void dialogOkPressed() {
					finish();
				}
			});
		} else {
			// Shows the message passed back by the webservice; either outcome closes the activity
			// on OK.
			showAlert(R.string.password_reminder_delivered_error, message, new BaseActivity.AlertDialogOkDelegate() {
				@Override
				public void dialogOkPressed() {
					finish();
				}
			});

		}
	}
}
