/*
 * Deletes a baby share on the server and mirrors the result locally. It removes the share row and
 * also removes the baby when the current user does not own it. It then checks whether the stored
 * current baby still exists and, if it does not, picks a replacement from the user's babies or
 * clears it. Success and failure are both broadcast as a SharedBabyDeleted event, and the request
 * runs at immediate priority.
 */
package com.lornerel.api.sharedBaby;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.BabyDao;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.SharedBaby;
import com.lornerel.dao.SharedBabyDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.sharedBaby.SharedBabyDeleted;

import java.lang.reflect.Type;
import java.util.List;

public class DeleteSharedBabyRequest extends AuthorizedRequest<HBApiResponse<SharedBaby>> implements HBApi.SharedBaby,
        HBApi.JsonFields {

    private static final Type sType = new TypeToken<HBApiResponse<SharedBaby>>() {}.getType();

    public static final DeleteSharedBabyRequest newInstance(Long sharedBabyId) {
        // Without listeners, callers rely on the SharedBabyDeleted event.
        return newInstance(sharedBabyId, null, null);
    }

    public static final DeleteSharedBabyRequest newInstance(Long sharedBabyId,
            Response.Listener<HBApiResponse<SharedBaby>> listener, Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/sharedBaby/v1/delete/%s", sharedBabyId);
        return new DeleteSharedBabyRequest(url, listener, errorListener);
    }

    private DeleteSharedBabyRequest(String url, Response.Listener<HBApiResponse<SharedBaby>> listener,
            Response.ErrorListener errorListener) {
        super(sType, Request.Method.POST, url, null, listener, errorListener);
    }

    @Override
    public Request.Priority getPriority() {
        // IMMEDIATE makes Volley dispatch this ahead of queued requests with lower priority.
        return Request.Priority.IMMEDIATE;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<SharedBaby> response) {
        SharedBaby sharedBaby = response.getPayload();
        // The current baby is read before anything is deleted, so the check below can tell whether
        // the deletion removed it.
        Baby currentBaby = HBPreferences.INSTANCE.getCurrentBaby();
        Member currentUser = HBPreferences.INSTANCE.getCurrentUser();
        BabyDao babyDao = HBDataBase.getInstance().getSession().getBabyDao();
        SharedBabyDao sharedBabyDao = HBDataBase.getInstance().getSession().getSharedBabyDao();
        // Remove the shared baby locally unless it is one of the current user's own babies
        if (currentUser != null && !currentUser.getBabies().contains(sharedBaby.getBaby())) {
            babyDao.delete(sharedBaby.getBaby());
        }
        // The share row is removed in every case, including when no user is stored and the baby is
        // therefore kept.
        sharedBabyDao.delete(sharedBaby);

        // The id is reloaded from the database instead of trusting the preferences copy; if the
        // current baby was the shared baby just deleted, load returns null and this is false.
        boolean currentBabyExists = currentBaby != null && babyDao.load(currentBaby.getId()) != null;

        HBPreferences.Editor editor = HBPreferences.Editor.edit();
        if (!currentBabyExists) {
            List<Baby> babies = Baby.getCurrentUserBabies();
            // The fallback is the first of the user's babies, or null when the list is empty,
            // which clears the selection.
            editor.setCurrentBaby(babies.isEmpty() ? null : babies.get(0));
        }
        editor.commit();
    }

    @Override
    protected void responseProcessed(HBApiResponse<SharedBaby> response) {
        HBEventBus.getInstance().post(new SharedBabyDeleted(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Failure reaches subscribers through the same event type as success.
        HBEventBus.getInstance().post(new SharedBabyDeleted(error));
    }

}
