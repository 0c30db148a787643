/*
 * Each test signs in with one recipe, opens the add-recipes screen and reaches the main screen
 * that its intent starts. That screen then lists site recipes, shows a preview or takes a recipe
 * in with tags. listShowing waits until the list's adapter holds the expected count, then lays the
 * list out so card and title can reach a card by position. Two tests hold background calls and
 * release them later, so a screen can be stopped or a preview cancelled before the site's answer
 * arrives.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.app.activities.AddRecipesActivity;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.fragments.PreviewRecipeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import recipesite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SiteRecipesTest {
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        AppDriver.signedIn(app, "dinner", "1001");
    }

    /**
     * Lays the list out at a fixed 480 by 4000 size, since a RecyclerView binds view holders only
     * during layout; without it card would find no holder.
     */
    static RecyclerView listShowing(Activity main, int count) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_recipe_list_recipeCards);
        AppDriver.waitFor(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static View card(RecyclerView list, int position) {
        // Only positions bound by the layout in listShowing have a holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position, int titleId) {
        return ((TextView) card(list, position).findViewById(titleId)).getText().toString();
    }

    private Activity recentSiteRecipes() {
        AddRecipesActivity addRecipes = Robolectric.buildActivity(AddRecipesActivity.class).setup().get();
        addRecipes.findViewById(R.id.add_recipe_view_recent_button).performClick();
        return AppDriver.follow(addRecipes);
    }

    @Test
    public void viewRecentShowsTheSitesRecipesNewestFirst() {
        RecyclerView list = listShowing(recentSiteRecipes(), 7);
        assertEquals("garlic shrimp pasta", title(list, 0, R.id.site_recipe_card_view_title));
        assertEquals("classic beef chili", title(list, 6, R.id.site_recipe_card_view_title));
    }

    @Test
    public void recentSiteRecipesArrivingAfterTheUserLeftShowOnReturn() {
        AddRecipesActivity addRecipes = Robolectric.buildActivity(AddRecipesActivity.class).setup().get();
        addRecipes.findViewById(R.id.add_recipe_view_recent_button).performClick();
        // Takes the intent without opening it, so the main screen can be built below with calls
        // held.
        Intent recent = AppDriver.nextStartedActivity(addRecipes);

        // From here background calls are held, so the request the main screen starts in setup()
        // waits.
        List<Runnable> calls = AppDriver.holdBackgroundCalls();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, recent).setup();
        // The screen is paused and stopped before the held calls run, so their answer arrives
        // while it is in the background.
        main.pause().stop();
        AppDriver.release(calls);
        // After restart and resume, the list must still show all seven recipes, newest first.
        main.restart().resume();
        assertEquals("garlic shrimp pasta", title(listShowing(main.get(), 7), 0, R.id.site_recipe_card_view_title));
    }

    @Test
    public void searchFromAddRecipesShowsTheSitesMatches() {
        AddRecipesActivity addRecipes = Robolectric.buildActivity(AddRecipesActivity.class).setup().get();
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.setClass(addRecipes, MainActivity.class);
        // Only one site recipe matches this query.
        search.putExtra(SearchManager.QUERY, "chicken");
        addRecipes.startActivity(search);

        RecyclerView list = listShowing(AppDriver.follow(addRecipes), 1);
        assertEquals("chicken tortilla soup", title(list, 0, R.id.site_recipe_card_view_title));
    }

    @Test
    public void previewASiteRecipeAndAddItWithTags() {
        MainActivity main = (MainActivity) recentSiteRecipes();
        RecyclerView list = listShowing(main, 7);
        // The third card's view button puts a preview in place of the recipe list fragment.
        card(list, 2).findViewById(R.id.site_recipe_card_view_viewButton).performClick();
        // An always-true condition, so this only gives queued work a turn before the fragment
        // check.
        AppDriver.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragmentRecipeList)
                instanceof PreviewRecipeFragment);

        TextView name = (TextView) main.findViewById(R.id.content_recipe_preview_recipeNameLabel);
        // The name fills in only once the site's recipe has arrived.
        AppDriver.waitFor(() -> name.getText().length() > 0);
        assertEquals("Slow Cooker Vegetable Curry", name.getText().toString());

        View importButton = main.findViewById(R.id.content_recipe_preview_importButton);
        importButton.performClick();
        ((EditText) main.findViewById(R.id.content_recipe_preview_tagsTextView)).setText("curry, quick");
        // The tags are typed between two import clicks, and the recipe checked below carries them.
        importButton.performClick();

        AppDriver.waitFor(() -> app.getAuth().getRecipe("1005") != null);
        // Imported as 1005, with "curry, quick" split at the comma, trimmed and capitalised, both
        // in Auth and in the site's own copy.
        assertEquals(Arrays.asList("Curry", "Quick"), app.getAuth().getRecipe("1005").getTags());
        assertEquals(Arrays.asList("Curry", "Quick"), AppDriver.siteCopy("1005").getTags());
    }

    @Test
    public void aPreviewLeftBeforeItsRecipeArrivesIsDropped() {
        MainActivity main = (MainActivity) recentSiteRecipes();
        RecyclerView list = listShowing(main, 7);
        // Holds the request the view button starts, so the preview is cancelled before it is
        // answered.
        List<Runnable> calls = AppDriver.holdBackgroundCalls();
        card(list, 2).findViewById(R.id.site_recipe_card_view_viewButton).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.content_recipe_preview_cancelButton) != null);
        main.findViewById(R.id.content_recipe_preview_cancelButton).performClick();
        AppDriver.waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragmentRecipeList)
                instanceof PreviewRecipeFragment));

        // The site fails to answer meanwhile.
        SiteServer.stop();
        try {
            AppDriver.release(calls);
        } finally {
            // Restarts the site even if releasing the calls throws, so later tests find it
            // running.
            AppDriver.startSite();
        }
        // The failed answer for a preview already left must not disturb the list of seven.
        assertEquals(7, listShowing(main, 7).getAdapter().getItemCount());
    }

    @Test
    public void addASiteRecipeFromTheListWithTags() {
        MainActivity main = (MainActivity) recentSiteRecipes();
        RecyclerView list = listShowing(main, 7);
        card(list, 0).findViewById(R.id.site_recipe_card_view_addButton).performClick();
        // The first card's add button asks for tags in a dialog tagged GET_TAGS instead of adding
        // at once.
        AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GET_TAGS") != null);

        DialogFragment tags = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GET_TAGS");
        // As the completion leaves it.
        ((EditText) tags.getDialog().findViewById(R.id.get_tags_tagsTextView)).setText("pasta, ");
        // The trailing comma and space leave an empty piece that is dropped, so only Pasta is
        // stored.
        tags.getDialog().findViewById(R.id.get_tags_importButton).performClick();

        AppDriver.waitFor(() -> app.getAuth().getRecipe("1007") != null);
        Recipe added = app.getAuth().getRecipe("1007");
        // The title is stored capitalised.
        assertEquals("Garlic Shrimp Pasta", added.getTitle());
        assertEquals(Arrays.asList("Pasta"), AppDriver.siteCopy("1007").getTags());
    }
}
