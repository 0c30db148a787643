/*
 * Checks the main recipe list screens under Robolectric against the site that setUp starts: the
 * recent, alphabetical, favorites, browse-by-tag and search views, plus the add-recipes screen's
 * two buttons. Most tests seed one signed-in user owning three recipes, build an activity and
 * switch views by clicking menu items. Each switch is followed by a wait until the fragment in the
 * main container reports the expected view name, and only then are card titles read. titles
 * returns titles in on-screen order, so comparing it with a list checks the sort as well as the
 * contents.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.gardazo.app.activities.AddRecipesActivity;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.fragments.InstructionsFragment;
import com.gardazo.app.fragments.TagFragment;
import com.gardazo.app.interfaces.IViewName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnRecipesTest {
    /**
     * Set in setUp from the Robolectric application; tests use it for the signed-in user's
     * favorites and to send local broadcasts.
     */
    private GardaZoApplication app;

    @Before
    public void setUp() {
        // The site is started before the application is read, because every seeding helper below
        // stores users or recipes through it.
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Chili and quinoa salad tagged dinner, then the soup tagged chili and soup, in that order.
     */
    private void signedInWithThreeRecipes() {
        // Stores a user with the tag dinner on recipes 1001 and 1002; 1003 is added separately,
        // which gives three distinct tags across the recipes: dinner, chili and soup.
        AppDriver.storedUser(app, AppDriver.newEmail(), "secret1", "dinner", "1001", "1002");
        AppDriver.addSiteRecipe("1003", "chili,soup");
        // Signing in runs after both seeding steps, so the stored recipes and the site recipe are
        // all in place when it happens.
        AppDriver.signIn(app);
    }

    /**
     * Uses SiteRecipesTest.listShowing to get the list once it holds exactly count items, then
     * reads each card's title by position. A count of 0, as in the empty search, checks that the
     * list is empty.
     */
    private static List<String> titles(MainActivity main, int count) {
        RecyclerView list = SiteRecipesTest.listShowing(main, count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(SiteRecipesTest.title(list, i, R.id.recipe_card_view_title));
        }
        return titles;
    }

    /**
     * The fragment now in the main container; view switches replace it, so callers read it again
     * on every poll rather than keeping a reference.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragmentRecipeList);
    }

    /**
     * Assumes the shown fragment implements IViewName; the waits rely on this name to know that a
     * menu click has taken effect.
     */
    private static String viewName(MainActivity main) {
        return ((IViewName) shown(main)).getViewName();
    }

    @Test
    public void theRecentAlphabeticalAndFavoritesListsFromTheMenu() {
        signedInWithThreeRecipes();
        // Soup (1003) and chili (1001) become favorites and the salad does not, so the favorites
        // view should hold two of the three.
        app.getAuth().addFavorite("1003");
        app.getAuth().addFavorite("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recent list puts the soup, added last, first, followed by the salad and then the
        // chili.
        assertEquals(Arrays.asList("Chicken Tortilla Soup", "Quinoa Salad With Lemon", "Classic Beef Chili"), titles(main, 3));

        shadowOf(main).clickMenuItem(R.id.action_alphabetical);
        // Reading titles before the view reports alpha could read the previous list, which also
        // holds three items.
        AppDriver.waitFor(() -> "alpha".equals(viewName(main)));
        // Alphabetical order: "Chicken…" sorts before "Classic…", which sorts before "Quinoa…".
        assertEquals(Arrays.asList("Chicken Tortilla Soup", "Classic Beef Chili", "Quinoa Salad With Lemon"), titles(main, 3));

        shadowOf(main).clickMenuItem(R.id.action_favorites);
        AppDriver.waitFor(() -> "favorites".equals(viewName(main)));
        assertEquals(Arrays.asList("Chicken Tortilla Soup", "Classic Beef Chili"), titles(main, 2));
    }

    @Test
    public void backReturnsToTheListBeforeAlsoAfterTheScreenIsRecreatedAndThatListTakesNewRecipes() throws Exception {
        signedInWithThreeRecipes();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first list to load, so the screen is recreated while it is populated.
        titles(screen.get(), 3);
        // Recreating the activity stands in for a configuration change; back must still return to
        // the recent list afterwards.
        screen.recreate();
        MainActivity main = screen.get();
        shadowOf(main).clickMenuItem(R.id.action_alphabetical);
        AppDriver.waitFor(() -> "alpha".equals(viewName(main)));
        // Back from the alphabetical view goes to the recent view instead of closing the screen,
        // which the isFinishing check confirms.
        main.onBackPressed();
        AppDriver.waitFor(() -> "recent".equals(viewName(main)));
        assertFalse(main.isFinishing());

        // A new recipe 2001 with no tags arrives through the update broadcast, and the count rises
        // from 3 to 4, so the restored recent list still receives updates.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Recipe.UPDATED_RECIPES)
                .putExtra(Recipe.UPDATED_RECIPES_RECIPE, SyncTest.localRecipe("2001", "[]")));
        assertTrue(titles(main, 4).contains("Recipe 2001"));
    }

    @Test
    public void browseListsTheTagsAndATapShowsItsRecipes() {
        signedInWithThreeRecipes();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_browse);
        showsTheTagsAndATapItsRecipes(main);

        // Opening and closing the search without searching leaves the tag's recipes showing.
        Toolbar bar = (Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The search item lives on the support action bar, which is why the toolbar is looked up
        // by the appcompat id.
        MenuItem search = bar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        search.collapseActionView();
        // The always-true wait is used here only as a settle step before the list is counted.
        AppDriver.waitFor(() -> true);
        // The dinner tag's two recipes are still listed after the search closes.
        assertEquals(2, titles(main, 2).size());
    }

    @Test
    public void browseFromTheAddRecipesScreenListsTheTags() {
        signedInWithThreeRecipes();
        AddRecipesActivity addRecipes = addRecipes();
        shadowOf(addRecipes).clickMenuItem(R.id.action_browse);
        // follow returns the MainActivity that the browse click started from the add screen.
        showsTheTagsAndATapItsRecipes((MainActivity) AppDriver.follow(addRecipes));
    }

    private static void showsTheTagsAndATapItsRecipes(MainActivity main) {
        // The tag ListView exists only once TagFragment is shown, so the wait must come before the
        // lookup.
        AppDriver.waitFor(() -> shown(main) instanceof TagFragment);

        ListView tags = (ListView) main.findViewById(R.id.fragment_tag_list);
        // Three tags come from dinner, chili and soup; they are shown capitalized, with Chili
        // before Dinner.
        assertEquals(3, tags.getCount());
        assertEquals("Chili", tags.getItemAtPosition(0).toString());
        assertEquals("Dinner", tags.getItemAtPosition(1).toString());
        // Position 1 is Dinner; its two recipes are the chili and the salad, checked with
        // containsAll because the test fixes no order.
        tags.performItemClick(null, 1, 1);
        AppDriver.waitFor(() -> "browseResult".equals(viewName(main)));
        List<String> dinner = titles(main, 2);
        assertTrue(dinner.containsAll(Arrays.asList("Classic Beef Chili", "Quinoa Salad With Lemon")));
    }

    /**
     * Builds MainActivity from an ACTION_SEARCH intent whose query extra is the search text, the
     * same shape the system search sends.
     */
    private MainActivity search(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(MainActivity.class, search).setup().get();
    }

    @Test
    public void searchShowsTheMatchingRecipesBestFirstAndAnEmptyQueryNone() {
        signedInWithThreeRecipes();
        // The chili's title beats the soup's chili tag; the salad doesn't match.
        assertEquals(Arrays.asList("Classic Beef Chili", "Chicken Tortilla Soup"), titles(search("chili"), 2));
        // An empty query must give an empty list, checked by waiting for zero items.
        titles(search(""), 0);
    }

    /**
     * Waits until the search button can be found before any test clicks it.
     */
    private AddRecipesActivity addRecipes() {
        AddRecipesActivity addRecipes = Robolectric.buildActivity(AddRecipesActivity.class).setup().get();
        AppDriver.waitFor(() -> addRecipes.findViewById(R.id.add_recipe_search_button) != null);
        return addRecipes;
    }

    @Test
    public void theAddRecipesScreenOpensTheSiteAndTheSiteSearch() {
        // Signed in with no tags and no recipes, so the add screen starts empty.
        AppDriver.signedIn(app, "");
        AddRecipesActivity addRecipes = addRecipes();
        addRecipes.findViewById(R.id.add_recipe_recipe_folder_website_button).performClick();
        Intent site = shadowOf(addRecipes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse(app.getString(R.string.website_url)), site.getData());
        // Opening the site also finishes the add screen, so a second instance is built for the
        // search button.
        assertTrue(addRecipes.isFinishing());

        AddRecipesActivity searching = addRecipes();
        searching.findViewById(R.id.add_recipe_search_button).performClick();
        // The search button swaps InstructionsFragment into the add screen's fragment container.
        AppDriver.waitFor(() -> searching.getSupportFragmentManager().findFragmentById(R.id.activity_addRecipe_fragment)
                instanceof InstructionsFragment);
    }
}
