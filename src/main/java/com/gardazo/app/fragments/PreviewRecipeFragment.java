package com.gardazo.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.infrastructure.RecipeTags;
import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.interfaces.IViewName;
import com.gardazo.app.services.GetSiteRecipeWebservice;
import com.squareup.picasso.Picasso;

/****************************************************************************************************************************
 * Shows a particular recipe based on a recipeId
 * The {@link Fragment} subclass Activities that contain this fragment must implement the
 * {@link PreviewRecipeFragment.PreviewRecipeFragmentInteraction} interface
 * to handle interaction events.
 * Use the {@link PreviewRecipeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PreviewRecipeFragment extends BaseFragment implements IViewName {
    /**
     * Implemented by the host; receives the recipe id and the comma-split tag strings, trimmed;
     * an empty field gives one empty string.
     */
    public interface PreviewRecipeFragmentInteraction {
        void onRecipeAddedWithTags(String recipeId, String[] tags);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Properties
    public static final String VIEW_PREVIEW = "previewView";

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string.
     */
    private static final String PARAM_RECIPE_ID = "recipeId";

    private String mRecipeId;
    private PreviewRecipeFragmentInteraction mListener;
    private float mTextViewScale;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param recipeId - a string with the recipe ID in it to point to a particular recipe
     * @return A new instance of fragment PreviewRecipeFragment.
     */
    public static PreviewRecipeFragment newInstance(String recipeId) {
        PreviewRecipeFragment fragment = new PreviewRecipeFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_RECIPE_ID, recipeId);
        fragment.setArguments(args);
        return fragment;
    }

    // Required empty public constructor
    public PreviewRecipeFragment() { }


    ///////////////////////////////////////////////////////////////////////////
    // Life Cycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRecipeId = getArguments().getString(PARAM_RECIPE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.content_recipe_preview, container, false);
        // The font_size preference is stored as a string, e.g. "1.5", and parsed here as a scale
        // factor.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String textViewScaleString = SP.getString("font_size", "1");
        // A non-numeric stored value throws NumberFormatException here and stops the view from
        // being created.
        mTextViewScale = Float.parseFloat(textViewScaleString);
        // Scales of 0.5 or less fall back to 1, so a value of "0.5" gives normal size, not half
        // size.
        if(mTextViewScale <= 0.5)
            mTextViewScale = 1f;

        //find and configure some of the basic View objects
        final View importButton = view.findViewById(R.id.content_recipe_preview_importButton);
        // setTextSize multiplies the current size, so each TextView must pass through it only once
        // or it grows again.
        setTextSize( (TextView) view.findViewById(R.id.content_recipe_preview_ingredientsLabel) );
        setTextSize((TextView) view.findViewById(R.id.content_recipe_preview_directionsLabel));

        //set up the auto-complete text view for tags, with some basic options
        final MultiAutoCompleteTextView textView = (MultiAutoCompleteTextView) view.findViewById(R.id.content_recipe_preview_tagsTextView);
        // The dropdown only suggests known tags; free text is still accepted and passed on as
        // typed.
        String[] tagSelections = RecipeTags.getTags();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, tagSelections);
        textView.setAdapter(adapter);
        // The tag field stays hidden until the first Import click reveals it.
        textView.setVisibility(View.GONE);
        textView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Import is enabled only with more than 3 characters typed, so a single short tag
                // like "pie" is not enough, while "pie," is.
                if( s.length() > 3 ) {
                    importButton.setEnabled(true);
                }
                else {
                    importButton.setEnabled(false);
                }
            }
        });
        // The field is still GONE at this point, so it cannot take focus yet.
        textView.requestFocus();


        //Set up the import button. After clicking once, they'll need to enter tags, only then will it
        //hand the recipe and its tags to the listener
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click only reveals the tag field and disables Import; the second click,
                // after typing, submits.
                if( textView.getVisibility() == View.GONE ) {
                    //They haven't entered a tag yet, but get the text field visible
                    //and make the Import button disabled until they've entered a tag
                    textView.setVisibility(View.VISIBLE);
                    importButton.setEnabled(false);
                }
                else {
                    // Spaces around commas go with them, so "soup, quick, " gives "soup" and
                    // "quick"; trailing empty pieces are dropped.
                    String[] tags = textView
                            .getText().toString().trim().split("\\s*,\\s*");
                    // mListener is cleared in onDetach, so a click arriving after detach would
                    // throw here.
                    mListener.onRecipeAddedWithTags(mRecipeId, tags);
                    // Leaves the preview once the host has the recipe and tags.
                    getFragmentManager().popBackStack();
                }
            }
        });

        //Set up the cancel button to get out of here
        View cancelButton = view.findViewById(R.id.content_recipe_preview_cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        //Retrieve the recipe from the webservice; show it when it arrives, or an error dialog if it comes back null
        GetSiteRecipeWebservice gsrw = new GetSiteRecipeWebservice(mRecipeId, new GetSiteRecipeWebservice.GetSiteRecipeComplete() {
            @Override
            public void recipesComplete(Recipe result) {
                // A preview left before the recipe arrived has no screen to show it on.
                if( getActivity() == null ) {
                    return;
                }
                // A null result is the only failure signal from the webservice, so every error
                // shows the same dialog.
                if( result != null ) {
                    showRecipe(view, result);
                }
                else {
                    //TODO: For errors, we probably want to be able to tell the user WHAT happened if possible
                    //and let them make the decision as to whether they feel like trying again later
                    AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
                    // Not cancelable, so the only way out is OK, which also leaves this screen.
                    builder.setTitle("Server Error").setMessage("Unable to retrieve recipe, please try again later.")
                            .setCancelable(false)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // If the fragment was detached while the dialog showed,
                                    // getFragmentManager() may be null here.
                                    getFragmentManager().popBackStack();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // Asynchronous; the view is returned before the recipe arrives and showRecipe fills it in
        // later.
        gsrw.execute();
        return view;
    }

    /***************************************************************************************************************************
     * If the recipe displayed is valid, go ahead and fill in the respective fields,
     * @param result - a Recipe object with all the information about the recipe
     */
    private void showRecipe(View parent, Recipe result) {
        //set the recipe's name
        TextView nameLabel = (TextView) parent.findViewById(R.id.content_recipe_preview_recipeNameLabel);
        nameLabel.setText(result.getTitle());
        setTextSize(nameLabel);


        //Fill out ingredients
        TextView ingredients = (TextView) parent.findViewById(R.id.content_recipe_preview_ingredients);
        // Passes the scaled width, 30 at scale 1 or 45 at scale 1.5; the false flag separates
        // ingredients from the directions call.
        ingredients.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(result.getIngredients(), false, (int) (30 * mTextViewScale)));
        setTextSize(ingredients);


        //Fill out directions
        TextView directions = (TextView) parent.findViewById(R.id.content_recipe_preview_directions);
        // Directions use a base of 35, so scale 1.5 gives 52 after the int cast.
        directions.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(result.getDirections(), true, (int) (35 * mTextViewScale)));
        setTextSize(directions);

        //If the recipe has an image associated with it, let's try to load it
        ImageView image = (ImageView) parent.findViewById(R.id.content_recipe_preview_image);
        // Expects getImage() to be non-null; an empty string hides the image view instead of
        // loading it.
        if(result.getImage().length() > 0) {
            Picasso.with(getActivity()).load(result.getImage()).into(image);
        }
        else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * API levels below 23 call only this overload, so the listener is assigned here there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //we're going to have to do some casting if they have less than 6.0 installed, which could easily be
        //ClassCastExceptions. However, they provided us something, so might as well cast it
        if(Build.VERSION.SDK_INT < 23) {
            // A host without the interface throws ClassCastException here; a cast cannot yield
            // null, so the check below never triggers.
            mListener = (PreviewRecipeFragmentInteraction) activity;
            if(mListener == null) {
                throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
            }
        }
    }
    /**
     * Called on API 23 and newer, where the Activity overload is not used for the assignment.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (PreviewRecipeFragmentInteraction) context;
        if(mListener == null) {
            throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public String getViewName() {
        return VIEW_PREVIEW;
    }


    /**
     * Scales the size in pixels from its current value, so repeated calls compound, e.g. 40px at
     * scale 1.5 becomes 60px then 90px.
     */
    private void setTextSize(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * mTextViewScale);
    }

}
