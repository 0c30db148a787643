/*
 * Shows a list of recipes in a RecyclerView, laid out as a two-column grid on large and
 * extra-large screens and as a vertical list otherwise. The arguments carry a view key (one of the
 * RECIPE_VIEW constants) and an optional list of recipe IDs; onCreateView builds the layout
 * manager and then calls updateRecipeList to attach an adapter. Local recipes are read from
 * application.getAuth().getRecipes(), while site recipes only arrive when the host calls
 * updateSiteRecipes. Card clicks come back through IRecipeClicked and are passed to the host's
 * IRecipeListFragmentActions, which is set in onAttach and cleared in onDetach.
 */
package com.gardazo.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardazo.app.R;
import com.gardazo.app.adapters.IRecipeClicked;
import com.gardazo.app.adapters.RecipeAdapter;
import com.gardazo.app.adapters.SiteRecipeAdapter;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.SiteRecipe;
import com.gardazo.app.interfaces.IRecipe;
import com.gardazo.app.interfaces.IViewName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link IRecipeListFragmentActions}
 * interface.
 */
public class RecipeListFragment extends BaseFragment implements IRecipeClicked, IViewName {
    /**
     * Holds the view key, one of the RECIPE_VIEW constants below, in the arguments bundle.
     */
    private static final String ARG_RECIPE_VIEW = "sortOrder";
    private static final String ARG_RECIPE_RESULTS = "mRecipeResults";
    /**
     * These keys drive the switch in updateRecipeList and are what getViewName reports.
     */
    public static final String RECIPE_VIEW_ALPHABETICAL = "alpha";
    public static final String RECIPE_VIEW_RECENT = "recent";
    public static final String RECIPE_VIEW_FAVORITES = "favorites";
    public static final String RECIPE_VIEW_BROWSE_RESULT = "browseResult";
    public static final String RECIPE_VIEW_SEARCH_RESULT = "searchResult";
    public static final String RECIPE_VIEW_SITE_RECENT = "siteRecent";
    public static final String RECIPE_VIEW_SITE_SEARCH_RESULT = "siteSearchResult";

    private String mRecipeView;
    /**
     * Null when newInstance was given no ID list; the browse, search and favorites views then get
     * no adapter.
     */
    private List<String> mRecipeResults;
    /**
     * Only set by updateSiteRecipes and only read by the two site views.
     */
    private List<SiteRecipe> mSiteRecipes;
    /**
     * Null until onCreateView runs, so updateRecipeList does nothing before then.
     */
    private RecyclerView mRecyclerView;
    private IRecipeListFragmentActions mListener;

