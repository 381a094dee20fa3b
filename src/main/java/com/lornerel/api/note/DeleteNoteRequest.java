/*
 * Asks the server to delete a note, naming it by its server-side id in the URL and sending no
 * body. The returned note then replaces the local row, keeping the local id and member id; the
 * local row is overwritten, not removed.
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

public class DeleteNoteRequest extends AuthorizedRequest<HBApiResponse<Note>> implements HBApi.Note {

    private static final Type sType = new TypeToken<HBApiResponse<Note>>() {
    }.getType();

    /**
     * The note the delete was requested for, whose local id and member id are reused when saving
     * the reply.
     */
    private Note mDeletedNote;

    public static final DeleteNoteRequest newInstance(Note note, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener) {
        // The server id fills the %s, so a note whose getRhbId is 42 goes to
        // ".../note/v1/delete/42".
        String url = getEndpointUrl("/service/app/note/v1/delete/%s", note.getRhbId());

        return new DeleteNoteRequest(url, null, responseListener, errorListener, note);
    }

    private DeleteNoteRequest(String url, String body, Response.Listener<HBApiResponse<Note>> responseListener, Response.ErrorListener errorListener, Note deletedNote) {
        super(sType, Method.POST, url, body, responseListener, errorListener);
        mDeletedNote = deletedNote;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Note> response) {
        Note serverNote = response.getPayload();
        // Copying the local id makes insertOrReplace hit the existing row, so the server's state
        // for the note is stored over it.
        serverNote.setId(mDeletedNote.getId());
        serverNote.setMemberId(mDeletedNote.getMemberId());

        HBDataBase db = HBDataBase.getInstance();
        db.getSession().getNoteDao().insertOrReplace(serverNote);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Note> response) {
    }
}
