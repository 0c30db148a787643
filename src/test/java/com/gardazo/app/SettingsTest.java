/*
 * setUp signs in with one recipe, opens the settings screen and waits for its preference fragment.
 * Tests then click preferences by key through click and check what each reaches: the recipe view's
 * text size, a site refresh, or a sign-out that clears stored credentials.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.gardazo.app.activities.LoginActivity;
import com.gardazo.app.activities.RecipeViewActivity;
import com.gardazo.app.activities.SettingsActivity;
import com.gardazo.app.data.RecipeDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private GardaZoApplication app;
    private SettingsActivity settings;
    private PreferenceFragment preferences;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        AppDriver.signedIn(app, "dinner", "1001");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment may not be in place when setup() returns, so this waits before the lookup
        // and cast.
        AppDriver.waitFor(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(String key) {
        Preference preference = preferences.findPreference(key);
        // Calls the preference's click listener directly, without going through the list view.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static float labelSize(RecipeViewActivity view) {
        return ((TextView) view.findViewById(R.id.content_recipe_view_ingredientsLabel)).getTextSize();
    }

    @Test
    public void theChosenFontSizeIsTheOneTheRecipeViewUses() {
        // Label size before the setting changes, used as the baseline.
        float normal = labelSize(RecipeViewTest.open("1001"));
        ListPreference fontSize = (ListPreference) preferences.findPreference("font_size");
        fontSize.setValue("1.5");

        RecipeViewActivity view = RecipeViewTest.open("1001");
        // A value of "1.5" scales the label by that factor, so a 20 px baseline should become 30
        // px, within 0.01.
        assertEquals(normal * 1.5f, labelSize(view), 0.01);
    }

    @Test
    public void refreshReloadsTheRecipesFromTheSite() {
        AppDriver.addSiteRecipe("1002", "lunch");
        click("refresh_recipes");

        // The reload runs in the background, and the refreshed toast marks its end.
        AppDriver.waitFor(() -> app.getString(R.string.settings_recipes_refreshed).equals(ShadowToast.getTextOfLatestToast()));
        // Two recipes, 1001 and the site's new 1002, both in Auth and in a freshly opened database
        // source.
        assertEquals(2, app.getAuth().getRecipes().size());
        RecipeDataSource recipes = new RecipeDataSource(app);
        recipes.open();
        assertEquals(2, recipes.getAllRecipes().size());
        recipes.close();
    }

    @Test
    public void signOutForgetsTheUserAndReachesSignIn() {
        click("sign_out");

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getAuth().isLoggedIn());
        assertFalse(app.getAuth().getUser().hasEmailAndPassword());
        // The defaults null and true make a missing key fail, so these checks prove the password
        // was set to empty and the flag to false.
        assertEquals("", app.getSharedPreferences("user_preferences", 0).getString("password", null));
        assertFalse(app.getSharedPreferences("user_preferences", 0).getBoolean("has_logged_in_before", true));
    }
}
