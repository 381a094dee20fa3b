/*
 * Fetches the full list of scales with an authorized GET, saves every returned scale to the local
 * database, and posts a ScalesReceived event on the app event bus for both success and failure.
 * Both factories build the same endpoint URL. One passes Volley listeners through, the other
 * passes nulls, so its callers learn the outcome only from the event. The superclass parses the
 * reply with sType and then hands it to the two response hooks overridden here.
 */
package com.lornerel.api.scale;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Scale;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.scale.ScalesReceived;

import java.lang.reflect.Type;
import java.util.List;

public class FetchScalesRequest extends AuthorizedRequest<HBApiResponse<List<Scale>>> implements HBApi.Scale,
        HBApi.JsonFields {

    /**
     * An anonymous TypeToken subclass keeps the full generic type, which erasure would otherwise
     * reduce to a raw HBApiResponse, so the parser can build a List of Scale.
     */
    private static final Type sType = new TypeToken<HBApiResponse<List<Scale>>>() {}.getType();

    public static final FetchScalesRequest newInstance(Response.Listener<HBApiResponse<List<Scale>>> listener,
            Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/scales/v1");
        return new FetchScalesRequest(url, listener, errorListener);
    }

    /**
     * With no listeners, the ScalesReceived event is the only way the result reaches anyone.
     */
    public static final FetchScalesRequest newInstance() {
        String url = getEndpointUrl("/service/app/scales/v1");
        return new FetchScalesRequest(url, null, null);
    }

    private FetchScalesRequest(String url, Response.Listener<HBApiResponse<List<Scale>>> listener,
            Response.ErrorListener errorListener) {
        // A GET carries no body, hence the null.
        super(sType, Request.Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected void processResponseInTx(HBApiResponse<List<Scale>> response) {
        List<Scale> scales = response.getPayload();
        // Scales already stored are overwritten rather than duplicated, and local scales missing
        // from the payload are left in place.
        HBDataBase.getInstance().getSession().getScaleDao().insertOrReplaceInTx(scales);
    }

    @Override
    protected void responseProcessed(HBApiResponse<List<Scale>> response) {
        HBEventBus.getInstance().post(new ScalesReceived(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // The base error handling runs first, then subscribers get the same ScalesReceived event
        // type, built from the error, so one handler covers both outcomes.
        super.deliverError(error);
        HBEventBus.getInstance().post(new ScalesReceived(error));
    }

}
