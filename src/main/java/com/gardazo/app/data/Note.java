/*
 * Holds one recipe note: its text, a name, the date added, a server id and a local id. A new note
 * gets a random UUID local id and the current time. The JSON constructor fills the same fields
 * from the keys that Recipe.getNotesString writes, so notes round-trip through a recipe's notes
 * column.
 */
package com.gardazo.app.data;

import android.util.Log;

import com.gardazo.app.infrastructure.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable {
    private static final String TAG = "Note";
    private String note;
    private Date dateAdded;
    private String name;
    private String localId = "";
    private String id = "";

    public Note() {
        localId = UUID.randomUUID().toString();
        dateAdded = new Date();
    }

    /**
     * JSON errors are logged, not thrown. If "date", "name" or "note" is missing, parsing stops
     * there, later fields keep their defaults, and localId stays the empty string.
     */
    public Note(JSONObject jsonData) {
        try {
            if (jsonData.has("id")) {
                id = jsonData.getString("id");
            }
            String dateString = jsonData.getString("date");
            try {
                DateFormat dateFormat = StringUtils.getJavascriptDateFormat();
                // If parsing fails, dateAdded stays null and getDateAdded reports the epoch.
                dateAdded = dateFormat.parse(dateString);
            }
            catch(ParseException e1)
            {
                Log.e(TAG, "Error parsing dateAdded: " + dateString, e1);
            }
            name = jsonData.getString("name");
            note = jsonData.getString("note");
            // A local id missing from the JSON is replaced with a fresh UUID, so such a note still
            // gets one.
            if (jsonData.has("local_id")) {
                localId = jsonData.getString("local_id");
            } else {
                localId = UUID.randomUUID().toString();
            }

        } catch (JSONException e) {
             Log.e(TAG, "Error parsing Note: " + e.getMessage()
                     + ", JSON: " + jsonData.toString());
        }
    }

    public String getId() { return id; }
    // Null date is reported as the epoch, as Recipe does, so formatting it does not fail.
    public Date getDateAdded() { return dateAdded != null ? dateAdded : new Date(0); }
    public String getName() { return name; }
    public void setName(String noteName) { name = noteName; }
    public void setNote(String note) { this.note = note; }
    public String getNote() { return note; }

    public String getDateAddedShortDate() {
        return DateFormat.getDateInstance().format(getDateAdded());
    }

    public String getLocalId() { return localId; }

    public void setId(String id) {
        this.id = id;
    }
}
