/*
 * Hosts one fragment container that swaps between the user's recipe lists, a tag browser, site
 * recipe lists fetched from webservices and a recipe preview. handleIntent picks the first view
 * from the launching or new intent, while menu items, the search view and fragment callbacks later
 * call switchRecipeListFragment or changeFragment. Those two keep currentView and currentFragment
 * in step with the container, and onBackStackChanged re-reads both after a push or pop.
 * currentView decides which menu items setupMenuForCurrentView shows and how onRecipeSelected
 * opens a recipe. A local broadcast receiver, registered only between onResume and onPause,
 * refreshes the list when recipes change.
 */
package com.gardazo.app.activities;

import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gardazo.app.R;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.fragments.GetTagsDialogFragment;
import com.gardazo.app.fragments.PreviewRecipeFragment;
import com.gardazo.app.fragments.RecipeListFragment;
import com.gardazo.app.fragments.TagFragment;
import com.gardazo.app.gcm.RegistrationIntentService;
import com.gardazo.app.infrastructure.RecipeSearcher;
import com.gardazo.app.interfaces.IRecipe;
import com.gardazo.app.interfaces.IViewName;
import com.gardazo.app.services.AddRecipeByIdWebservice;
import com.gardazo.app.services.GetSiteRecentRecipesWebservice;
import com.gardazo.app.services.SearchSiteRecipesWebservice;

import java.util.ArrayList;

