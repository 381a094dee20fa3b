/*
 * Gson model for a payload that holds a "notes" array; getNotes returns the parsed list, or null
 * when the field is absent.
 */
package com.lornerel.api.note;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Note;

import java.util.List;

public class NotesResponse implements HBApi.JsonFields {

    @SerializedName("notes")
    List<Note> mNotes;

    public List<Note> getNotes() {
        return mNotes;
    }
}
