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
import android.widget.TextView;

import com.gardazo.app.R;
import com.gardazo.app.GardaZoApplication;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;

/**
 * Read-only view of a note with close, delete and edit buttons; the hosting activity must
 * implement EditDeleteNoteListener.
 */
public class ViewNoteDialog extends DialogFragment {

    // Parameters for the newInstance constructor
    private static final String ARG_RECIPE_ID = "recipe_id";
    private static final String ARG_NOTE_ID = "note_id";

    // Variables for the mListener when editing or deleting.
    private EditDeleteNoteListener mListener;

    // Variable to hold the note from arguments.
    private Note mNote;

    /**
     * Use to bring up a custom dialog for viewing a note.
     * @param recipe The recipe the note belongs to.
     * @param note     The note to view.
     * @return     the [ViewNoteDialog].
     */
    public static ViewNoteDialog newInstance(Recipe recipe, Note note) {

        // Only the recipe and note ids are stored, so the note is reloaded from the application
        // each time the dialog is built.
        ViewNoteDialog fragment = new ViewNoteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_ID, recipe.getRecipeId() );
        args.putString(ARG_NOTE_ID, note.getId());

        // The note lookup in onCreateDialog depends on these arguments; without them mNote stays
        // null and the views below cannot be filled.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the dialog used to view a note.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get a handle to the application
        GardaZoApplication application = (GardaZoApplication)getActivity().getApplication();

        // Let's get some information about the note being viewed.
        if (getArguments() != null) {
            // Passed in recipe
            String recipeId = getArguments().getString(ARG_RECIPE_ID);
            // Passed in note
            String noteId = getArguments().getString(ARG_NOTE_ID);

            // Get the recipe
            Recipe recipe = application.getAuth().getRecipe(recipeId);
            // Get the note
            mNote = recipe.getNote(noteId);

        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewNote = inflater.inflate(R.layout.dialog_view_note, null);

        // Get a handle to the views and initialize them.
        TextView noteTitle = (TextView) viewNote.findViewById(R.id.dialog_view_note_noteName);
        // mNote comes from the lookup above and is used without a null check.
        noteTitle.setText(mNote.getName());
        
        TextView noteDate = (TextView) viewNote.findViewById(R.id.dialog_view_note_noteDate);
        // The date string resource is a format with one placeholder, filled here with the note's
        // short date.
        noteDate.setText(String.format(getString(R.string.recipe_activity_view_note_date_added), mNote.getDateAddedShortDate()));

        TextView noteDetails = (TextView) viewNote.findViewById(R.id.dialog_view_note_noteDetails);
        noteDetails.setText(mNote.getNote());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(viewNote)
                // Add action buttons
               .setPositiveButton(R.string.dialog_view_note_close, new DialogInterface.OnClickListener() {
                   // The positive slot is used for closing; delete and edit are handed to the
                   // host.
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog - just close it.
                       ViewNoteDialog.this.getDialog().cancel();
                   }
               })
               .setNegativeButton(R.string.dialog_view_note_delete, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Let's delete the note.
                       mListener.deleteNote(mNote);
                   }
               })
               .setNeutralButton(R.string.dialog_view_note_edit, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Edit the note.
                       mListener.editNote(mNote);
                   }
               });

        return builder.create();
    }

    /**
     * Callback function triggered when an actvity attaches this fragement - simply grab the mListener or throw an exception
     * @param context The context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails when the dialog is attached.
            mListener = (EditDeleteNoteListener)context;
        } catch (ClassCastException ex){
            throw new ClassCastException(context.toString() + " must implement EditDeleteNoteListener");
        }
    }

    /**
     * Interface used by the dialog to be triggered when a user is editing or deleting a note.
     */
    public interface EditDeleteNoteListener {
        void editNote(Note note);
        void deleteNote(Note note);
    }
}