public class MainActivity extends BaseAuthenticatedActivity implements RecipeListFragment.IRecipeListFragmentActions, TagFragment.OnNewTagSelected,
        PreviewRecipeFragment.PreviewRecipeFragmentInteraction,
        FragmentManager.OnBackStackChangedListener, GetTagsDialogFragment.GetTagsDialogListener {

    /**
     * Intent extra key for the search type: SEARCH_TYPE_MY_RECIPES (1, the default when absent)
     * searches the user's recipes locally, and any other value searches the site.
     */
    public static final String SEARCH_TYPE = "searchType";
    /**
     * Intent extra key naming the list to show on launch, such as "favorites" or "browse"; when it
     * is absent, "recent" is shown.
     */
    public static final String MAIN_VIEW = "main_view";
    public static final int SEARCH_TYPE_SITE = 2;
    private static final int SEARCH_TYPE_MY_RECIPES = 1;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Upper bound on results passed to the site search webservice.
     */
    private static final int MAX_SEARCH_RESULTS = 100;
    private static final String INSTANCE_STATE_CURRENT_VIEW = "INSTANCE_STATE_CURRENT_VIEW";
    private static final String INSTANCE_STATE_PREVIOUS_VIEW = "INSTANCE_STATE_PREVIOUS_VIEW";
    private static final String INSTANCE_STATE_GOT_GCM_CODE = "INSTANCE_STATE_GOT_GCM_CODE";
    /**
     * Page size for the recent site recipes; the request always starts at offset 0.
     */
    private static final int RECENT_PAGE_SIZE = 50;
    private static final String TAG = "MainActivity";
    private String previousView = ""; // The view to return to when a search ends.
    /**
     * Name of the view in the container. The code uses "recent", "alpha", "favorites", "browse",
     * "browseResult", "searchResult", "siteSearchResult", "siteRecent" and "previewView".
     */
    private String currentView = "";
    private ActionBar actionBar;
    private Menu menu;
    /**
     * Fragment last placed in the container. When it is pushed on the back stack it is cast to
     * IViewName, so it must implement that interface.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * True from onStop until the next onStart; changeFragment reads it to choose the kind of
     * commit.
     */
    private boolean shuttingDown;
    /**
     * Static, so it outlives a recreated activity in the same process; it is also saved and
     * restored with the instance state.
     */
    private static boolean gotGcmCode;

    /**
     * On recreation the fragment manager has already restored the container, so the view names are
     * read back and the shown fragment is found again instead of handling the intent a second
     * time. setContentView runs before handleIntent so that the container changeFragment replaces
     * into exists.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        shuttingDown = false;

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        actionBar = getSupportActionBar();

        setContentView(R.layout.activity_main);

        if(savedInstanceState != null) {
            currentView = savedInstanceState.getString(INSTANCE_STATE_CURRENT_VIEW);
            previousView = savedInstanceState.getString(INSTANCE_STATE_PREVIOUS_VIEW);
            gotGcmCode = savedInstanceState.getBoolean(INSTANCE_STATE_GOT_GCM_CODE);
            currentFragment = fragmentManager.findFragmentById(R.id.activity_main_fragmentRecipeList);
        } else {
            handleIntent(getIntent());
        }

        // If Play Services are available
        if(!gotGcmCode && checkPlayServices()) {
            gotGcmCode = true;
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // The registration service gets the email of the signed-in user from
            // application.getAuth().
            intent.putExtra(RegistrationIntentService.EMAIL_ADDRESS, application.getAuth().getUser().getEmail());
            startService(intent);
        }
    }
    /**
     * Saves what onActivityCreate restores, so a recreated activity skips handleIntent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(INSTANCE_STATE_CURRENT_VIEW, currentView);
        outState.putString(INSTANCE_STATE_PREVIOUS_VIEW, previousView);
        outState.putBoolean(INSTANCE_STATE_GOT_GCM_CODE, gotGcmCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * setIntent makes later getIntent calls return this intent, and the intent is then handled the
     * same way as a first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. The warned flag is stored before anything is
     * shown, so a failing device gets one dialog or log entry, and later calls just return false.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(!application.getAuth().getGpsWarnedUser()) {
                application.getAuth().setGpsWarnedUser();
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i(TAG, "This device is not supported.");
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG).putContentType("Unsupported Play Device"));
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Handles the cases in this order: the add-recipe action fetches recent site recipes and does
     * nothing else, then searches, then named lists. Every list chosen here is a direct switch, so
     * the outgoing fragment gets no back stack entry.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        ArrayList<String> selectedRecipes;
        String list = intent.getStringExtra(MAIN_VIEW);

        if (extras!= null && extras.containsKey(AddRecipesActivity.ADD_RECIPE_ACTION)) {
            getRecentRecipes();
        } else {
            if (list == null && extras != null)
                list = extras.getString(MAIN_VIEW, null);

            selectedRecipes = new ArrayList<>();

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // With no SEARCH_TYPE extra the query runs over the user's own recipes.
                int searchType = intent.getIntExtra(SEARCH_TYPE, SEARCH_TYPE_MY_RECIPES);
                String query = intent.getStringExtra(SearchManager.QUERY);
                Log.d(TAG, "Query: " + query);
                if (searchType == SEARCH_TYPE_MY_RECIPES) {
                    list = "searchResult";

                    // A local search fills selectedRecipes with the matching ids and shows them as
                    // "searchResult".
                    RecipeSearcher recipeSearcher = new RecipeSearcher(application.getAuth().getRecipes());
                    selectedRecipes = recipeSearcher.getRecipesFromSearch(query);
                } else {
                    // search the website.
                    SearchSiteRecipesWebservice searchRecipes = new SearchSiteRecipesWebservice(query, MAX_SEARCH_RESULTS, new SearchSiteRecipesWebservice.SearchSiteRecipesComplete() {
                        @Override
                        public void searchComplete(SearchSiteRecipesWebservice.SearchSiteRecipesResult result) {
                            // Runs when the webservice replies. changeFragment has just set
                            // currentFragment to the new RecipeListFragment, so the cast on the
                            // next line holds.
                            switchRecipeListFragment("siteSearchResult", null, true);
                            ((RecipeListFragment)currentFragment).updateSiteRecipes(result.searchResults);
                        }
                    });
                    searchRecipes.execute();
                    // Returns early so the switch at the end is skipped; the site results appear
                    // only when the webservice calls back.
                    return;
                }
            } else {
                // Default is "recent".
                if (list == null) {
                    // "recent" keeps the empty selection. Any name other than "favorites" or
                    // "browse" also reaches the switch below with an empty selection.
                    list = "recent";
                } else if (list.equals("favorites")) {
                    selectedRecipes = application.getAuth().getFavorites();
                } else if (list.equals("browse")) {
                    // "browse" is the tag browser, as the Browse menu item shows it.
                    showBrowsePage();
                    return;
                }
            }
            // directSwitch is true, so the first list of a launch or new intent is not stacked
            // above the previous fragment.
            switchRecipeListFragment(list, selectedRecipes, true);
        }

    }
    /**
     * Forwards the refresh only while a RecipeListFragment is shown. With the tag browser or the
     * preview shown, it just logs.
     */
    private void updateRecipeList(boolean favorites) {
        if (currentFragment instanceof RecipeListFragment) {
            ((RecipeListFragment) currentFragment).updateRecipeList(favorites);
        } else
            Log.e(TAG,"Current fragment is null, BAD THINGS HAPPENING!");
    }
    /**
     * currentView is set before the switch so that the menu and later callbacks see "browse". The
     * outgoing view is pushed on the back stack.
     */
    private void showBrowsePage() {
        currentView="browse";
        changeFragment(new TagFragment(), true);
    }
    private void changeFragment(Fragment newFragment, boolean addToBackStack) {
        // After onStop a plain commit throws, because the state is saved, so the switch is
        // committed allowing state loss: a web reply that arrives then is still shown on return.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_main_fragmentRecipeList, newFragment);

        // The back stack entry is named after the outgoing fragment's view name. With no current
        // fragment, for example on first launch, nothing is pushed.
        if (addToBackStack && currentFragment != null) {
            // Set the selected fragment to be in the back stack.
            transaction.addToBackStack(((IViewName) currentFragment).getViewName());
        }

        if (!shuttingDown) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
        // Set at once, before the transaction executes, so a caller can cast and feed the new
        // fragment on its next line.
        currentFragment = newFragment;
    }
    /**
     * Menu items and tag selection use this form, which pushes the outgoing fragment so that back
     * returns to it.
     */
    private void switchRecipeListFragment(String list, ArrayList<String> selectedRecipes) {
        switchRecipeListFragment(list, selectedRecipes, false);
    }
    private void switchRecipeListFragment(String list, ArrayList<String> selectedRecipes, boolean directSwitch) {

        // previousView is saved only when entering "searchResult" from another view. On
        // "favorites", a search sets previousView to "favorites"; a second search leaves it at
        // "favorites", so collapsing still returns there.
        if(list.equals("searchResult") && !currentView.equals("searchResult")) {
            previousView = currentView;
        }
        currentView = list;
        // addToBackStack is the inverse of directSwitch.
        changeFragment(RecipeListFragment.newInstance(currentView, selectedRecipes), !directSwitch);

    }

    @Override
    public boolean onSearchRequested() {
        // The system search is started with SEARCH_TYPE_MY_RECIPES in its app data, so the search
        // key searches the user's own recipes.
        Bundle appData = new Bundle();
        appData.putInt(SEARCH_TYPE, SEARCH_TYPE_MY_RECIPES);
        startSearch(null, false, appData, false);
        return true;
    }
    @Override
    public void startActivity(Intent intent) {
        // check if search intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Any search intent started through this activity gets SEARCH_TYPE 1, and putExtra
            // replaces a value already in the intent.
            intent.putExtra(SEARCH_TYPE, SEARCH_TYPE_MY_RECIPES);
        }
        super.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The listener and search setup are skipped if the inflated menu has no search item.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // Remember the current view while the search view is open, and restore it when it closes.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Will show the search view.

                    previousView = currentView;

                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    // Will get called when the search view collapses.
                    // Now I need to replace whatever was showing before, unless no search
                    // replaced it.
                    if (currentView.equals(previousView)) {
                        // Equal names mean no search replaced the view, so nothing is swapped.
                        return true;
                    }
                    // Restoring is a direct switch, so the search results are not left on the back
                    // stack. Favorites are read again from auth. A plain list such as "alpha"
                    // comes back as switchRecipeListFragment("alpha", null, true).
                    if (previousView.equals("favorites")) {
                        switchRecipeListFragment("favorites", application.getAuth().getFavorites(), true);
                    } else if (previousView.equals("browse")) {
                        // The tag browser is no recipe list; like the lists, it comes back
                        // without a back stack entry.
                        currentView = "browse";
                        changeFragment(new TagFragment(), false);
                    } else {
                        switchRecipeListFragment(previousView, null, true);
                    }
                    return true;
                }
            });
            // The SearchView is bound to the searchable configuration registered for MainActivity.
            // This is skipped if the search service is unavailable.
            SearchView searchView = (SearchView) searchItem.getActionView();
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            if (searchManager != null) {
                ComponentName cn = new ComponentName(this, MainActivity.class);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
                searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default.
            }
        }

        // Kept for setupMenuForCurrentView, which does nothing while menu is null.
        this.menu = menu;

        return true;
    }
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Visibility is recomputed each time the menu opens, because currentView may have changed
        // since it was built.
        setupMenuForCurrentView();
        return super.onMenuOpened(featureId, menu);
    }
    private void setupMenuForCurrentView(){
        // Set visible / invisible based on the action I want in the action bar.
        if(menu != null) {
            // fetch the favorites and recipe lists
            ArrayList<String> favoritesList = application.getAuth().getFavorites();
            // Items are hidden when they would lead to an empty list, or back to the view already
            // shown.
            boolean favoritesExist = favoritesList.size() > 0;
            boolean recipesExist;

            // I am on the site view
            if (currentView.equals("siteRecent") || currentView.equals("siteSearchResult")) {
                // if my recipe list has anything, show browse, alphabetical and recent
                recipesExist = application.getAuth().getRecipes().size() > 0;

                // On site views, favorites show only if some exist, and browse, alphabetical and
                // recent show only if the user owns at least one recipe.
                menu.findItem(R.id.action_favorites).setVisible(favoritesExist);
                menu.findItem(R.id.action_browse).setVisible(recipesExist);
                menu.findItem(R.id.action_alphabetical).setVisible(recipesExist);
                menu.findItem(R.id.action_recent).setVisible(recipesExist);
                // Add recipes is hidden only on "siteRecent" and shown on "siteSearchResult".
                menu.findItem(R.id.action_add_recipes).setVisible(!currentView.equals("siteRecent"));

            } else {
                //  favorites => shows browse, alphabetical, recent and add recipes.
                menu.findItem(R.id.action_favorites).setVisible(!currentView.equals("favorites") && favoritesExist);
                // Browse recipes
                menu.findItem(R.id.action_browse).setVisible(!currentView.equals("browseResult") && !currentView.equals("browse"));

                // alphabetical => shows favorites, browse, recent and add recipes.
                menu.findItem(R.id.action_alphabetical).setVisible(!currentView.equals("alpha"));
                // recent => shows favorites, browse, alphabetical and add recipes.
                menu.findItem(R.id.action_recent).setVisible(!currentView.equals("recent"));

                // Outside the site views, each list item is hidden only when it names the current
                // view, favorites are also hidden when the list is empty, and browse is hidden on
                // both the tag browser and a tag result. With currentView "favorites" and three
                // favorites, every item except favorites shows.
                menu.findItem(R.id.action_add_recipes).setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each list item sets the action bar title and switches with a back stack entry, so back
        // returns to the earlier view.
        boolean alreadyHandled = false;
        // R.id.action_search is handled in the onCreateOptionsMenu method.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            alreadyHandled = true;
        } else if(id == R.id.action_alphabetical) {
            actionBar.setTitle(R.string.main_title_alphabetical);
            switchRecipeListFragment("alpha", null);
            alreadyHandled = true;
        } else if(id == R.id.action_favorites) {
            actionBar.setTitle(R.string.main_title_favorites);
            switchRecipeListFragment("favorites", application.getAuth().getFavorites());
            alreadyHandled = true;
        } else if(id == R.id.action_recent) {
            actionBar.setTitle(R.string.main_title_recent);
            switchRecipeListFragment("recent", null);
            alreadyHandled = true;
        } else if(id == R.id.action_browse) {
            actionBar.setTitle(R.string.main_title_browse);
            showBrowsePage();
            alreadyHandled = true;
        } else if(id == R.id.action_add_recipes) {
            actionBar.setTitle(R.string.add_recipe_title_add_recipes);
            // Open the Add Recipes Activity.
            displayAddRecipesActivity(true);
            alreadyHandled = true;
        } else if(item.getTitle().equals("Crash")) {
            throw new RuntimeException("This is a crash");
        }

        // Items not matched above, such as Home/Up, go to the superclass, and its result is
        // returned.
        if(!alreadyHandled) {
            alreadyHandled = super.onOptionsItemSelected(item);
        }
        return alreadyHandled;
    }
    /**
     * Fragment history is popped first, and onBackStackChanged then resyncs currentView. The
     * activity's own back behaviour runs only once the stack is empty.
     */
    @Override
    public final void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() != 0)
            fragmentManager.popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    public void onRecipeSelected(String recipeId, View v) {
        // Site recipes are previewed in place and pushed on the back stack, so back returns to the
        // site list. The user's own recipes open RecipeViewActivity.
        if(currentView.equals("siteRecent") || currentView.equals("siteSearchResult")) {
            // This is a site recipe
            currentView = "previewView";

            // Switch to preview recipe fragment.
            changeFragment(PreviewRecipeFragment.newInstance(recipeId), true);

        } else {
            // Load the recipe view activity with the given recipe.
            Intent i = new Intent(this, RecipeViewActivity.class);
            i.putExtra(RecipeViewActivity.RECIPE_ID, recipeId);
            // Below API 21 there is no scene transition; from 21 on, the tapped view v is shared
            // under the name "recipeImage".
            if (Build.VERSION.SDK_INT < 21) {
                startActivity(i);
            } else {

                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(this, v, "recipeImage");
                startActivity(i, options.toBundle());
            }
        }

    }
    /**
     * With withHistory false, the new task and clear task flags make AddRecipesActivity the only
     * activity left, so back does not return here. The menu passes true, and the broadcast
     * receiver passes false when no recipes remain.
     */
    private void displayAddRecipesActivity(boolean withHistory) {
        Intent intent = new Intent(this, AddRecipesActivity.class);
        if (!withHistory)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read by changeFragment to commit allowing state loss once the activity is stopped.
        shuttingDown = true;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Restores normal commits once the activity is visible again.
        shuttingDown = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        // The receiver listens only while resumed; updates missed while paused are caught by the
        // recipesChanged check in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Recipe.UPDATED_RECIPES);

        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, filter);

        // IF I did not do this here the recipe list is not up to date.
        if(currentFragment instanceof RecipeListFragment && application.getAuth().recipesChanged()) {
            // Refreshes only when a list fragment is shown and auth reports a change, and passes
            // false for favorites.
            updateRecipeList(false);
        }
    }
    /**
     * Handles Recipe.UPDATED_RECIPES: a recipe carried in the intent is added to auth first, then
     * the list is refreshed with the favorites flag. If auth holds no recipes at all, the user is
     * sent to AddRecipesActivity in a cleared task.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean updateFavorites = intent.getBooleanExtra(Recipe.UPDATED_RECIPES_FAVORITES, false);

            // Get the recipe - and add it to the list.
            Recipe recipeExtra = (Recipe) intent.getSerializableExtra(Recipe.UPDATED_RECIPES_RECIPE);
            if (recipeExtra != null)
                application.getAuth().addRecipe(recipeExtra);

            if (application.getAuth().getRecipes().size() > 0)
                updateRecipeList(updateFavorites);
            else {
                // Go to the add recipes activity.
                displayAddRecipesActivity(false);
            }
        }
    };

    @Override
    public void onNewTagSelected(String tag) {
        // The ids carrying the tag are shown as "browseResult", with a back stack entry so back
        // returns to the tag browser.
        switchRecipeListFragment("browseResult", application.getAuth().getRecipesForTag(tag));
    }
    /**
     * Fetches the first page of recent site recipes asynchronously. On success it switches to
     * "siteRecent" with an empty id list, pushes the previous view, and then gives the site
     * recipes to the new fragment. On failure it shows an alert and leaves the view unchanged.
     */
    public void getRecentRecipes() {
        // get the recent site recipes.
        GetSiteRecentRecipesWebservice siteRecipes = new GetSiteRecentRecipesWebservice(0, RECENT_PAGE_SIZE, new GetSiteRecentRecipesWebservice.GetSiteRecentRecipesComplete() {
            @Override
            public void recipesComplete(GetSiteRecentRecipesWebservice.SiteRecentRecipesResult result) {

                if (result.success) {
                    switchRecipeListFragment("siteRecent", new ArrayList<String>());
                    ((RecipeListFragment)currentFragment).updateSiteRecipes(result.recentRecipes);
                } else {
                    showAlert(R.string.server_error, R.string.unable_to_get_recent_recipes);
                }
            }
        });
        siteRecipes.execute();
    }

    /**
     * The dialog's click comes back through onTagsDialogClick, which passes the id and tags to
     * onRecipeAddedWithTags.
     */
    @Override
    public void onRecipeAdded(IRecipe recipe) {
        // Show the get tags dialog.
        GetTagsDialogFragment tagsDialogFragment = GetTagsDialogFragment.newInstance(recipe);
        tagsDialogFragment.show(getSupportFragmentManager(), "GET_TAGS");
    }
    @Override
    public void onRecipeAddedWithTags(final String recipeId, String[] tags) {
        // recipeId is final so that this callback can log it.
        AddRecipeByIdWebservice.AddRecipeCompleteDelegate completeDelegate = new AddRecipeByIdWebservice.AddRecipeCompleteDelegate() {
            @Override
            public void addRecipeComplete(boolean success, Recipe recipe, String errorMessage) {
                if (success) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG).putContentType("Added recipe by id").putContentId(recipeId));
                    // Add this to the list of recipes.
                    application.getAuth().addRecipe(recipe);
                    // The menu is rebuilt because adding a recipe can change which items show; on
                    // site views, browse, alphabetical and recent appear once the first recipe
                    // exists.
                    setupMenuForCurrentView();

                    // Show a message to the user.
                    if (application.getAuth().getRecipes().size() == 1) {
                        showAlert(R.string.main_activity_added_first_recipe_title, R.string.main_activity_added_first_recipe_message);
                    } else {
                        String formatted = String.format(getString(R.string.added_recipe_toast), recipe.getTitle());
                        Toast.makeText(MainActivity.this, formatted, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG).putContentType("Error adding recipe by id").putContentId(recipeId));
                    showAlert(R.string.main_activity_error_adding_recipe_by_id_title, R.string.main_activity_error_adding_recipe_by_id_message);
                }
            }
        };
        AddRecipeByIdWebservice addRecipeWebservice = new AddRecipeByIdWebservice(recipeId, tags, completeDelegate);
        addRecipeWebservice.execute();
    }
    /**
     * After any push or pop, the fragment now in the container becomes currentFragment and its
     * name becomes currentView, which is how a back press updates the menu. The cast requires
     * every fragment placed there to implement IViewName. If the container is empty, the fields
     * stay as they are.
     */
    @Override
    public void onBackStackChanged() {
        // Something happened to the fragments in the back stack.
        IViewName fragmentById = (IViewName) fragmentManager.findFragmentById(R.id.activity_main_fragmentRecipeList);
        if (fragmentById != null) {
            currentFragment = (Fragment) fragmentById;
            currentView = fragmentById.getViewName();
            setupMenuForCurrentView();
        }
    }

    /**
     * Passes the chosen tags on to the add-recipe request.
     */
    @Override
    public void onTagsDialogClick(String recipeId, String[] tags) {
        onRecipeAddedWithTags(recipeId, tags);
    }
}
