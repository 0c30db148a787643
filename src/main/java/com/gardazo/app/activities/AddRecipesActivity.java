/*
 * Signed-in screen that hosts AddRecipesFragment and carries out the actions it reports: opening
 * the website in a browser, jumping to MainActivity with the recent action, or expanding the
 * search action. Expanding search pushes an instructions fragment onto the back stack, and
 * collapsing or pressing back pops it. Every search launched here goes to MainActivity tagged as a
 * site search, with the progress bar shown until this activity resumes. Other menu items open
 * MainActivity with a view name, and their visibility follows the user's favorites and recipes
 * held by Auth.
 */
package com.gardazo.app.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.gardazo.app.R;
import com.gardazo.app.fragments.AddRecipesFragment;
import com.gardazo.app.fragments.InstructionsFragment;

public class AddRecipesActivity
		extends	BaseAuthenticatedActivity
		implements				AddRecipesFragment.AddRecipeAction {
	public static final String ADD_RECIPE_ACTION = "AddRecipeAction";

	private static final String TAG = "AddRecipesActivity";
	/**
	 * Set in onCreateOptionsMenu and null before then, which is why the search action checks it.
	 */
	private Menu						menu;
	private FragmentManager				fragmentManager;
	private Fragment					currentFragment;
	private ProgressBar					progressBar;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_add_recipes);

		fragmentManager = getSupportFragmentManager();

		// Shown while MainActivity is being launched and hidden again in onResume.
		progressBar = (ProgressBar)findViewById(R.id.no_recipe_progress);

		currentFragment = AddRecipesFragment.newInstance();

		// Not added to the back stack, so back leaves the activity unless the search instructions
		// were pushed on top.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.activity_addRecipe_fragment, currentFragment);
		ft.commit();

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(R.string.add_recipe_title_add_recipes);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Hides the bar that was shown just before leaving, once the user comes back here.
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPerformAddRecipeAction(int addRecipeAction) {
		if (addRecipeAction == AddRecipesFragment.ACTION_VIEW_HOMEPAGE) {
			// The application picks the debug or release URL; finish() means back from the browser
			// does not return to this screen.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getWebsiteUrl()));
			startActivity(browserIntent);
			finish();
		} else if (addRecipeAction == AddRecipesFragment.ACTION_VIEW_RECENT) {
			// progressBar is assumed non-null here, and onResume hides it again.
			progressBar.setVisibility(View.VISIBLE);
			Intent i = new Intent(AddRecipesActivity.this, MainActivity.class);
			Bundle b = new Bundle();
			// MainActivity receives the action code under the ADD_RECIPE_ACTION key.
			b.putInt(ADD_RECIPE_ACTION, addRecipeAction);
			i.putExtras(b);
			startActivity(i);
		} else if (addRecipeAction == AddRecipesFragment.ACTION_SEARCH_SITE_RECIPES) {
			if (menu != null) {
				MenuItem searchItem = menu.findItem(R.id.action_search);
				// Expanding the item fires the expand listener set in onCreateOptionsMenu, which
				// swaps in the search instructions.
				searchItem.expandActionView();
			}
		} else {
			Log.e(TAG, "onPerformAddRecipeAction: Unknown action " + addRecipeAction);
		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putInt(MainActivity.SEARCH_TYPE, MainActivity.SEARCH_TYPE_SITE);
		// No initial query, no text selection, appData marking a site search, and a local rather
		// than global search.
		startSearch(null, false, appData, false);
		return true;
	}

	/**
	 * Every search launched from here, including ones sent by the SearchView, gets searchType 2
	 * and shows the progress bar, so progressBar must already be set.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			progressBar.setVisibility(View.VISIBLE);
			intent.putExtra(MainActivity.SEARCH_TYPE, MainActivity.SEARCH_TYPE_SITE);
		}
		// Non-search intents pass through unchanged.
		super.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem menuItem = menu.findItem(R.id.action_search);
		if (menuItem != null) {
			menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem menuItem) {
					// Replaces the add-recipes fragment while the search field is open; collapsing
					// pops it back.
					currentFragment = InstructionsFragment.newInstance(InstructionsFragment.INSTRUCTIONS_TYPE_SITE_SEARCH);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.activity_addRecipe_fragment, currentFragment);
					ft.addToBackStack(null);
					ft.commit();
					// Returning true lets the expand and collapse go ahead.
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem menuItem) {
					fragmentManager.popBackStack();
					return true;
				}
			});

			SearchView searchView = (SearchView) menuItem.getActionView();
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			// Points the SearchView at MainActivity's searchable info, so a submitted query
			// becomes an ACTION_SEARCH intent that passes through startActivity above.
			ComponentName searchComponent = new ComponentName(this, MainActivity.class);
			if (searchManager != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(searchComponent));
				// Keeps the search field open instead of collapsing it to an icon.
				searchView.setIconifiedByDefault(false);
			}
		}

		// Must be stored before setupMenuForCurrentView, which reads this.menu.
		this.menu = menu;

		setupMenuForCurrentView();
		return true;
	}

	@Override
	public final void onBackPressed() {
		// Back first removes the pushed instructions fragment; only an empty stack leaves the
		// activity.
		if (fragmentManager.getBackStackEntryCount() != 0) {
			fragmentManager.popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			return true;
		}

		// Maps the item to a MAIN_VIEW name, e.g. action_favorites gives "favorites"; unmatched
		// ids fall through to super.
		String mainViewToDisplay = null;
		if (id == R.id.action_alphabetical) {
			mainViewToDisplay = "alpha";
		} else if (id == R.id.action_favorites) {
			mainViewToDisplay = "favorites";
		} else if (id == R.id.action_recent) {
			mainViewToDisplay = "recent";
		} else if (id == R.id.action_browse) {
			mainViewToDisplay = "browse";
		}

		if (mainViewToDisplay != null) {
			Intent i = new Intent(AddRecipesActivity.this, MainActivity.class);
			Bundle b = new Bundle();
			b.putString(MainActivity.MAIN_VIEW, mainViewToDisplay);
			i.putExtras(b);
			startActivity(i);
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void setupMenuForCurrentView() {
		boolean hasFavorites = false;
		// E.g. with 0 favorites and 3 recipes, favorites is hidden and browse, alphabetical and
		// recent are shown.
		if (application.getAuth().getFavorites().size() > 0) {
			hasFavorites = true;
		}

		boolean hasRecipes = false;
		if (application.getAuth().getRecipes().size() > 0) {
			hasRecipes = true;
		}

		this.menu.findItem(R.id.action_favorites).setVisible(hasFavorites);
		this.menu.findItem(R.id.action_browse).setVisible(hasRecipes);
		this.menu.findItem(R.id.action_alphabetical).setVisible(hasRecipes);
		this.menu.findItem(R.id.action_recent).setVisible(hasRecipes);
		// Hidden because this screen is the add-recipes view.
		this.menu.findItem(R.id.action_add_recipes).setVisible(false);
	}
}
