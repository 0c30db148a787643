/*
 * Shows an add-recipes screen whose website button and two labels appear only while the user's
 * recipe list is empty, and passes each of three button clicks to the hosting activity as an
 * integer action code. The host is cast to AddRecipeAction in onAttach and dropped in onDetach, so
 * clicks depend on the fragment being attached. The application field read in onCreateView is set
 * by BaseFragment.onCreate, which runs before the view is built.
 */
package com.gardazo.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardazo.app.R;
import com.gardazo.app.interfaces.IViewName;

public class AddRecipesFragment extends BaseFragment implements  View.OnClickListener,IViewName {

    /**
     * Name returned by getViewName for this screen.
     */
    public static final String VIEW_ADD_RECIPES = "AddRecipes";

    private AddRecipeAction mListener;

    /**
     * Action codes handed to onPerformAddRecipeAction; the host compares against these to know
     * which button was pressed.
     */
    public static final int ACTION_VIEW_HOMEPAGE = 1;
    public static final int ACTION_VIEW_RECENT = 2;
    public static final int ACTION_SEARCH_SITE_RECIPES = 3;

    public AddRecipesFragment() {
        // Required empty public constructor
    }

    @Override
    public String getViewName() {
        return VIEW_ADD_RECIPES;
    }

    public static AddRecipesFragment newInstance() {
        return new AddRecipesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view
        View view = inflater.inflate(R.layout.fragment_add_recipes, container, false);

        // A count of 0 shows the website button and both labels, and any count of 1 or more hides
        // them, so a user who already has recipes sees only search and recent.
        boolean hasRecipes = application.getAuth().getRecipes().size() > 0;

        // Set the onClickListener - we're going to have to do processing when the user clicks them.
        View gardaZoWebsiteButton = view.findViewById(R.id.add_recipe_recipe_folder_website_button);
        gardaZoWebsiteButton.setOnClickListener(this);
        gardaZoWebsiteButton.setVisibility(hasRecipes ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.add_recipe_website_information_label).setVisibility(
                hasRecipes ? View.GONE : View.VISIBLE);

        // If the user has no recipes, show the appropriate label.
        view.findViewById(R.id.add_recipe_no_recipes_label).setVisibility(
                hasRecipes ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.add_recipe_search_button).setOnClickListener(this);
        view.findViewById(R.id.add_recipe_view_recent_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a view with any other id does nothing.
        if (v.getId() == R.id.add_recipe_recipe_folder_website_button) {
            // Launch the website page - up to the invoker to process this dialog.
            mListener.onPerformAddRecipeAction(ACTION_VIEW_HOMEPAGE);
        } else if (v.getId() == R.id.add_recipe_view_recent_button) {
            // View the most recent recipes
            mListener.onPerformAddRecipeAction(ACTION_VIEW_RECENT);
        } else if (v.getId() == R.id.add_recipe_search_button) {
            // Let's search for a recipe
            mListener.onPerformAddRecipeAction(ACTION_SEARCH_SITE_RECIPES);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This method was deprecated in API level 23.
        // onAttach(Context) handles this from API level 23
        if (Build.VERSION.SDK_INT < 23) {
            // Before API 23 the host is taken from the activity here.
            mListener = (AddRecipeAction)activity;
            if (mListener == null) {
                throw new RuntimeException("Recipe Fragment was contained by element that didn't implement AddRecipeAction");
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs whatever the API level; a host that does not implement AddRecipeAction makes this
        // cast throw ClassCastException.
        mListener = (AddRecipeAction)context;
        if (mListener == null) {
            throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment keeps no reference to a host that has gone; the next onAttach
        // sets it again.
        mListener = null;
    }


    /**
     * Implemented by the hosting activity to act on the ACTION_ codes above.
     */
    public interface AddRecipeAction {
        void onPerformAddRecipeAction(int action);
    }
}
