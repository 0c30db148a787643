/*
 * The first test seeds the site through storedUser and SetFavoritesWebservice. It seeds the local
 * database with one shared recipe, one the site lacks and a favorite for that one. It then
 * launches the splash screen and counts UPDATED_RECIPES broadcasts before comparing Auth, the
 * database and the favorites row. The second test puts a bare HTTP server on the site's port,
 * whose answer lacks removed recipes, and starts the real site again afterwards.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.gardazo.app.activities.SplashScreenActivity;
import com.gardazo.app.data.KeyValueDataSource;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.RecipeDataSource;
import com.gardazo.app.infrastructure.Auth;
import com.gardazo.app.services.SetFavoritesWebservice;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recipesite.SiteServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a recipe in the site's JSON shape with no notes or keywords; tags must be a JSON
     * array written as a string.
     */
    static Recipe localRecipe(String id, String tags) throws Exception {
        return new Recipe(new JSONObject().put("recipe_id", id).put("dateAdded", "2016-01-01T10:00:00.000Z")
                .put("tags", tags).put("href", "http://example.com/" + id).put("image", "")
                .put("title", "recipe " + id).put("notes", "[]").put("keywords", "[]")
                .put("directions", "[\"Stir.\"]").put("ingredients", "[\"Salt\"]"));
    }

    @Test
    public void signInSyncsNewAndRemovedRecipesAndTheFavorites() throws Exception {
        AppDriver.storedUser(app, AppDriver.newEmail(), "secret1", "dinner", "1001", "1002");
        // Site favorites are 1001, which the user holds, and 1005, which they don't.
        new SetFavoritesWebservice(Arrays.asList("1001", "1005")).execute();

        RecipeDataSource recipes = new RecipeDataSource(app);
        recipes.open();
        recipes.addRecipe(localRecipe("1002", "[\"dinner\"]"));
        // 1002 is on both sides; gone is only local, so the sync should remove it and its Lunch
        // tag.
        recipes.addRecipe(localRecipe("gone", "[\"lunch\"]"));
        recipes.close();
        KeyValueDataSource keyValues = new KeyValueDataSource(app);
        keyValues.open();
        // The only local favorite is the recipe the site lacks.
        keyValues.setFavorites(new ArrayList<>(Collections.singletonList("gone")));
        keyValues.close();

        List<Boolean> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each broadcast's favorites flag, or false when the extra is absent.
                broadcasts.add(intent.getBooleanExtra(Recipe.UPDATED_RECIPES_FAVORITES, false));
            }
        }, new IntentFilter(Recipe.UPDATED_RECIPES));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Auth auth = app.getAuth();
        // Waiting for the third broadcast keeps the checks below from running before the sync's
        // last update.
        AppDriver.waitFor(() -> broadcasts.size() == 3);

        assertEquals(2, auth.getRecipes().size());
        assertNull(auth.getRecipe("gone"));
        // 1001 came from the site, with its title capitalised.
        assertEquals("Classic Beef Chili", auth.getRecipe("1001").getTitle());
        List<String> dinner = new ArrayList<>(auth.getRecipesForTag("Dinner"));
        // Sorted, so the check doesn't depend on the index's order.
        Collections.sort(dinner);
        assertEquals(Arrays.asList("1001", "1002"), dinner);
        assertFalse(auth.getTags().contains("Lunch"));
        // The site's favorite that the user doesn't hold is dropped.
        assertEquals(Collections.singletonList("1001"), auth.getFavorites());
        // At least one broadcast was a recipe update without the favorites flag.
        assertTrue(broadcasts.contains(false));

        recipes.open();
        assertEquals(2, recipes.getAllRecipes().size());
        recipes.close();
        keyValues.open();
        // The stored favorites row now holds the synced list.
        assertEquals(Collections.singletonList("1001"), keyValues.getFavorites());
        keyValues.close();
    }

    @Test
    public void anAnswerWithoutTheRemovedRecipesIsAFailedSync() throws Exception {
        SiteServer.stop();
        // The real site is stopped so this server can bind its port; it answers every path with
        // the same body.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", SiteServer.PORT), 0);
        site.createContext("/", exchange -> {
            byte[] body = "{\"success\":true,\"recipes\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        try {
            boolean[] done = new boolean[1];
            // The callback sets the flag once refreshRecipes is done, whatever the outcome.
            app.getAuth().refreshRecipes(() -> done[0] = true);
            AppDriver.waitFor(() -> done[0]);
            // The failed sync leaves recipes not initialised.
            assertFalse(app.getAuth().recipesInitialized());
        } finally {
            // Stops this server at once, with zero delay, before the real site starts again.
            site.stop(0);
            AppDriver.startSite();
        }
    }
}
