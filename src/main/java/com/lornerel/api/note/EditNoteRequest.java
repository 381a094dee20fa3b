/*
 * Posts an edited note as JSON to the update endpoint. It then writes the server's returned
 * version over the local row, keeping the local id and member id. As a result, the stored note
 * holds the server's fields, not only the client's edits.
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

public class EditNoteRequest extends AuthorizedRequest<HBApiResponse<Note>> implements HBApi.Note {

    private static final Type sType = new TypeToken<HBApiResponse<Note>>() {
    }.getType();

    /**
     * The note as edited locally, kept to supply the local key and owner when the reply is stored.
     */
    private Note mEditedNote;

    public static final EditNoteRequest newInstance(Note editedNote, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/note/v1/update");
        // The whole note is serialized, not just the fields that changed.
        String body = sGson.toJson(editedNote);

        return new EditNoteRequest(url, body, responseListener, errorListener, editedNote);
    }

    private EditNoteRequest(String url, String body, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener, Note editedNote){
        super(sType, Method.POST, url, body, responseListener, errorListener);
        mEditedNote = editedNote;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Note> response) {
        Note serverNote = response.getPayload();
        // The local key is set so insertOrReplace updates the row that was edited.
        serverNote.setId(mEditedNote.getId());
        serverNote.setMemberId(mEditedNote.getMemberId());

        HBDataBase db = HBDataBase.getInstance();
        db.getSession().getNoteDao().insertOrReplace(serverNote);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Note> response) {
    }
}
