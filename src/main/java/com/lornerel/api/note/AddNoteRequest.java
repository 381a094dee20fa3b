/*
 * Sends a locally created note as JSON to the create endpoint. It then stores the server's version
 * of the note locally. The local row id and member id are copied onto that version first, so
 * insertOrReplace overwrites the existing local row instead of adding a second one.
 */
package com.lornerel.api.note;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Note;

import java.lang.reflect.Type;

public class AddNoteRequest extends AuthorizedRequest<HBApiResponse<Note>> implements HBApi.Note {

    private static final Type sType = new TypeToken<HBApiResponse<Note>>() {
    }.getType();

    /**
     * The note as it was sent, kept so its local id and member id can be carried onto the server
     * payload.
     */
    private Note mNewNote;

    public static final AddNoteRequest newInstance(Note note, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/note/v1/create");
        String body = sGson.toJson(note);

        return new AddNoteRequest(url, body, responseListener, errorListener, note);
    }

    private AddNoteRequest(String url, String body, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener, Note newNote) {
        super(sType, Method.POST, url, body, responseListener, errorListener);
        mNewNote = newNote;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Note> response) {
        Note serverNote = response.getPayload();
        // Without the local primary key, insertOrReplace could not target the row this note came
        // from.
        serverNote.setId(mNewNote.getId());
        serverNote.setMemberId(mNewNote.getMemberId());

        HBDataBase db = HBDataBase.getInstance();
        db.getSession().getNoteDao().insertOrReplace(serverNote);
    }

    /**
     * Listeners supplied by the caller receive the outcome; this class adds no step here.
     */
    @Override
    protected void responseProcessed(HBApiResponse<Note> response) {
    }
}
