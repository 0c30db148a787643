/*
 * Tests RecipeViewActivity for recipe 1001: what it shows, the text-size menu, the share intent
 * and the page link, the photo tinting the toolbar, favoriting, and adding a tag. setUp signs in
 * with 1001 tagged dinner and spicy. The static helpers open and menu are also used by
 * RecipeEditTest to open a screen and reach its toolbar menu.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardazo.app.activities.RecipeViewActivity;
import com.gardazo.app.data.KeyValueDataSource;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.RecipeDataSource;
import com.gardazo.app.services.GetFavoritesWebservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipeViewTest {
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        AppDriver.signedIn(app, "dinner,spicy", "1001");
    }

    /**
     * Builds the view from an intent carrying the recipe id, then waits until the toolbar menu
     * holds the text-larger item, so callers can click menu items straight away.
     */
    static RecipeViewActivity open(String recipeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeViewActivity.class)
                .putExtra(RecipeViewActivity.RECIPE_ID, recipeId);
        RecipeViewActivity view = Robolectric.buildActivity(RecipeViewActivity.class, intent).setup().get();
        AppDriver.waitFor(() -> menu(view).findItem(R.id.action_text_larger) != null);
        return view;
    }

    static Menu menu(RecipeViewActivity view) {
        return ((Toolbar) view.findViewById(R.id.activity_recipe_view_toolbar)).getMenu();
    }

    private static String text(RecipeViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static float size(RecipeViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getTextSize();
    }

    @Test
    public void viewShowsTheRecipeAndItsTextSizesShareAndPage() throws Exception {
        Recipe recipe = app.getAuth().getRecipe("1001");
        Note note = new Note();
        note.setName("Less salt");
        note.setNote("Half the salt is plenty.");
        // The note and the rating 3 are saved before the screen opens, so it shows them on first
        // load.
        app.getAuth().addNote(recipe, note);
        recipe.setRating(3);
        app.getAuth().saveRecipe(recipe);
        // The view opens at font size "2", which the checks below treat as the largest size.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("font_size", "2").commit();

        RecipeViewActivity view = open("1001");
        assertEquals("Classic Beef Chili", ((Toolbar) view.findViewById(R.id.activity_recipe_view_toolbar)).getTitle());
        ViewGroup tags = (ViewGroup) view.findViewById(R.id.content_recipe_view_tagLayout);
        assertEquals("Dinner", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Spicy", ((TextView) tags.getChildAt(1)).getText().toString());
        ViewGroup notes = (ViewGroup) view.findViewById(R.id.content_recipe_view_noteLayout);
        assertEquals("Less salt", ((TextView) notes.getChildAt(0)).getText().toString());
        assertTrue(text(view, R.id.content_recipe_view_ingredients).contains("1 lb ground beef"));
        assertTrue(text(view, R.id.content_recipe_view_directions).startsWith("1. Brown the beef"));
        // A delta of 0 means the rating must be exactly 3.
        assertEquals(3, ((RatingBar) view.findViewById(R.id.content_recipe_view_ratingBar)).getRating(), 0);

        // The largest size: text larger is hidden, text smaller takes the next size down.
        float largest = size(view, R.id.content_recipe_view_ingredientsLabel);
        assertFalse(menu(view).findItem(R.id.action_text_larger).isVisible());
        assertTrue(menu(view).findItem(R.id.action_text_smaller).isVisible());
        shadowOf(view).clickMenuItem(R.id.action_text_smaller);
        // One step down is expected to be the largest size times 1.5 over 2; for example, a 30 px
        // label becomes 22.5 px.
        assertEquals(largest * 1.5f / 2, size(view, R.id.content_recipe_view_ingredientsLabel), 0.01);
        shadowOf(view).clickMenuItem(R.id.action_text_larger);
        assertEquals(largest, size(view, R.id.content_recipe_view_ingredientsLabel), 0.01);

        // shareIntent is private, so reflection reads it to check that the subject names the
        // recipe.
        Field share = RecipeViewActivity.class.getDeclaredField("shareIntent");
        share.setAccessible(true);
        assertTrue(((Intent) share.get(view)).getStringExtra(Intent.EXTRA_SUBJECT).contains("Classic Beef Chili"));

        shadowOf(view).clickMenuItem(R.id.action_view_recipe);
        Intent page = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page menu item opens the recipe's page address as a VIEW intent.
        assertEquals(Uri.parse("http://kitchentable.example/recipes/classic-beef-chili"), page.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoShowsAndTintsTheToolbar() {
        RecipeViewActivity view = open("1001");
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.activity_recipe_view_toolbar);
        // Polls until the toolbar background's alpha reaches 120.
        AppDriver.waitFor(() -> Color.alpha(((ColorDrawable) toolbar.getBackground()).getColor()) == 120);
        assertTrue(((ImageView) view.findViewById(R.id.activity_recipe_view_recipeImage)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Runs GetFavoritesWebservice with a callback that adds each result, waits for exactly one
     * callback, and returns its list: the site's view of the favorites.
     */
    private static List<String> siteFavorites() {
        List<List<String>> favorites = new ArrayList<>();
        new GetFavoritesWebservice(favorites::add).execute();
        AppDriver.waitFor(() -> favorites.size() == 1);
        return favorites.get(0);
    }

    /**
     * Reads the favorites from the local key-value database, closing it before returning.
     */
    private List<String> storedFavorites() {
        KeyValueDataSource keyValues = new KeyValueDataSource(app);
        keyValues.open();
        List<String> favorites = keyValues.getFavorites();
        keyValues.close();
        return favorites;
    }

    @Test
    public void favoriteAndUnfavorite() {
        RecipeViewActivity view = open("1001");
        view.findViewById(R.id.activity_recipe_view_fab_favorite).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.content_recipe_view_favoriteImage).getVisibility());
        assertEquals(app.getString(R.string.menu_action_remove_from_favorites),
                menu(view).findItem(R.id.action_favorite_recipe).getTitle().toString());
        assertEquals(Collections.singletonList("1001"), storedFavorites());
        assertEquals(Collections.singletonList("1001"), siteFavorites());

        // The same action through the menu removes the favorite and brings back the favorite
        // button.
        shadowOf(view).clickMenuItem(R.id.action_favorite_recipe);
        assertEquals(View.VISIBLE, view.findViewById(R.id.activity_recipe_view_fab_favorite).getVisibility());
        assertTrue(storedFavorites().isEmpty());
        assertTrue(siteFavorites().isEmpty());
    }

    @Test
    public void addATag() {
        RecipeViewActivity view = open("1001");
        shadowOf(view).clickMenuItem(R.id.action_add_tag);
        AlertDialog dialog = AppDriver.alert();
        // The tag dialog's input has no id to look up, so findEditText walks the dialog's view
        // tree.
        EditText input = (EditText) findEditText(dialog.getWindow().getDecorView());
        input.setText("weeknight");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> true);

        ViewGroup tags = (ViewGroup) view.findViewById(R.id.content_recipe_view_tagLayout);
        // The new tag is third, after Dinner and Spicy, and shown capitalized, while auth keeps it
        // lowercase.
        assertEquals("Weeknight", ((TextView) tags.getChildAt(2)).getText().toString());
        assertTrue(app.getAuth().getTags().contains("weeknight"));
        assertEquals(Collections.singletonList("1001"), app.getAuth().getRecipesForTag("weeknight"));
        RecipeDataSource recipes = new RecipeDataSource(app);
        recipes.open();
        // Only 1001 is stored, so index 0 is that recipe; the database holds the tag capitalized.
        assertTrue(recipes.getAllRecipes().get(0).getTags().contains("Weeknight"));
        recipes.close();
    }

    /**
     * Depth-first search that returns the first EditText found, checking the view itself before
     * its children in order, or null if there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
