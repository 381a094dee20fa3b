/*
 * Volley request that passes a JSON body to the base JsonRequest and parses the response into the
 * type given at construction, using the supplied Gson instance.
 */
package com.lornerel.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.lornerel.util.HBAnalyticsUtil;

import java.lang.reflect.Type;

public abstract class GsonRequest<T> extends JsonRequest<T> {

    protected Gson mGson;
    protected Type mType;

    public GsonRequest(Gson gson, Type type, int method, String url, String requestBody,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mGson = gson;
        mType = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default.
            // Any decoding or parsing exception is logged and returned as a VolleyError, so the
            // error listener receives it instead of the success listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T parsed = mGson.fromJson(json, mType);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
            return Response.error(new VolleyError(e));
        }
    }

}
