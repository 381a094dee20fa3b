/*
 * Sends an authorized POST that changes an invitation's status by id, stores the returned
 * invitation locally and posts InvitationUpdated for success or failure. When the update comes
 * back accepted and no baby is selected yet, the invitation's baby becomes the current baby in the
 * preferences before the row is written. The request asks Volley to run it ahead of lower-priority
 * queued requests.
 */
package com.lornerel.api.invitation;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.InvitationDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.invitation.InvitationUpdated;

import java.lang.reflect.Type;

public class UpdateInvitationRequest extends AuthorizedRequest<HBApiResponse<Invitation>>
        implements HBApi.Invitation, HBApi.JsonFields {
    /**
     * Captured generic response type handed to the base class for parsing.
     */
    private static final Type sType = new TypeToken<HBApiResponse<Invitation>>() {
    }.getType();

    public static final UpdateInvitationRequest newInstance(final Long invitationId,
                                                            @Invitation.Status final String status) {
        // Listener-free variant: results arrive only through the InvitationUpdated event.
        return newInstance(invitationId, status, null, null);
    }

    public static final UpdateInvitationRequest newInstance(final Long invitationId,
                                                            @Invitation.Status final String status,
                                                            Response.Listener<HBApiResponse<Invitation>> listener,
                                                            Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/invitation/v1/update");
        final JsonObject object = new JsonObject();
        // The body carries the status string exactly as passed, next to the invitation id.
        object.addProperty("status", status);
        object.addProperty("id", invitationId);
        return new UpdateInvitationRequest(url, object.toString(), listener, errorListener);
    }

    private UpdateInvitationRequest(String url, String json,
                                    Response.Listener<HBApiResponse<Invitation>> listener,
                                    Response.ErrorListener errorListener) {
        super(sType, Request.Method.POST, url, json, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE is Volley's highest priority, so the queue dispatches this request before any
        // waiting NORMAL or HIGH ones.
        return Priority.IMMEDIATE;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Invitation> response) {
        final Invitation invitation = response.getPayload();
        final Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        final InvitationDao dao = HBDataBase.getInstance().getSession().getInvitationDao();

        // No current baby yet: use the baby of an accepted invitation.
        if (currentBaby == null && Invitation.STATUS_ACCEPTED.equals(invitation.getStatus())) {
            // The choice is committed only when both conditions hold. An already selected baby is
            // never replaced, and any status other than accepted leaves the preferences untouched.
            HBPreferences.Editor.edit()
                    .setCurrentBaby(invitation.getBaby())
                    .commit();
        }

        // The invitation is stored whatever its status, after any preference change.
        dao.insertOrReplaceInTx(invitation);
    }


    @Override
    protected void responseProcessed(HBApiResponse<Invitation> response) {
        HBEventBus.getInstance().post(new InvitationUpdated(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Runs the parent's error handling first, then posts the event carrying the error.
        HBEventBus.getInstance().post(new InvitationUpdated(error));
    }
}
