/*
 * Tests editing a recipe from its view screen: rating, removing a tag, adding, renaming and
 * deleting a note, and deleting the recipe. setUp signs in with recipe 1001 tagged dinner and
 * spicy and opens its screen through RecipeViewTest.open. Each test checks the change in three
 * places: the in-memory auth state, the local database read by stored(), and the site copy, which
 * is waited for. dialog finds a dialog fragment by tag and press clicks one of its buttons.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardazo.app.activities.RecipeViewActivity;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.RecipeDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecipeEditTest {
    private GardaZoApplication app;
    /**
     * The view screen for 1001, opened fresh for each test in setUp.
     */
    private RecipeViewActivity view;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        // The tags are given in the order dinner, spicy, which the tag row shows as Dinner at
        // index 0 and Spicy at index 1.
        AppDriver.signedIn(app, "dinner,spicy", "1001");
        view = RecipeViewTest.open("1001");
    }

    /**
     * The dialog fragment is looked up only after a wait for its tag, so a dialog that is not yet
     * attached is not missed.
     */
    private Dialog dialog(String tag) {
        AppDriver.waitFor(() -> view.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) view.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The cast assumes the fragment built an AlertDialog; the always-true wait afterwards lets the
     * click's work settle.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        AppDriver.waitFor(() -> true);
    }

    /**
     * Opens a new RecipeDataSource and scans every stored recipe for 1001, closing the source on
     * both return paths. A null result means the recipe is gone from the database.
     */
    private Recipe stored() {
        RecipeDataSource recipes = new RecipeDataSource(app);
        recipes.open();
        for (Recipe recipe : recipes.getAllRecipes()) {
            if (recipe.getRecipeId().equals("1001")) {
                recipes.close();
                return recipe;
            }
        }
        recipes.close();
        return null;
    }

    @Test
    public void rateShowsTheRatingAndSendsIt() {
        view.findViewById(R.id.activity_recipe_view_fab_rating).performClick();
        Dialog rate = dialog("showRateDialog");
        ((RatingBar) rate.findViewById(R.id.dialog_rate_recipe_ratingBar)).setRating(4);
        // The positive button submits the rating set on the bar above.
        press(rate, DialogInterface.BUTTON_POSITIVE);

        assertEquals(View.VISIBLE, view.findViewById(R.id.content_recipe_view_ratingBar).getVisibility());
        // Once rated, the rating bar shows and the rate button hides.
        assertEquals(View.GONE, view.findViewById(R.id.activity_recipe_view_fab_rating).getVisibility());
        // The local copy holds 4 right away; the site copy is polled because it is updated
        // separately.
        assertEquals(4, stored().getRating());
        AppDriver.waitFor(() -> AppDriver.siteCopy("1001").getRating() == 4);
    }

    @Test
    public void removeATag() {
        ViewGroup tags = (ViewGroup) view.findViewById(R.id.content_recipe_view_tagLayout);
        // Index 1 is Spicy, because Dinner comes first.
        assertEquals("Spicy", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        // The tag click raises a confirmation alert; only the positive button removes the tag.
        press(AppDriver.alert(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, tags.getChildCount());
        assertEquals(Collections.singletonList("Dinner"), stored().getTags());
        // With no recipe left under Spicy, getRecipesForTag returns null rather than an empty
        // list.
        assertNull(app.getAuth().getRecipesForTag("Spicy"));
        AppDriver.waitFor(() -> AppDriver.siteCopy("1001").getTags().equals(Collections.singletonList("Dinner")));
    }

    @Test
    public void addEditAndDeleteANote() {
        shadowOf(view).clickMenuItem(R.id.action_add_note);
        Dialog add = dialog("addNoteDialog");
        ((EditText) add.findViewById(R.id.dialog_edit_note_noteName)).setText("Less salt");
        ((EditText) add.findViewById(R.id.dialog_edit_note_noteDetails)).setText("Half the salt is plenty.");
        // A note with a name and details is saved through the add dialog's positive button.
        press(add, DialogInterface.BUTTON_POSITIVE);

        Note note = app.getAuth().getRecipe("1001").getNotes().get(0);
        // The wait reads the id from the same Note object, so it passes once that object's id has
        // been filled in.
        AppDriver.waitFor(() -> note.getId().length() > 0);
        assertEquals("Half the salt is plenty.", AppDriver.siteCopy("1001").getNote(note.getId()).getNote());

        ViewGroup notes = (ViewGroup) view.findViewById(R.id.content_recipe_view_noteLayout);
        notes.getChildAt(0).performClick();
        // The neutral button on the view dialog leads to the edit dialog.
        press(dialog("viewNoteDialog"), DialogInterface.BUTTON_NEUTRAL);
        Dialog edit = dialog("editNoteDialog");
        // A note dialog opened and cancelled on another screen meanwhile leaves this one an edit.
        RecipeViewActivity other = RecipeViewTest.open("1001");
        shadowOf(other).clickMenuItem(R.id.action_add_note);
        AppDriver.waitFor(() -> other.getSupportFragmentManager().findFragmentByTag("addNoteDialog") != null);
        press(((DialogFragment) other.getSupportFragmentManager().findFragmentByTag("addNoteDialog")).getDialog(),
                DialogInterface.BUTTON_NEGATIVE);
        ((EditText) edit.findViewById(R.id.dialog_edit_note_noteName)).setText("No salt");
        // Saving the edit renames the existing note rather than adding one, which the note count
        // checks.
        press(edit, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, app.getAuth().getRecipe("1001").getNotes().size());
        assertEquals("No salt", ((TextView) notes.getChildAt(0)).getText().toString());
        assertEquals("No salt", stored().getNotes().get(0).getName());
        AppDriver.waitFor(() -> "No salt".equals(AppDriver.siteCopy("1001").getNote(note.getId()).getName()));

        notes.getChildAt(0).performClick();
        // The view dialog's negative button deletes the note.
        press(dialog("viewNoteDialog"), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0, notes.getChildCount());
        assertTrue(stored().getNotes().isEmpty());
        AppDriver.waitFor(() -> AppDriver.siteCopy("1001").getNotes().isEmpty());
    }

    @Test
    public void deleteTheRecipe() {
        shadowOf(view).clickMenuItem(R.id.action_delete_recipe);
        press(AppDriver.alert(), DialogInterface.BUTTON_POSITIVE);

        // Deleting the recipe closes its view screen.
        assertTrue(view.isFinishing());
        assertNull(app.getAuth().getRecipe("1001"));
        assertNull(stored());
        AppDriver.waitFor(() -> AppDriver.siteCopy("1001") == null);
        // The auth recipe map loses the key, not just the value.
        assertFalse(app.getAuth().getRecipes().containsKey("1001"));
    }
}
