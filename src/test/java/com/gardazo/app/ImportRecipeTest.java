/*
 * Robolectric tests for importing a shared web page as a recipe. setUp starts the site server and
 * stores a user who already holds site recipe 1006 tagged dessert. The first test plays the
 * browser's role: background calls are held while the page finishes loading twice, then answer
 * feeds the page's extracted parts back through the app's Android JavaScript interface, each after
 * the app's script asks for it. The other tests share a page with no stored password or token,
 * which detours through sign-in, and with a stored password the site refuses.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.app.activities.ImportRecipe;
import com.gardazo.app.activities.LoginActivity;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.services.GetRecipesWebservice;
import com.gardazo.app.services.WebServiceUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportRecipeTest {
    /**
     * Shared as plain text and expected back as the imported recipe's href.
     */
    private static final String PAGE = "http://kitchentable.example/recipes/lemon-tart";
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        // Recipe 1006 is added first, which is why the imported recipe is the second one the site
        // returns.
        AppDriver.storedUser(app, AppDriver.newEmail(), "secret1", "dessert", "1006");
    }

    /**
     * Does the browser's part: runs the script the app asks for on the page and answers through
     * the interface the app added, once the app has asked for the next part.
     */
    private static void answer(ShadowWebView browser, String asked, String name, String value) throws Exception {
        // Waits until the last script run on the page contains the asked-for fragment, so each
        // answer follows the app's request for that part.
        AppDriver.waitFor(() -> browser.getLastEvaluatedJavascript() != null
                && browser.getLastEvaluatedJavascript().contains(asked));
        Object android = browser.getJavascriptInterface("Android");
        // The interface object's class is not visible to the test, so sendData is found and called
        // by reflection, with setAccessible letting it through.
        Method sendData = android.getClass().getMethod("sendData", String.class, String.class);
        sendData.setAccessible(true);
        sendData.invoke(android, name, value);
    }

    @Test
    public void importASharedPageAndSaveItWithTags() throws Exception {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PAGE);
        // Holding the calls keeps the site's answers back until both page loads have finished.
        List<Runnable> calls = AppDriver.holdBackgroundCalls();
        ImportRecipe importRecipe = Robolectric.buildActivity(ImportRecipe.class, shared).setup().get();
        WebView webView = (WebView) importRecipe.findViewById(R.id.activity_import_webView);
        ShadowWebView browser = shadowOf(webView);
        // The shared text is loaded as the page URL.
        assertEquals(PAGE, browser.getLastLoadedUrl());
        // The page loads twice, as after a redirect, before the site's answers arrive.
        browser.getWebViewClient().onPageFinished(webView, PAGE);
        browser.getWebViewClient().onPageFinished(webView, PAGE);
        // release runs each held call on its own thread and idles the looper until the answers are
        // delivered.
        AppDriver.release(calls);

        // The site's selectors for this host come first.
        answer(browser, "querySelectorAll('.ingredients')", "ingredients", "[[\"2 lemons\",\"1 cup sugar\"]]");
        // Ingredients and directions arrive as nested JSON arrays, while title and image arrive as
        // plain strings.
        answer(browser, "querySelectorAll('.method')", "directions", "[[\"Zest the lemons.\",\"Bake for 25 minutes.\"]]");
        answer(browser, "h1.recipe-title", "title", "Lemon Tart");
        answer(browser, "img.recipe-photo", "image", "http://127.0.0.1:8765/images/tart.png");

        View preview = importRecipe.findViewById(R.id.activity_import_recipePreview);
        // The preview becoming visible is the sign that the app has built the recipe from the
        // answers.
        AppDriver.waitFor(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("Lemon Tart", ((TextView) importRecipe.findViewById(R.id.content_recipe_preview_recipeNameLabel)).getText().toString());
        assertTrue(((TextView) importRecipe.findViewById(R.id.content_recipe_preview_ingredients)).getText().toString().contains("1 cup sugar"));

        ((EditText) importRecipe.findViewById(R.id.content_recipe_preview_tagsTextView)).setText("dessert, lemon");
        // Tags typed as "dessert, lemon" are expected back split and capitalized as Dessert and
        // Lemon.
        importRecipe.findViewById(R.id.content_recipe_preview_importButton).performClick();
        AlertDialog done = AppDriver.alert();
        // The completion message is formatted with the recipe's title.
        assertEquals(app.getString(R.string.import_recipe_activity_complete_message, "Lemon Tart"), AppDriver.message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK ends the import screen.
        AppDriver.waitFor(importRecipe::isFinishing);

        List<Recipe> held = new ArrayList<>();
        // Reads the account's recipes back from the site, parsing each JSON string that the answer
        // lists as new.
        new GetRecipesWebservice(new ArrayList<>(), result -> {
            for (String json : result.newRecipes) {
                try {
                    held.add(new Recipe(new JSONObject(json)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).execute();
        // Two recipes are expected: 1006 from setUp and the import.
        AppDriver.waitFor(() -> held.size() == 2);
        Recipe imported = held.get(1);
        assertEquals(PAGE, imported.getHref());
        assertEquals("Lemon Tart", imported.getTitle());
        assertEquals(Arrays.asList("Dessert", "Lemon"), imported.getTags());
        assertEquals(Arrays.asList("Zest the lemons.", "Bake for 25 minutes."), imported.getDirections());
    }

    @Test
    public void aPageSharedBeforeSigningInLeadsToSignInAndBackToTheImport() throws Exception {
        // As a new install: no password stored and no login token held.
        String email = app.getAuth().getUser().getEmail();
        // With the password cleared in memory and the static token set to null, the app has no way
        // to sign in.
        app.getAuth().getUser().setPassword("");
        Field token = WebServiceUtilities.class.getDeclaredField("token");
        token.setAccessible(true);
        // A null target is passed because token is a static field.
        token.set(null, null);

        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PAGE);
        ImportRecipe importRecipe = Robolectric.buildActivity(ImportRecipe.class, shared).setup().get();
        AlertDialog signInFirst = AppDriver.alert();
        // The import asks for sign-in first and builds no web view while the alert is up.
        assertEquals(app.getString(R.string.import_recipe_activity_login_first_message), AppDriver.message(signInFirst));
        // Nothing loads behind the alert.
        assertNull(importRecipe.findViewById(R.id.activity_import_webView));

        signInFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the alert starts the login screen, which is then opened and filled in.
        LoginActivity login = (LoginActivity) AppDriver.follow(importRecipe);
        ((EditText) login.findViewById(R.id.activity_login_emailText)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_passwordText)).setText("secret1");
        login.findViewById(R.id.activity_login_signInButton).performClick();
        // Login is expected to start ImportRecipe with ACTION_SEND and the page as data, the
        // branch LoginActivity takes for a shared page.
        Intent back = AppDriver.nextStartedActivity(login);
        assertEquals(ImportRecipe.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, back.getAction());
        assertEquals(PAGE, back.getDataString());
    }

    @Test
    public void aStoredPasswordTheSiteRefusesEndsTheImport() {
        // Set in memory only, so the app signs in with a password the site does not know.
        app.getAuth().getUser().setPassword("changed-on-the-site");
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PAGE);
        ImportRecipe importRecipe = Robolectric.buildActivity(ImportRecipe.class, shared).setup().get();

        AlertDialog refused = AppDriver.alert();
        // This is the same wrong-password message the login screen shows.
        assertEquals(app.getString(R.string.sign_in_wrong_password), AppDriver.message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the import screen finishes instead of going on.
        AppDriver.waitFor(importRecipe::isFinishing);
    }
}
