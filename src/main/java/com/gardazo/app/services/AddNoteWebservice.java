/*
 * Sends one note for a recipe to the "addNote" service as URL parameters, off the main thread. On
 * success it stores the server's note id in the given Note and passes that same object to the
 * delegate. Any failure passes null instead.
 */
package com.gardazo.app.services;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.data.Note;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteWebservice extends AsyncTask<Void, Void, Note> {
    private static final String TAG = "AddNoteWebservice";
    private final AddNoteCompleteDelegate mDelegate;
    /**
     * Package-private and not final, unlike the delegate.
     */
    Note mNote;
    String mRecipeId;

    public interface AddNoteCompleteDelegate {
        void addNoteComplete(Note note);
    }

    public AddNoteWebservice(String recipeId, Note note,
            final AddNoteCompleteDelegate delegate) {
        mNote = note;
        mRecipeId = recipeId;
        mDelegate = delegate;
    }

    @Override
    protected Note doInBackground(Void... params) {
        ArrayMap<String,String> addNoteParams = new  ArrayMap<>();

        addNoteParams.put("recipe_id", mRecipeId);
        addNoteParams.put("local_id", mNote.getLocalId());
        addNoteParams.put("noteName", mNote.getName());
        addNoteParams.put("noteText", mNote.getNote());
        // The date is sent as epoch milliseconds in decimal text.
        addNoteParams.put("date", Long.toString(mNote.getDateAdded().getTime()));

        URL url = WebServiceUtilities.buildUrl("addNote", addNoteParams);
        if (url != null) {
            String response = WebServiceUtilities.getStringFromUrl(url);
            if (response != null) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    boolean success = jObject.getBoolean("success");
                    if (success) {
                        // This changes the caller's Note object in place rather than returning a
                        // copy.
                        mNote.setId(jObject.getString("noteId"));
                        return mNote;
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON from web service: " + response, e);
                }
            }
        } else {
            Log.e(TAG, "Unable to parse login Url");
        }

        // A null result covers an unbuilt URL, a null response, a reply with success false, and
        // unparsable JSON alike.
        return null;
    }

    @Override
    protected void onPostExecute(Note note) {
        // AsyncTask runs this on the main thread. The delegate must accept null.
        mDelegate.addNoteComplete(note);
    }

}
