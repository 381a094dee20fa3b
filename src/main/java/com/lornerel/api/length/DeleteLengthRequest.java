/*
 * Posts a deletion for one length measurement, naming it in the URL by its getRhbId value and
 * sending no body. It then stores the server's returned record under the local row's key. The
 * local object is held so that its id, baby id and member id carry over onto that record.
 */
package com.lornerel.api.length;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Length;

import java.lang.reflect.Type;

public class DeleteLengthRequest extends AuthorizedRequest<HBApiResponse<Length>> implements HBApi.Length {
    private static final Type sType = new TypeToken<HBApiResponse<Length>>() {}.getType();

    private Length mDeletedLength;

    public static final DeleteLengthRequest newInstance(Length length, Response.Listener<HBApiResponse<Length>> listener,
                                                    Response.ErrorListener errorListener) {
        // The getRhbId value fills the %s in the path. The json passed on is null, so the POST has
        // no body.
        String url = getEndpointUrl("/service/app/length/v1/delete/%s", length.getRhbId());
        return new DeleteLengthRequest(url, null, listener, errorListener, length);
    }

    private DeleteLengthRequest(String url, String json, Response.Listener<HBApiResponse<Length>> listener,
                             Response.ErrorListener errorListener, Length length) {
        super(sType, Method.POST, url, json, listener, errorListener);
        this.mDeletedLength = length;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Length> response) {
        final Length length = response.getPayload();
        // Copying the local key makes insertOrReplace overwrite the existing local row when that
        // key is set, and the baby and member links are kept from the local object.
        length.setId(mDeletedLength.getId());
        length.setBabyId(mDeletedLength.getBabyId());
        length.setMemberId(mDeletedLength.getMemberId());
        HBDataBase.getInstance().getSession().getLengthDao().insertOrReplace(length);
    }
    @Override
    protected void responseProcessed(HBApiResponse<Length> response) {}
}
