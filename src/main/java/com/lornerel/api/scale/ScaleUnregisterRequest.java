/*
 * Unregisters a scale identified by its MAC address on the server, deletes the scale the server
 * returns from the local database, and reports the outcome through a ScaleUnregistered event. No
 * Volley listeners are ever set, so the event bus is the only channel for the result, on success
 * and on failure alike.
 */
package com.lornerel.api.scale;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Scale;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.scale.ScaleUnregistered;

import java.lang.reflect.Type;

public class ScaleUnregisterRequest extends AuthorizedRequest<HBApiResponse<Scale>> implements HBApi.Scale,
        HBApi.JsonFields {

    private static final Type sType = new TypeToken<HBApiResponse<Scale>>() {}.getType();

    public static final ScaleUnregisterRequest newInstance(String macAddress) {
        // The MAC address fills the %s segment of the path.
        String url = getEndpointUrl("/service/app/scale/v1/unregister/%s", macAddress);
        return new ScaleUnregisterRequest(url, null);
    }

    private ScaleUnregisterRequest(String url, String body) {
        // An empty POST: everything the server needs is in the URL.
        super(sType, Request.Method.POST, url, body, null, null);
    }

    @Override
    protected void processResponseInTx(HBApiResponse<Scale> response) {
        Scale scale = response.getPayload();
        // The scale deleted here is the one echoed by the server, not a row loaded locally.
        HBDataBase.getInstance().getSession().getScaleDao().delete(scale);
    }

    @Override
    protected void responseProcessed(HBApiResponse<Scale> response) {
        HBEventBus.getInstance().post(new ScaleUnregistered(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Subscribers get the same event type built from the error, so a single handler sees both
        // outcomes.
        HBEventBus.getInstance().post(new ScaleUnregistered(error));
    }

}
