package com.gardazo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.GardaZoApplication;
import com.gardazo.app.data.Recipe;

/**
 * Dialog that shows a recipe's current rating and reports a new one; the hosting activity must
 * implement UpdateRecipeRatingListener.
 */
public class RateRecipeDialog extends DialogFragment {

    // Parameters for the newInstance constructor
    private static final String ARG_RECIPE_ID = "recipe_id";

    // Instance of the current recipe
    private Recipe mRecipe;

    // Variable to hold the listener for when a user rates the recipe
    private UpdateRecipeRatingListener mListener;

    /**
     * Use to bring up a custom dialog for rating a recipe.
     *
     * @param recipe The recipe to rate.
     * @return the [RateRecipeDialog].
     */
    public static RateRecipeDialog newInstance(Recipe recipe) {

        // Only the recipe id is stored, so the dialog reloads the recipe from the application when
        // it is built.
        RateRecipeDialog fragment = new RateRecipeDialog();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_ID, recipe.getRecipeId());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get a handle to the application
        GardaZoApplication application = (GardaZoApplication) getActivity().getApplication();

        // If there's arguments passed in, set for it.
        if (getArguments() != null) {

            String recipeId = getArguments().getString(ARG_RECIPE_ID);
            // mRecipe is set only when arguments exist; the views below use it without a check, so
            // newInstance must be used to create this dialog.
            mRecipe = application.getAuth().getRecipe(recipeId);
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rateRecipeView = inflater.inflate(R.layout.dialog_rate_recipe, null);

        // Pull in the value from the recipe
        final RatingBar ratingBar = (RatingBar) rateRecipeView.findViewById(R.id.dialog_rate_recipe_ratingBar);
        // Shows the stored rating so that pressing the rate button without touching the bar keeps
        // the same value.
        ratingBar.setRating(mRecipe.getRating());

        // Set the recipeName
        TextView recipeName = (TextView) rateRecipeView.findViewById(R.id.dialog_rate_recipe_recipeName);
        recipeName.setText(mRecipe.getTitle());


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rateRecipeView)
                // Add action buttons
                .setPositiveButton(R.string.dialog_rate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Update the recipe rating with the value in the ratingBar
                        mRecipe.setRating((int) ratingBar.getRating());

                        // Update the rating
                        mListener.updateRecipeRating(mRecipe);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog - just get rid of it
                        RateRecipeDialog.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Callback function triggered when an actvity attaches this fragement - simply grab the mListener or throw an exception
     *
     * @param context The context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails when the dialog is attached.
            mListener = (UpdateRecipeRatingListener)context;
        } catch (ClassCastException ex){
            throw new ClassCastException(context.toString() + " must implement UpdateRecipeRatingListener");
        }
    }

    /**
     * Interface to respond to when a user updates a recipe's rating.
     */
    public interface UpdateRecipeRatingListener {
        void updateRecipeRating(Recipe recipe);
    }
}
