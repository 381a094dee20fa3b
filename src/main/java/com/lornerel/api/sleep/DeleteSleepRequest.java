/*
 * Asks the server to delete a sleep, identified by its server-side id, with an empty POST. The
 * sleep record returned by the server is then written back into the local database under the local
 * sleep's id, baby id and member id. No event is posted, so only the passed listeners learn the
 * outcome.
 */
package com.lornerel.api.sleep;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Sleep;

import java.lang.reflect.Type;

public class DeleteSleepRequest extends AuthorizedRequest<HBApiResponse<Sleep>> implements HBApi.Sleep {

    private static final Type sType = new TypeToken<HBApiResponse<Sleep>>() {}.getType();

    private Sleep mDeletedSleep;

    public static final DeleteSleepRequest newInstance(Sleep deletedSleep,
            Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener) {
        // The path uses getRhbId, the server's id, not the local getId.
        String url = getEndpointUrl("/service/app/sleep/v1/delete/%s", deletedSleep.getRhbId());
        return new DeleteSleepRequest(url, null, listener, errorListener, deletedSleep);
    }

    private DeleteSleepRequest(String url, String body, Response.Listener<HBApiResponse<Sleep>> listener,
            Response.ErrorListener errorListener, Sleep deletedSleep) {
        super(sType, Request.Method.POST, url, body, listener, errorListener);
        mDeletedSleep = deletedSleep;
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Sleep> response) {
        // The local row is not removed here; it is overwritten with whatever fields the server
        // returns for the deleted sleep.
        Sleep changedSleep = response.getPayload();
        changedSleep.setId(mDeletedSleep.getId());
        changedSleep.setBabyId(mDeletedSleep.getBabyId());
        changedSleep.setMemberId(mDeletedSleep.getMemberId());
        HBDataBase.getInstance().getSession().getSleepDao().insertOrReplace(changedSleep);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Sleep> response) {
    }

}
