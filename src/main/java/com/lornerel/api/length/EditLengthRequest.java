/*
 * Posts an edited length measurement, serialized whole with Gson, to the update endpoint and
 * writes the server's returned record back into the local database. The edited object is kept from
 * construction so that its local id, baby id and member id can be put on the returned record,
 * which then replaces the local row with that id.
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

public class EditLengthRequest extends AuthorizedRequest<HBApiResponse<Length>> implements HBApi.Length {

    private static final Type sType = new TypeToken<HBApiResponse<Length>>() {}.getType();

    /**
     * Source of the local key and links applied to the response. It is set once, in the
     * constructor.
     */
    private Length mEditedLength;

    public static final EditLengthRequest newInstance(Length length, Response.Listener<HBApiResponse<Length>> listener,
                                                      Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/length/v1/update");
        final String json = sGson.toJson(length);
        return new EditLengthRequest(url, json, listener, errorListener, length);
    }
    private EditLengthRequest(String url, String json, Response.Listener<HBApiResponse<Length>> listener,
                              Response.ErrorListener errorListener, Length length) {
        super(sType, Method.POST, url, json, listener, errorListener);
        this.mEditedLength = length;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Length> response) {
        final Length length = response.getPayload();
        // These setters must run before insertOrReplace. Without them, the saved row would carry
        // whatever id and links the payload has.
        length.setId(mEditedLength.getId());
        length.setBabyId(mEditedLength.getBabyId());
        length.setMemberId(mEditedLength.getMemberId());
        HBDataBase.getInstance().getSession().getLengthDao().insertOrReplace(length);
    }
    @Override
    protected void responseProcessed(HBApiResponse<Length> response) {}
}
