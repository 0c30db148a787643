package com.gardazo.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.infrastructure.RecipeTags;
import com.gardazo.app.interfaces.IRecipe;

/**
 * Dialog box for retrieving user selected tags
 */
public class GetTagsDialogFragment extends DialogFragment {

    // Variable to hold the listener to respond to the user.
    private GetTagsDialogListener mListener;

    // private variable that contains the recipe's Id
    private String mRecipeId;

    /**
     * Use to bring up a dialog for entering tags for a recipe.
     *
     * @param recipe The recipe to get tags for.
     * @return the [GetTagsDialogFragment].
     */
    public static GetTagsDialogFragment newInstance(IRecipe recipe) {

        GetTagsDialogFragment fragment = new GetTagsDialogFragment();

        Bundle args = new Bundle();
        // The title is stored so the instructions can name the recipe without looking it up again.
        args.putString("recipeName", recipe.getTitle());
        // The id is handed back unchanged to the listener, which tells the host which recipe the
        // tags belong to.
        args.putString("recipeId", recipe.getRecipeId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view
        View view = inflater.inflate(R.layout.fragment_get_tags_dialog, container, false);

        // Get a handle to the recipe name
        String recipeName = getArguments().getString("recipeName");
        mRecipeId = getArguments().getString("recipeId");

        // Add a listener to the cancel button.
        view.findViewById(R.id.get_tags_cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetTagsDialogFragment.this.dismiss();
            }
        });

        // getDialog() is non-null only when this fragment is shown as a dialog, not when it is
        // embedded as a plain fragment.
        getDialog().setTitle(R.string.get_tags_for_recipe_title);

        // Set the text of the instructions
        TextView instructions = (TextView) view.findViewById(R.id.get_tags_instructions);
        instructions.setText(String.format(getResources().getString(R.string.get_tags_for_recipe), recipeName));

        // Get a handle to the text view
        final MultiAutoCompleteTextView textView = (MultiAutoCompleteTextView) view.findViewById(R.id.get_tags_tagsTextView);

        // Get the array of tags
        String[] tags = RecipeTags.getTags();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, tags);

        // Get a handle to the import button
        final View importButton =  view.findViewById(R.id.get_tags_importButton);

        textView.setAdapter(adapter);
        // CommaTokenizer completes each comma-separated tag, which matches the split on "," when
        // importing.
        textView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // Only enable the import button once more than 3 characters are entered
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The length counts the whole text, commas and spaces included, so "a, b" (4
                // characters) already enables the button.
                if (s.length() > 3) {
                    importButton.setEnabled(true);
                } else {
                    importButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Request the focus
        textView.requestFocus();

        // By default, disable the import button until enough text is entered
        importButton.setEnabled(false);

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the tags from the dialog box, without the space and the trailing comma that
                // each completion adds.
                String[] tags = textView.getText().toString().trim().split("\\s*,\\s*");

                // Trigger an onTagsDialogClick
                mListener.onTagsDialogClick(mRecipeId, tags);

                // Get rid of the dialog
                GetTagsDialogFragment.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This method was deprecated in API level 23.
        // onAttach(Context) handles this from API level 23
        if (Build.VERSION.SDK_INT < 23) {
            mListener = (GetTagsDialogListener) activity;
            if (mListener == null) {
                throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement GetTagsDialogListener throws ClassCastException on this
        // cast.
        mListener = (GetTagsDialogListener) context;
        if (mListener == null) {
            throw new RuntimeException("Recipe Fragment was contained by element that didn't implement onRecipeSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets the activity be released once the fragment is detached.
        mListener = null;
    }

    /**
     * The listener notified when the user confirms the entered tags.
     */
    public interface GetTagsDialogListener {

        /**
         * This method is triggered when the user clicks the import button
         *
         * @param recipeId   The recipe the user queried
         * @param tagArr An array of the entered tags
         */
        void onTagsDialogClick(String recipeId, String[] tagArr);
    }
}
