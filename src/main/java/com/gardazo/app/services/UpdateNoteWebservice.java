/*
 * Saves edits to one note on a recipe by sending the note's id, name, text and date with the
 * recipe id as GET parameters to "editNote" on a background thread. The result is the server's
 * success flag, or false when the URL, the response or the JSON fails.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.Note;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateNoteWebservice
 * Async task to edit a user note on the recipe
 */
public class UpdateNoteWebservice extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UpdateNoteWebservice";

    Note mNote;
    String mRecipeId;

    public UpdateNoteWebservice(String recipeId, Note note) {
        mNote = note;
        mRecipeId = recipeId;
    }

    protected Boolean doInBackground(Void... params) {
        ArrayMap<String, String> updateNoteParams = new ArrayMap<String, String>();
        updateNoteParams.put("recipe_id", mRecipeId);
        // The note's fields are read here on the background thread, so mNote must be non-null and
        // fully set before the task runs.
        updateNoteParams.put("note_id", mNote.getId());
        updateNoteParams.put("noteName", mNote.getName());
        updateNoteParams.put("noteText", mNote.getNote());
        // The date is sent as the long from getTime() written in decimal, so a value of 42 becomes
        // date=42, not a formatted date.
        updateNoteParams.put("date", Long.toString(mNote.getDateAdded().getTime()));

        URL url = WebServiceUtilities.buildUrl("editNote", updateNoteParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    return jObject.getBoolean("success");
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        return false;
    }
}
