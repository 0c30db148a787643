/*
 * Shows one recipe, looked up by id from the signed-in user's store, with its photo, rating, tags,
 * notes, ingredients and directions, and lets the user rate, favorite, tag, annotate, share, open
 * or delete it. onActivityCreate takes the id from saved state or the launching intent and then
 * builds each section. The recipe, its id, the favorite flag and the text scale are fields shared
 * by the menu handlers and the dialog callbacks. Every text view that is added records its
 * starting pixel size in textViews, so setTextViewSize can rescale all of them from the same base.
 * Tag and note removals, ratings and deletion update the local store and also start a webservice
 * task.
 */
package com.gardazo.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.gardazo.app.R;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.dialogs.EditNoteDialog;
import com.gardazo.app.dialogs.RateRecipeDialog;
import com.gardazo.app.dialogs.ViewNoteDialog;
import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.services.RateRecipeWebservice;
import com.gardazo.app.services.RemoveNoteFromRecipeWebservice;
import com.gardazo.app.services.RemoveRecipeWebservice;
import com.gardazo.app.services.RemoveTagFromRecipeWebservice;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The three listener interfaces are how the rating and note dialogs report results back into this
 * activity's state and views.
 */
public class RecipeViewActivity extends BaseAuthenticatedActivity implements RateRecipeDialog.UpdateRecipeRatingListener, ViewNoteDialog.EditDeleteNoteListener, EditNoteDialog.AddEditNoteListener {

    private final static String TAG = "RecipeViewActivity";
    /**
     * One key serves both as the intent extra that carries the id and as the saved-instance key.
     */
    public static final String RECIPE_ID = "recipe_id";
    private Recipe recipe;
    private String recipeId;
    /**
     * Multiplier applied to each registered view's base text size. It is read from the "font_size"
     * preference and then changed by the size menu actions.
     */
    private float textViewScale;
    /**
     * Built once during creation, because onCreateOptionsMenu hands it to the share action
     * provider.
     */
    private Intent shareIntent;
    /**
     * Decides which of the favorite button and the favorite image is shown, and which favorites
     * title the menu item carries.
     */
    private boolean isFavorite;
    /**
     * Assigned when the options menu is built; setFavoriteRecipeTitle relabels it.
     */
    private MenuItem favoriteRecipeMenuItem;
    // Picasso holds its targets weakly, so the photo's target is kept here until it loads.
    private Target recipeImageTarget;
    /**
     * Maps each view to its text size in pixels at the moment it was registered. Keying by view
     * holds each view once.
     */
    private final HashMap<TextView, Float> textViews = new HashMap<>();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // After recreation the id comes from the bundle written in onSaveInstanceState, not from
        // the intent.
        if (savedInstanceState != null) {
            recipeId = savedInstanceState.getString(RECIPE_ID);
        } else {
            Intent intent = getIntent();
            // Without the extra there is no recipe to show. The error is logged and reported, the
            // activity finishes, and the return keeps the rest of the method from running.
            if (!getIntent().hasExtra(RECIPE_ID)) {
                Log.e(TAG, "Error getting bundle");
                Crashlytics.logException(new Throwable("Error getting bundle"));
                finish();
                return;
            }

            recipeId = intent.getStringExtra(RECIPE_ID);
        }

