package com.lornerel.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Adds the session token to every request. An auth failure logs the user out, unless the server
 * reports access denied or the token the request sent is no longer the stored one.
 */
public abstract class AuthorizedRequest<T extends HBApiResponse> extends AbstractHBAPIRequest<T> {

    // --------------------------------------------------------------------------------------------
    // Static fields

    private static final String AUTH_HEADER = "X-LorneRel-Auth";

    private static Type sErrorType;

    // The token the last try of this request sent.
    private String mToken;

    static {
        // Error bodies are parsed only for status, message and error code, so the payload type is
        // not needed.
        sErrorType = new TypeToken<HBApiResponse>() {
        }.getType();
    }

    // --------------------------------------------------------------------------------------------
    // Construction

    /**
     * Creates a new GSON request.
     *
     * @param responseType Relevant type, for Gson's reflection
     * @param method       http method code for attached request
     * @param url          URL of the request to make
     * @param requestBody  A String body of the request
     */
    protected AuthorizedRequest(Type responseType, int method, String url, String requestBody) {
        super(responseType, method, url, requestBody);
    }

    /**
     * Creates a new GSON request.
     *
     * @param responseType  Relevant type, for Gson's reflection
     * @param method        http method code for attached request
     * @param url           URL of the request to make
     * @param requestBody   A String body of the request
     * @param listener      Listener to receive the T response
     * @param errorListener Error listener, or null to ignore errors
     */
    protected AuthorizedRequest(Type responseType, int method, String url, String requestBody, Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        super(responseType, method, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds on the base headers so User-Agent is kept.
        final Map<String, String> headers = super.getHeaders();

        // Read on each call, so the current token is sent; kept to tell a refusal of this session.
        mToken = HBPreferences.INSTANCE.getToken();

        headers.put(AUTH_HEADER, mToken);

        return headers;
    }

    // --------------------------------------------------------------------------------------------
    //  Instance methods

    @Override
    public void deliverError(VolleyError error) {
        // Volley raises AuthFailureError for 401 and 403 responses.
        if (error instanceof AuthFailureError) {
            try {
                // If networkResponse is null or the body fails to parse, the exception is logged
                // and the code falls through to logout.
                String json = new String(
                        error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
                final HBApiResponse response = sGson.fromJson(json, sErrorType);

                // Access denied is passed on as an ordinary error and does not end the session.
                // Any other code logs out.
                if (response.getErrorCode() == HBApi.ErrorCodes.EC_ACCESS_IS_DENIED) {
                    super.deliverError(error);

                    return;
                }

            } catch (Exception e) {
                HBAnalyticsUtil.logException(e);
            }

            LogIt.d(AuthorizedRequest.class, "403 received logging out...");

            // The error listener hears of it too, so a sync waiting on this request goes on. A
            // refusal of a session that has already ended (another token stored now) ends no other.
            super.deliverError(error);
            if (mToken != null && mToken.equals(HBPreferences.INSTANCE.getToken())) {
                HBEventBus.getInstance().post(new LogOutEvent());
            }
        } else {
            super.deliverError(error);
        }
    }
}
