/*
 * Sets up process-wide services when the app starts: it registers crash reporting and analytics
 * with Fabric, creates the single Auth instance that activities reach through getAuth(), then
 * initializes WebServiceUtilities with this application. The debug flag is read lazily from a
 * boolean resource and cached statically. The website URL is then picked from the debug or release
 * string resource and cached per instance.
 */
package com.gardazo.app;

import android.app.Application;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.gardazo.app.infrastructure.Auth;
import com.gardazo.app.services.WebServiceUtilities;

import io.fabric.sdk.android.Fabric;

import okhttp3.OkHttpClient;

public class GardaZoApplication extends Application {
	private static final String TAG = "GardaZoApplication";
	/**
	 * A boxed Boolean, so null means the resource has not been read yet; being static, the first
	 * value read is kept for the whole process.
	 */
	private static Boolean mIsDebug = null;
	private Auth mAuth;
	private String mWebsiteUrl;

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics(), new Answers());

		mAuth = new Auth(this);

		WebServiceUtilities.initialize(this);
	}

	public Auth getAuth() {
		return mAuth;
	}

	public OkHttpClient.Builder getHttpClientBuilder() {
		// A new builder on every call, so settings one caller adds do not leak into another
		// caller's client.
		return new OkHttpClient.Builder();
	}

	public boolean isDebug() {
		if (mIsDebug == null)
			mIsDebug = getResources().getBoolean(R.bool.debug);
		return mIsDebug;
	}

	public String getWebsiteUrl() {
        // Computed once; e.g. with R.bool.debug true, every later call returns website_url_debug.
        if (mWebsiteUrl == null) {

			Resources res = getResources();

			if (isDebug()) {
                mWebsiteUrl = res.getString(R.string.website_url_debug);
            } else {
                mWebsiteUrl = res.getString(R.string.website_url);
            }
        }
        return mWebsiteUrl;
    }
}
