/*
 * Hosts a preference fragment built from R.xml.preferences and offers static helpers that step
 * through the text scales in the font size array. The fragment wires two preference clicks to
 * Auth. refresh_recipes asks Auth to reload the recipes and shows a toast when it is done.
 * sign_out clears the stored password, marks the user signed out and restarts at the login screen
 * in a new task. Each scale helper rereads and parses the array on every call and needs it to be
 * non-empty.
 */
package com.gardazo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.gardazo.app.GardaZoApplication;
import com.gardazo.app.R;
import com.gardazo.app.infrastructure.Auth;

/**
 * The user's settings: text size, notifications, refreshing the recipes and signing out. The text
 * scales are the values of the font size array, smallest first.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the whole screen without a layout
        // file.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Auth is fetched once here and captured by both click listeners.
            final Auth auth = ((GardaZoApplication) getActivity().getApplication()).getAuth();

            findPreference("refresh_recipes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The application context is taken at click time so the toast does not depend
                    // on the activity when the refresh finishes.
                    final Context context = getActivity().getApplicationContext();
                    auth.refreshRecipes(new Auth.RefreshRecipesCompleteDelegate() {
                        @Override
                        public void done() {
                            Toast.makeText(context, R.string.settings_recipes_refreshed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            findPreference("sign_out").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only the password is cleared. The email stays stored, so the login screen
                    // can prefill it.
                    auth.getUser().setPassword("");
                    auth.saveUser();
                    auth.setIsLoggedIn(false, false);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Clearing the task removes this screen and the signed-in screens under it, so
                    // Back cannot reach them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                }
            });
        }
    }

    private static float[] getTextScales(Context context) {
        String[] values = context.getResources().getStringArray(R.array.font_size_values);
        float[] scales = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Throws NumberFormatException if an entry is not a number.
            scales[i] = Float.parseFloat(values[i]);
        }
        return scales;
    }

    public static float getSmallestFont(Context context) {
        // Index 0 throws on an empty array.
        return getTextScales(context)[0];
    }

    public static float getLargestFont(Context context) {
        float[] scales = getTextScales(context);
        return scales[scales.length - 1];
    }

    /**
     * The next scale down, or the smallest when there is none.
     */
    public static float getSmallerTextScale(float scale, Context context) {
        float[] scales = getTextScales(context);
        float smaller = scales[0];
        for (float value : scales) {
            // Keeps the last value below scale, which in an ascending array is the nearest smaller
            // one. For example, with scales 0.8, 1.0 and 1.2, a scale of 1.0 yields 0.8, and a
            // scale of 0.8 finds nothing smaller and keeps the initial 0.8.
            if (value < scale) {
                smaller = value;
            }
        }
        return smaller;
    }

    /**
     * The next scale up, or the largest when there is none.
     */
    public static float getLargerTextScale(float scale, Context context) {
        float[] scales = getTextScales(context);
        for (float value : scales) {
            // The first larger value is the nearest one in an ascending array. With scales 0.8,
            // 1.0 and 1.2, a scale of 1.0 returns 1.2, while a scale of 1.2 falls through to the
            // last entry.
            if (value > scale) {
                return value;
            }
        }
        return scales[scales.length - 1];
    }
}
