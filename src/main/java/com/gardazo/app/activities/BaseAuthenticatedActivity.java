package com.gardazo.app.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Only logged-in users reach the subclass setup. Everyone else is sent to sign in and this
 * activity is finished.
 */
public abstract class BaseAuthenticatedActivity extends BaseActivity {

	/**
	 * onCreate is final so subclasses cannot skip the login check. They set themselves up in
	 * onActivityCreate.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make sure they're logged in...
		if (!this.application.getAuth().isLoggedIn()) {

			if (this.application.getAuth().getUser().hasEmailAndPassword()) {
				// Stored credentials exist, so let the splash screen sign in again

				final Intent i = new Intent(this, SplashScreenActivity.class);
				this.startActivity(i);
			} else {
				final Intent i = new Intent(this, LoginActivity.class);
				this.startActivity(i);
			}

			// Finishes in both branches so the user cannot return here without being logged in.
			this.finish();
		} else {
			onActivityCreate(savedInstanceState);
		}
	}

	protected abstract void onActivityCreate(Bundle savedInstanceState);

}
