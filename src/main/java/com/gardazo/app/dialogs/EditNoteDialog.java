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
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.GardaZoApplication;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;

/**
 * Dialog for adding a note or editing an existing one; the hosting activity must implement
 * AddEditNoteListener, which receives the result.
 */
public class EditNoteDialog extends DialogFragment {

    // Parameters for the newInstance constructor
    private static final String ARG_RECIPE_ID = "recipe_id";
    private static final String ARG_NOTE_ID = "note_id";

    // Variables for the mListener when adding or updating.
    private AddEditNoteListener mListener;

    // Private variables for the view
    private EditText mNoteName;
    private EditText mNoteDetails;

    // Variable to hold the recipe note (created or edited)
    private Note mNote;

    // Private variable that determines whether this is for add or edit; each dialog has its own,
    // and a restored one reads it back from its arguments.
    private boolean mIsEdit;

    /**
     * Use to bring up a custom dialog for editing a note.
     * @param recipe The recipe the note belongs to.
     * @param note     The note which is updated.
     * @return     the [EditNoteDialog].
     */
    public static EditNoteDialog newEditInstance(Recipe recipe, Note note) {

        // Only the two ids are stored in the arguments, so the dialog reloads the recipe and note
        // from the application each time it is built.
        EditNoteDialog fragment = new EditNoteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_ID, recipe.getRecipeId() );
        args.putString(ARG_NOTE_ID, note.getId());

        // An edit instance always has arguments, so onCreateDialog looks the note up by these ids.
        fragment.setArguments(args);

        // Set edit to be true
        fragment.mIsEdit = true;

        return fragment;
    }

    /**
     * Use to bring up a custom dialog for adding items
     * @return     the [EditNoteDialog].
     */
    public static EditNoteDialog newAddInstance() {

        // No arguments are set, so onCreateDialog skips the note lookup and mNote stays null until
        // the positive button creates one.
        EditNoteDialog fragment = new EditNoteDialog();

        // Set edit to false (ie add) - there is no note to retrieve
        fragment.mIsEdit = false;

        return fragment;
    }

    /**
     * Builds the dialog used to add or edit a note.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get a handle to the application
        GardaZoApplication application = (GardaZoApplication)getActivity().getApplication();

        // If there's arguments passed in, set for it.
        if (getArguments() != null) {
            // The user is editing a note - let's get some information about it.
            // Passed in recipe
            String recipeId = getArguments().getString(ARG_RECIPE_ID);
            // Passed in note
            String noteId = getArguments().getString(ARG_NOTE_ID);

            // Get the recipe
            Recipe recipe = application.getAuth().getRecipe(recipeId);
            // Get the note
            mNote = recipe.getNote(noteId);
            mIsEdit = true;
        }



        // The dialog is built around the activity, so getActivity() must be non-null here, as it
        // is while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewNote = inflater.inflate(R.layout.dialog_edit_note, null);

        // Set the title of the message
        if (mIsEdit) {
            // The layout's default title serves for adds; only edits replace it.
            TextView addEdit = (TextView) viewNote.findViewById(R.id.dialog_edit_note_addEditNoteTextView);
            addEdit.setText(getString(R.string.dialog_edit_note_edit_note));
        }

        // Get a handle to the text boxes
        mNoteName = (EditText) viewNote.findViewById(R.id.dialog_edit_note_noteName);
        mNoteDetails = (EditText) viewNote.findViewById(R.id.dialog_edit_note_noteDetails);

        // What title will the button have
        int addUpdate = R.string.dialog_edit_note_add_button;

        // Initialize the text boxes
        if (mIsEdit) {
            // mNote is non-null here only because edit instances carry the recipe and note ids
            // used in the lookup above.
            mNoteName.setText(mNote.getName());
            mNoteDetails.setText(mNote.getNote());

            // It's an update, not an add button.
            addUpdate = R.string.dialog_edit_note_update_button;
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(viewNote)
            // Add action buttons depending on if this is an add or an update.
            .setPositiveButton(addUpdate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // For edits the loaded note is changed in place before being passed on, so the
                    // listener receives the same object the recipe holds.
                    if (mIsEdit) {
                        setNoteNameAndDetails();
                        // Update the note
                        mListener.updateNote(mNote);

                    } else {
                        // It's for adds - so create a new instance of note
                        mNote = new Note();

                        // Set the note's name and details
                        setNoteNameAndDetails();

                        // Let's add the item.
                        mListener.addNote(mNote);
                    }

                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog - just get rid of it
                    EditNoteDialog.this.getDialog().cancel();
                }
            });

        return builder.create();
    }

    /**
     * Helper method to set the note's name & details from the views.
     */
    private void setNoteNameAndDetails() {
        // The text is copied exactly as typed; empty fields give empty strings rather than null.
        mNote.setName(mNoteName.getText().toString());
        mNote.setNote(mNoteDetails.getText().toString());
    }

    /**
     * Callback function triggered when an actvity attaches this fragement - simply grab the mListener or throw an exception
     * @param context The context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails when the dialog is attached, not
            // later when a button is pressed.
            mListener = (AddEditNoteListener)context;
        } catch (ClassCastException ex){
            throw new ClassCastException(context.toString() + " must implement AddEditNoteListener");
        }
    }

    /**
     * Interface used by the dialog to be triggered when a user is adding or updating a note.
     */
    public interface AddEditNoteListener {
        /**
         * Called with a new note whose name and details come from the text boxes.
         */
        void addNote(Note note);
        /**
         * Called with the existing note after its name and details have been overwritten.
         */
        void updateNote(Note note);
    }
}