    /**
     * Creates a new instance showing the given recipe view, with an optional list of recipe IDs.
     *
     * @return A new instance of fragment RecipeListFragment.
     */
    public static RecipeListFragment newInstance(String recipeView, ArrayList<String> recipeResults) {
        RecipeListFragment fragment = new RecipeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_VIEW, recipeView);
        // recipeResults may be null; it is stored as is and read back the same way in onCreate.
        args.putStringArrayList(ARG_RECIPE_RESULTS, recipeResults);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecipeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mRecipeView = getArguments().getString(ARG_RECIPE_VIEW);
            mRecipeResults = getArguments().getStringArrayList(ARG_RECIPE_RESULTS);
        }
    }

    //Large and extra-large screens count as tablets, so the list is shown as a grid there
    public boolean isTablet() {
        int layoutFlags = getResources().getConfiguration().screenLayout;
        // The size bits are masked out of screenLayout, so a phone reporting
        // SCREENLAYOUT_SIZE_NORMAL gives false and gets the linear list.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                ((layoutFlags & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                        (layoutFlags & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_recipe_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_recipe_list_recipeCards);
        RecyclerView.LayoutManager lm;
        if (isTablet()) {
            lm = new GridLayoutManager(getActivity(), 2);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            lm = llm;
        }
        mRecyclerView.setLayoutManager(lm);


        // Passing true only for favorites lets the first fill through the guard in
        // updateRecipeList for every view: favorites passes with true, and any other view, such as
        // alpha, passes with false.
        updateRecipeList(mRecipeView.equals(RECIPE_VIEW_FAVORITES));
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //we're going to have to do some casting if they have less than 6.0 installed, which could easily be
        //ClassCastExceptions. However, they provided us something, so might as well cast it
        if (android.os.Build.VERSION.SDK_INT < 23) {
            // Below API 23 only this overload assigns the listener; a host that does not implement
            // the interface fails here with a ClassCastException from the cast.
            mListener = (IRecipeListFragmentActions) activity;
            if (mListener == null) {
                throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later this overload assigns the listener instead.
        mListener = (IRecipeListFragmentActions) context;
        if (mListener == null) {
            throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the detached fragment no longer holds the activity.
        mListener = null;
    }


    /**
     * A true flag refreshes only the favorites view, and a false flag refreshes every other view,
     * so a caller refreshing after a general change cannot rebuild favorites by accident.
     */
    public void updateRecipeList(boolean disregardFiltering) {
        if (mRecipeView == null || mRecyclerView == null) {
            return;
        }
        if(disregardFiltering) {
            if (!mRecipeView.equals(RECIPE_VIEW_FAVORITES)) {
                return;
            }
        }
        else {
            if( mRecipeView.equals(RECIPE_VIEW_FAVORITES) ) {
                return;
            }
        }


        // Stays null for the two site views and for result views without an ID list, which sends
        // control to the site branch below or leaves the current adapter in place.
        List<Recipe> recipes = null;

        switch (mRecipeView) {
            case RECIPE_VIEW_RECENT:
                recipes = getRecipesAsArray();
                Collections.sort(recipes, new Comparator<Recipe>() {
                    @Override
                    public int compare(Recipe lhs, Recipe rhs) {
                        // Comparing rhs to lhs reverses the natural order, so the newest dateAdded
                        // comes first.
                        return rhs.getDateAdded().compareTo(lhs.getDateAdded());
                    }
                });
                break;

            case RECIPE_VIEW_ALPHABETICAL:
                recipes = getRecipesAsArray();
                Collections.sort(recipes, new Comparator<Recipe>() {
                    @Override
                    public int compare(Recipe lhs, Recipe rhs) {
                        // String.compareTo is case-sensitive, so "Zucchini" sorts before "apple".
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
                break;

            case RECIPE_VIEW_BROWSE_RESULT:
            case RECIPE_VIEW_SEARCH_RESULT:
            case RECIPE_VIEW_FAVORITES:
                if (mRecipeResults != null) {
                    HashMap<String, Recipe> recipeHashMap = application.getAuth().getRecipes();
                    recipes = new ArrayList<>();
                    // The order of mRecipeResults is kept, IDs missing from the user's recipes are
                    // skipped, and a repeated ID shows its recipe twice.
                    for (String recipeId : mRecipeResults) {
                        if (recipeHashMap.containsKey(recipeId)) {
                            recipes.add(recipeHashMap.get(recipeId));
                        }
                    }
                }
                break;

            case RECIPE_VIEW_SITE_RECENT:
            case RECIPE_VIEW_SITE_SEARCH_RESULT:
                // No local list is built for site views; they are handled after the switch from
                // mSiteRecipes.
                break;
        }

        RecyclerView.Adapter recipeAdapter = null;
        if (recipes != null) {
            recipeAdapter = new RecipeAdapter(recipes, this, getActivity());
        } else if (mRecipeView.equals(RECIPE_VIEW_SITE_RECENT) || mRecipeView.equals(RECIPE_VIEW_SITE_SEARCH_RESULT)) {
            if (mSiteRecipes != null) {
                recipeAdapter = new SiteRecipeAdapter(mSiteRecipes, this, getActivity());
            }
        }

        // When no adapter could be built, the RecyclerView keeps whatever adapter it already had.
        if (recipeAdapter != null) {
            mRecyclerView.setAdapter(recipeAdapter);
        }
    }

    private List<Recipe> getRecipesAsArray() {
        // Copies the map's values into a new list so the sorts above reorder the copy and not the
        // map's own collection.
        List<Recipe> returnRecipes = new ArrayList<>();
        for (Recipe recipe : application.getAuth().getRecipes().values()) {
            returnRecipes.add(recipe);
        }
        return returnRecipes;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface IRecipeListFragmentActions {
        /**
         * Receives only the recipe ID and the view to use for a shared-element transition.
         */
        void onRecipeSelected(String recipeId, View transitionView);

        void onRecipeAdded(IRecipe selectedRecipe);
    }


    @Override
    public void onRecipeSelected(IRecipe recipe, View transitionView) {
        // Only the recipe's ID goes to the host, not the IRecipe itself.
        mListener.onRecipeSelected(recipe.getRecipeId(), transitionView);
    }

    @Override
    public void onRecipeAdded(IRecipe selectedRecipe, View transitionItem) {
        // The transition view from the adapter is not passed on.
        mListener.onRecipeAdded(selectedRecipe);
    }

    @Override
    public String getViewName() {
        // Returns the view key from the arguments, or null if the fragment was created without
        // arguments.
        return mRecipeView;
    }


    public void updateSiteRecipes(List<SiteRecipe> recentRecipes) {
        // The list is stored even when the fragment shows a local view; the false refresh then
        // rebuilds that view, or returns early for favorites.
        mSiteRecipes = recentRecipes;
        updateRecipeList(false);
    }

}
