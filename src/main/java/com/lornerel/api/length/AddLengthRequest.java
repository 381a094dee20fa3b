/*
 * Posts a new length measurement, serialized whole by Gson, to the create endpoint, then stores
 * the server's returned record in place of the local one. The local object is kept so that its id,
 * baby id and member id can be copied onto the payload before saving.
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

public class AddLengthRequest extends AuthorizedRequest<HBApiResponse<Length>> implements HBApi.Length {

    private static final Type sType = new TypeToken<HBApiResponse<Length>>() {}.getType();

    /**
     * The caller's object as it was sent. Only its id, baby id and member id are read back later.
     */
    private Length mNewLength;

    public static final AddLengthRequest newInstance(Length length, Response.Listener<HBApiResponse<Length>> listener,
                                                    Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/length/v1/create");
        final String json = sGson.toJson(length);
        return new AddLengthRequest(url, json, listener, errorListener, length);
    }
    private AddLengthRequest(String url, String json, Response.Listener<HBApiResponse<Length>> listener,
                             Response.ErrorListener errorListener, Length length) {
        super(sType, Method.POST, url, json, listener, errorListener);
        this.mNewLength = length;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Length> response) {
        final Length length = response.getPayload();
        // The payload's own key and links are overwritten by the local ones, so the saved row
        // keeps the local id, baby and member. When that id is set, insertOrReplace replaces the
        // row with that key.
        length.setId(mNewLength.getId());
        length.setBabyId(mNewLength.getBabyId());
        length.setMemberId(mNewLength.getMemberId());
        HBDataBase.getInstance().getSession().getLengthDao().insertOrReplace(length);
    }
    @Override
    protected void responseProcessed(HBApiResponse<Length> response) {}
}
