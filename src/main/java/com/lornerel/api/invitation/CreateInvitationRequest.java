/*
 * Sends an authorized POST that invites someone by email to a baby, stores the invitation the
 * server returns in the local database, and announces the outcome on the app event bus. A caller
 * gets a request from one of the newInstance factories, which build the JSON body. The overridden
 * hooks write the row and post InvitationCreated, and a failure posts the same event type carrying
 * the error.
 */
package com.lornerel.api.invitation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.invitation.InvitationCreated;

import java.lang.reflect.Type;

public class CreateInvitationRequest extends AuthorizedRequest<HBApiResponse<Invitation>> implements
        HBApi.Invitation, HBApi.JsonFields {
    /**
     * Gson needs the full generic type HBApiResponse<Invitation>, which erasure hides at runtime.
     * The anonymous TypeToken subclass captures it once, and it is shared by every instance.
     */
    private static final Type sType = new TypeToken<HBApiResponse<Invitation>>() {
    }.getType();

    public static final CreateInvitationRequest newInstance(Long babyId, String inviteeEmail) {
        // With null listeners the result reaches callers only through the InvitationCreated event.
        return newInstance(babyId, inviteeEmail, null, null);
    }

    public static final CreateInvitationRequest newInstance(Long babyId, String inviteeEmail,
                                                            Response.Listener<HBApiResponse<Invitation>> listener,
                                                            Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/invitation/v1/create");
        // The body holds exactly two keys, babyId and inviteeEmail, with values taken as passed.
        final JsonObject object = new JsonObject();
        object.addProperty("babyId", babyId);
        object.addProperty("inviteeEmail", inviteeEmail);
        return new CreateInvitationRequest(url, object.toString(), listener, errorListener);
    }

    private CreateInvitationRequest(String url, String json,
                                    Response.Listener<HBApiResponse<Invitation>> listener,
                                    Response.ErrorListener errorListener) {
        super(sType, Method.POST, url, json, listener, errorListener);
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Invitation> response) {
        Invitation invitation = response.getPayload();
        // insertOrReplace replaces any row with the same key, so the same invitation stored twice
        // stays one row.
        HBDataBase.getInstance().getSession().getInvitationDao().insertOrReplaceInTx(invitation);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Invitation> response) {
        HBEventBus.getInstance().post(new InvitationCreated(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // The parent's error handling runs first. Subscribers then get InvitationCreated holding
        // the error instead of a response.
        HBEventBus.getInstance().post(new InvitationCreated(error));
    }
}