        // The rest of this method and every handler dereference this recipe.
        recipe = application.getAuth().getRecipe(recipeId);
        isFavorite = application.getAuth().isRecipeFavorite(recipe.getRecipeId());
        // Built here because the subject and the text need the recipe's title and id.
        createShareIntent();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("View Recipe")
                .putContentType("Opened Recipe")
                .putCustomAttribute("Title", recipe.getTitle())
                .putContentId(recipe.getHref()));

        setContentView(R.layout.activity_recipe_view);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_recipe_view_toolbar);
        if (toolbar != null) {
            toolbar.setTitle(recipe.getTitle());
            setSupportActionBar(toolbar);
        } else {
            Log.e(TAG, "Toolbar is null in onActivityCreate");
        }

        final ImageView recipeImage = (ImageView) findViewById(R.id.activity_recipe_view_recipeImage);
        // A load starts only when the image path is non-empty; otherwise the image view keeps its
        // layout content.
        if (recipe.getImage().length() > 0) {
            // The target is assigned to the field in the same expression, so it is strongly held
            // before Picasso receives it.
            Picasso.with(this).load(recipe.getImage()).into(recipeImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    assert recipeImage != null;
                    recipeImage.setImageBitmap(bitmap);

                    if (toolbar != null) {
                        // Palette extracts colors asynchronously. The listener then recolors the
                        // toolbar, the menu color bar and, where supported, the status bar.
                        Palette.from(bitmap)
                                .generate(new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        // If the image has no dark vibrant swatch, all the default
                                        // colors stay.
                                        Palette.Swatch textSwatch = palette.getDarkVibrantSwatch();
                                        if (textSwatch != null) {
                                            // Alpha 120 out of 255 makes the color about 47%
                                            // opaque. For example, swatch 0xFF123456 becomes
                                            // 0x78123456, since 120 is 0x78.
                                            int alpha = 120;
                                            int rgb = ColorUtils.setAlphaComponent(textSwatch.getRgb(), alpha);
                                            toolbar.setBackground(new ColorDrawable(rgb));
                                            // The swatch's own title text color is used so the
                                            // title stays readable on the swatch color.
                                            toolbar.setTitleTextColor(textSwatch.getTitleTextColor());
                                            findViewById(R.id.activity_recipe_view_menuColorBar).setBackgroundColor(rgb);

                                            // setStatusBarColor only exists from Lollipop on. The
                                            // translucent flag is cleared and system bar
                                            // backgrounds are enabled so the color is actually
                                            // drawn.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Window window = getWindow();
                                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                window.setStatusBarColor(rgb);
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        // Both setups look views up by id, so they must run after setContentView.
        setupRatingAndRatingFab();
        setupFavoritesFab();
        // One inflater is shared by the tag and note loops.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final FlowLayout tagLayout = (FlowLayout) findViewById(R.id.content_recipe_view_tagLayout);
        if (tagLayout != null) {
            ArrayList<String> tags = recipe.getTags();
            // With no tags the layout is made INVISIBLE, which keeps its space. addTag makes it
            // visible again.
            if (tags.size() > 0)
            {
                for (String tag : tags)
                {
                    addTagToTagLayout(inflater, tagLayout, tag);
                }
            }
            else
            {
                tagLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.e(TAG, "TagLayout is null in onActivityCreate");
        }

        final FlowLayout noteLayout = (FlowLayout) findViewById(R.id.content_recipe_view_noteLayout);
        if (noteLayout != null) {
            ArrayList<Note> notes = recipe.getNotes();
            // With no notes the layout is hidden the same way. addNote shows it again, and
            // deleteNote hides it when the last note goes.
            if (notes.size() > 0)
            {
                for (Note note : notes)
                {
                    addNoteToNoteLayout(inflater, noteLayout, note);
                }
            }
            else
            {
                noteLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.e(TAG, "NoteLayout is null in onActivityCreate");
        }

        // The preference is a string, default "1", parsed as a float. A value that is not numeric
        // makes parseFloat throw NumberFormatException.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final String fontSize = settings.getString("font_size", "1");
        textViewScale = Float.parseFloat(fontSize);
        // Any scale at or below 0.5 falls back to 1. For example, "0.5" becomes 1, while "0.75" is
        // kept.
        if (textViewScale <= 0.5) {
            textViewScale = 1;
        }

        TextView ingredients = (TextView) findViewById(R.id.content_recipe_view_ingredients);
        if (ingredients != null) {
            // The size passed to the formatter is 30 times the scale, truncated. For example, a
            // scale of 1.25 gives 37.5, which becomes 37; for directions 35 × 1.25 = 43.75 gives
            // 43.
            int ingredientsFontSize = (int)(30 * textViewScale);
            ingredients.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(recipe.getIngredients(), false, ingredientsFontSize));
            addTextView(ingredients);
        } else {
            Log.e(TAG, "ingredients is null in onActivityCreate");
        }

        TextView directions = (TextView) findViewById(R.id.content_recipe_view_directions);
        if (directions != null) {
            int directionsFontSize = (int)(35 * textViewScale);
            directions.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(recipe.getDirections(), true, directionsFontSize));
            addTextView(directions);
        } else {
            Log.e(TAG, "directions is null in onActivityCreate");
        }

        // The section labels are registered too. Tag and note views were registered as they were
        // added above.
        addTextView((TextView) findViewById(R.id.content_recipe_view_directionsLabel));
        addTextView((TextView) findViewById(R.id.content_recipe_view_ingredientsLabel));
        addTextView((TextView) findViewById(R.id.content_recipe_view_ratingLabel));
        addTextView((TextView) findViewById(R.id.content_recipe_view_tagsLabel));

        // Applies the scale to every registered view once, after all the views from this method
        // are in the map.
        setTextViewSize();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the id is saved; the recipe is read again from the store on recreation.
        savedInstanceState.putString(RECIPE_ID, recipeId);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setupFavoritesFab()
    {
        final FloatingActionButton fabFavorite = (FloatingActionButton) findViewById(R.id.activity_recipe_view_fab_favorite);
        if (fabFavorite == null)
        {
            Log.e(TAG, "Fab favorite is null");
        }
        else
        {
            // The button is shown only when the recipe is not a favorite, so a click always adds
            // it.
            fabFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    favoriteRecipe();
                }
            });

            // Sets the starting visibility from the isFavorite value loaded during creation.
            showHideFavoriteImageAndFab();
        }
    }

    /**
     * Shows exactly one of the two views: the favorite image when isFavorite is true, the button
     * otherwise. GONE also frees the hidden view's space.
     */
    private void showHideFavoriteImageAndFab()
    {
        final FloatingActionButton fabFavorite = (FloatingActionButton) findViewById(R.id.activity_recipe_view_fab_favorite);
        final ImageView favoriteImage = (ImageView) findViewById(R.id.content_recipe_view_favoriteImage);
        if (fabFavorite == null || favoriteImage == null)
        {
            Log.e(TAG, "Fab rating or FavoriteImage is null");
        }
        else
        {
            if (isFavorite)
            {
                fabFavorite.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.VISIBLE);
            }
            else
            {
                favoriteImage.setVisibility(View.GONE);
                fabFavorite.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause: Clearing Wakelock");
        // The keep-screen-on flag is added in onResume and cleared here, so the screen stays awake
        // only while this recipe is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume: Adding Wakelock");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void addNoteToNoteLayout(final LayoutInflater inflater, final FlowLayout noteLayout, final Note note)
    {
        TextView noteTextView = (TextView)inflater.inflate(R.layout.text_view_note, null);
        // The Note object is stored as the view's tag. The click handler and getNoteTextView read
        // it back, and the latter matches it by note id.
        noteTextView.setTag(note);
        noteTextView.setText(note.getName());
        noteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Note note = (Note)view.getTag();
                if (note != null) {
                    viewNote(note);
                }
            }
        });
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the left and 5 on the top, right and bottom.
        params.setMargins(10, 5, 5, 5);
        noteLayout.addView(noteTextView, params);
        // Views added after onActivityCreate keep their inflated size until the next size change
        // calls setTextViewSize.
        addTextView(noteTextView);
    }

    private void addTagToTagLayout(final LayoutInflater inflater, final FlowLayout tagLayout, String tag) {
        TextView tagTextView = (TextView)inflater.inflate(R.layout.text_view_tag, null);
        // The raw tag string is the view's tag while a capitalized form is displayed, so removeTag
        // hands the original string to the store and the service.
        tagTextView.setTag(tag);
        tagTextView.setText(StringUtils.fullyCapitalize(tag));
        tagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTag(view);
            }
        });
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 5, 5);
        tagLayout.addView(tagTextView, params);
        addTextView(tagTextView);
    }

    private void setupRatingAndRatingFab() {
        final FloatingActionButton fabRating = (FloatingActionButton) findViewById(R.id.activity_recipe_view_fab_rating);
        if (fabRating == null) {
            Log.e(TAG, "Fab is null in setupRatingAndRatingFab");
        } else {
            final View ratingBarLabel = findViewById(R.id.content_recipe_view_ratingLabel);
            final RatingBar ratingBar = (RatingBar) findViewById(R.id.content_recipe_view_ratingBar);
            if (ratingBarLabel == null || ratingBar == null) {
                Log.e(TAG, "RatingBarContainer is null in setupRatingAndRatingFab");
            } else {
                // A positive rating shows the bar and its label and hides the rating button. A
                // rating of 0 or less hides the bar and label and lets the button open the dialog.
                // updateRecipeRating calls this again after rating.
                if (recipe.getRating() > 0) {
                    // Every touch is consumed and opens the rating dialog instead. Returning true
                    // keeps the RatingBar from changing its value by drag.
                    ratingBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            rateRecipe();
                            return true;
                        }
                    });
                    int accentColor;
                    // The two-argument getColor needs API 23; older versions use the one-argument
                    // form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        accentColor = getResources().getColor(R.color.colorAccent, getTheme());
                    } else {
                        accentColor = getResources().getColor(R.color.colorAccent);
                    }
                    (((LayerDrawable)ratingBar.getProgressDrawable()).getDrawable(2)).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                    ratingBar.setRating(recipe.getRating());

                    // The button's behavior and anchor are cleared before it is set GONE, so the
                    // CoordinatorLayout no longer positions it against an anchor.
                    CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabRating.getLayoutParams();
                    p.setBehavior(null);
                    p.setAnchorId(View.NO_ID);
                    fabRating.setLayoutParams(p);

                    fabRating.setVisibility(View.GONE);

                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBarLabel.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.INVISIBLE);
                    ratingBarLabel.setVisibility(View.INVISIBLE);
                    fabRating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateRecipe();
                        }
                    });
                }
            }
        }
    }

    private void createShareIntent() {
        // The plain-text share carries a subject formatted with the title, and a message formatted
        // with the title and the recipe id.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.recipe_activity_share_subject), recipe.getTitle()));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.recipe_activity_share_message), recipe.getTitle(), recipe.getRecipeId()));
    }

    private void deleteRecipe() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recipe_activity_remove_recipe_title))
                .setMessage(String.format(getString(R.string.recipe_activity_remove_recipe_message), recipe.getTitle()))
                .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The recipe is removed from the local store, a removal webservice task is
                        // started with a single null argument, and the activity closes.
                        application.getAuth().removeRecipe(recipe.getRecipeId());
                        RemoveRecipeWebservice removeRecipe = new RemoveRecipeWebservice(recipe.getRecipeId());
                        removeRecipe.execute((Void) null);

                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.button_no), null)
                .show();

    }

    private void removeTag(final View textView) {
        // Reads back the raw tag string stored by addTagToTagLayout.
        final String tag = (String) textView.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recipe_activity_remove_tag_title))
                .setMessage(String.format(getString(R.string.recipe_activity_remove_tag_message), StringUtils.fullyCapitalize(tag), recipe.getTitle()))
                .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The view is removed first. The tag is then removed from the recipe
                        // object, the store and, by webservice, the server, and the whole recipe
                        // is saved.
                        FlowLayout tagLayout = (FlowLayout) findViewById(R.id.content_recipe_view_tagLayout);
                        if (tagLayout != null) {
                            tagLayout.removeView(textView);
                        }

                        recipe.removeTag(tag);

                        application.getAuth().removeTagFromRecipe(tag, recipe.getRecipeId());
                        RemoveTagFromRecipeWebservice removeTag = new RemoveTagFromRecipeWebservice(recipe.getRecipeId(), tag);
                        removeTag.execute((Void) null);

                        application.getAuth().saveRecipe(recipe);
                    }
                })
                .setNegativeButton(getString(R.string.button_no), null)
                .show();
    }

    private void addTextView(TextView textView) {
        // getTextSize returns pixels, which matches the COMPLEX_UNIT_PX unit used in
        // setTextViewSize.
        textViews.put(textView, textView.getTextSize());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recipe_view, menu);

        boolean smallVisible = true;
        boolean largeVisible = true;
        // Both size actions show unless the scale sits at a bound. At or below the smallest size
        // "smaller" is hidden; at or above the largest "larger" is hidden. The else-if means only
        // one of the two can be hidden.
        if (textViewScale <= SettingsActivity.getSmallestFont(this)) {
            smallVisible = false;
        } else if (textViewScale >= SettingsActivity.getLargestFont(this)) {
            largeVisible = false;
        }

        menu.findItem(R.id.action_text_larger).setVisible(largeVisible);
        menu.findItem(R.id.action_text_smaller).setVisible(smallVisible);

        // Kept so favorite toggles can change its title later.
        favoriteRecipeMenuItem = menu.findItem(R.id.action_favorite_recipe);
        setFavoriteRecipeTitle();

        MenuItem shareItem = menu.findItem(R.id.action_share_recipe);

        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // Hands over the intent built in onActivityCreate.
        shareActionProvider.setShareIntent(shareIntent);

        return true;
    }

    private void setFavoriteRecipeTitle()
    {
        int favoritesTitle;
        if (isFavorite)
        {
            // The title names the action a tap would take: remove when the recipe is a favorite,
            // add when it is not.
            favoritesTitle = R.string.menu_action_remove_from_favorites;
        }
        else
        {
            favoritesTitle = R.string.menu_action_add_to_favorites;
        }

        favoriteRecipeMenuItem.setTitle(favoritesTitle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_text_smaller) {
            // SettingsActivity computes the next step down. It is applied at once to every
            // registered view.
            textViewScale = SettingsActivity.getSmallerTextScale(textViewScale, this);
            setTextViewSize();
        } else if (id == R.id.action_text_larger) {
            textViewScale = SettingsActivity.getLargerTextScale(textViewScale, this);
            setTextViewSize();
        } else if (id == R.id.action_add_note) {
            // The add-note dialog returns its result through addNote.
            DialogFragment addNoteDialog = EditNoteDialog.newAddInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            addNoteDialog.show(fragmentManager, "addNoteDialog");
        } else if (id == R.id.action_add_tag) {
            addTag();
        } else if (id == R.id.action_view_recipe) {
            // Opens the recipe's href with whatever app handles ACTION_VIEW for that URI.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(recipe.getHref()));
            startActivity(browserIntent);
        } else if (id == R.id.action_rate_recipe) {
            rateRecipe();
        } else if (id == R.id.action_delete_recipe) {
            deleteRecipe();
        } else if (id == R.id.action_favorite_recipe) {
            // The menu item toggles according to the current flag.
            if (isFavorite)
            {
                removeFavorite();
            }
            else
            {
                favoriteRecipe();
            }
        } else {
            // Unhandled ids go to the superclass; each handled id falls through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void removeFavorite()
    {
        // The flag changes first so that both refresh calls read the new value.
        isFavorite = false;
        application.getAuth().removeFavorite(recipe.getRecipeId());
        showHideFavoriteImageAndFab();
        setFavoriteRecipeTitle();
    }

    private void favoriteRecipe()
    {
        // The flag is set before the refresh so the image replaces the button right away.
        isFavorite = true;
        showHideFavoriteImageAndFab();

        application.getAuth().addFavorite(recipe.getRecipeId());
        setFavoriteRecipeTitle();
    }

    private void addTag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recipe_activity_view_enter_new_tag));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final FlowLayout tagLayout = (FlowLayout) findViewById(R.id.content_recipe_view_tagLayout);
                // The entered text is used as typed, including when it is empty.
                String tag = input.getText().toString();

                // The layout is hidden while the recipe has no tags
                tagLayout.setVisibility(View.VISIBLE);
                addTagToTagLayout(inflater, tagLayout, tag);

                // The store receives the whole recipe object together with the new tag.
                application.getAuth().addTagToRecipe(recipe, tag);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void viewNote(final Note note) {
        // The view dialog gets the recipe and the note. Its edit and delete actions return through
        // editNote and deleteNote.
        DialogFragment viewNoteDialog = ViewNoteDialog.newInstance(recipe, note);
        FragmentManager fragmentManager = getSupportFragmentManager();
        viewNoteDialog.show(fragmentManager, "viewNoteDialog");
    }

    private void rateRecipe() {
        DialogFragment rateRecipeDialog = RateRecipeDialog.newInstance(recipe);
        FragmentManager fragmentManager = getSupportFragmentManager();
        rateRecipeDialog.show(fragmentManager, "showRateDialog");
    }

    // Scales every registered text view from its original pixel size
    private void setTextViewSize() {
        Iterator<Map.Entry<TextView, Float>> textIterator = textViews.entrySet().iterator();
        while (textIterator.hasNext()) {
            Map.Entry<TextView, Float> textViewEntry = textIterator.next();

            TextView textView = textViewEntry.getKey();
            // The base size is the one recorded at registration, so repeated changes do not
            // compound. For example, a 40 px base at scale 1.25 is set to 50 px, and back at scale
            // 1 it returns to 40 px.
            float size = textViewEntry.getValue() * textViewScale;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void updateRecipeRating(Recipe recipe) {
        // The recipe passed back by the dialog supplies the id and rating for the webservice and
        // is the object saved to the store.
        RateRecipeWebservice rateRecipe = new RateRecipeWebservice(recipe.getRecipeId(), recipe.getRating());
        rateRecipe.execute((Void) null);

        // Re-reads the rating from the recipe field to choose between showing the bar and showing
        // the button.
        setupRatingAndRatingFab();

        this.recipe.updateNote();

        application.getAuth().saveRecipe(recipe);
    }

    @Override
    public void updateNote(Note note) {
        // The view is found by note id and gets the new name. The store is updated even when no
        // view matches.
        TextView noteView = (TextView) getNoteTextView(note);
        if (noteView != null) {
            noteView.setText(note.getName());
        }

        application.getAuth().updateNote(recipe, note);
    }

    @Override
    public void addNote(Note note) {
        // The note is stored first. The layout is then made visible, in case it was hidden for
        // having no notes, and the new view is added.
        application.getAuth().addNote(recipe, note);

        final FlowLayout noteLayout = (FlowLayout) findViewById(R.id.content_recipe_view_noteLayout);
        if (noteLayout != null) {
            noteLayout.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            addNoteToNoteLayout(inflater, noteLayout, note);
        } else {
            Log.e(TAG, "noteLayout is null in addNote");
        }
    }

    @Override
    public void editNote(Note note) {
        // The edit dialog returns its result through updateNote.
        DialogFragment editNoteDialog = EditNoteDialog.newEditInstance(recipe, note);
        FragmentManager fragmentManager = getSupportFragmentManager();
        editNoteDialog.show(fragmentManager, "editNoteDialog");
    }

    /**
     * A linear scan over the layout's children compares each tagged note's id with equals. It
     * returns the first match, or null when none matches or the layout is missing. The cast
     * expects every child to be a TextView.
     */
    private View getNoteTextView(Note note) {
        FlowLayout noteLayout = (FlowLayout) findViewById(R.id.content_recipe_view_noteLayout);
        if (noteLayout != null) {
            for (int i = 0; i < noteLayout.getChildCount(); i++) {
                TextView childAt = (TextView) noteLayout.getChildAt(i);
                if (childAt != null) {
                    Note noteTextTag = (Note) childAt.getTag();

                    if (noteTextTag != null) {
                        if (noteTextTag.getId().equals(note.getId())) {
                            return childAt;
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "noteLayout is null in getNoteTextView");
        }

        return null;
    }

    @Override
    public void deleteNote(Note note) {
        // The view is looked up before the note leaves the recipe. The layout is hidden once no
        // notes remain, the removal is sent with the recipe id and note id, and the recipe is
        // saved.
        View noteText = getNoteTextView(note);
        FlowLayout noteLayout = (FlowLayout) findViewById(R.id.content_recipe_view_noteLayout);
        if (noteText != null && noteLayout != null) {
            noteLayout.removeView(noteText);
        }

        recipe.removeNote(note);

        if (recipe.getNotes().size() == 0 && noteLayout != null) {
            noteLayout.setVisibility(View.INVISIBLE);
        }

        RemoveNoteFromRecipeWebservice service = new RemoveNoteFromRecipeWebservice(recipe.getRecipeId(), note.getId());
        service.execute((Void) null);

        application.getAuth().saveRecipe(recipe);
    }
}
