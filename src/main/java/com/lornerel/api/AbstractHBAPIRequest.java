package com.lornerel.api;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lornerel.HBApplication;
import com.lornerel.HBConfig;
import com.lornerel.api.error.HBApiError;
import com.lornerel.dao.HBDataBase;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.volley.toolbox.GsonRequest;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base for API requests whose body parses into an HBApiResponse subclass. Successful responses are
 * processed in a database transaction before the listener hears of them.
 */
public abstract class AbstractHBAPIRequest<T extends HBApiResponse> extends GsonRequest<T> {

    // --------------------------------------------------------------------------------------------
    // Static fields

    private static final int DEFAULT_TIMEOUT_MS = 5 * 1000;

    private static final String USER_AGENT;

    static {
        // Read once, when the class loads, so HBApplication.getInstance() must already return the
        // application by the time the first request class is touched.
        USER_AGENT = HBApplication.getInstance().getUserAgent();
    }

    protected static final Gson sGson;

    static {
        // Static parser shared by subclasses for parsing error bodies. It comes from
        // HBApplication.getGson(), while the constructors pass HBApplication.getAPI().getGson() to
        // GsonRequest.
        sGson = HBApplication.getGson();
    }

    // --------------------------------------------------------------------------------------------
    // Member fields

    private Response.Listener<T> mListener;

    private Response.ErrorListener mErrorListener;

    // --------------------------------------------------------------------------------------------
    // Construction

    /**
     * Creates a new GSON request, with a listener and errorListener.
     *
     * @param responseType    Relevant type, for Gson's reflection
     * @param method          http method code for attached request
     * @param url             URL of the request to make
     * @param requestBody     A String body of the request
     * @param listener        Listener to receive the T response
     * @param errorListener   Error listener, or null to ignore errors
     */
    public AbstractHBAPIRequest(Type responseType, int method, String url, String requestBody,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(HBApplication.getAPI().getGson(), responseType, method, url, requestBody, listener, errorListener);

        // Every request skips the cache and uses a 5 second timeout with Volley's default retry
        // count and backoff.
        init();

        // Kept so deliverResponse and deliverError can skip the superclass call when no listener
        // was given. The listener-less constructor leaves both null.
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Creates a new GSON request without listeners.
     *
     * @param responseType    Relevant type, for Gson's reflection
     * @param method          http method code for attached request
     * @param url             URL of the request to make
     * @param requestBody     A String body of the request
     */
    public AbstractHBAPIRequest(Type responseType, int method, String url, String requestBody) {
        super(HBApplication.getAPI().getGson(), responseType, method, url, requestBody, null, null);
        init();
    }

    private void init() {
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    // --------------------------------------------------------------------------------------------
    // Class methods

    protected static final String getEndpointUrl(String pathPattern, Object... placeholderValues) {
        // Example: HBApi.Scale.UNREGISTER with "abc" gives the API base URL followed by
        // "/service/app/scale/v1/unregister/abc". Pass one value per %s in the pattern.
        return new StringBuilder(HBConfig.getAPIURL()).append(String.format(pathPattern, placeholderValues)).toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map on each call, so subclasses can add to it without touching other requests.
        final Map<String, String> headers = new ArrayMap<>();
        headers.put("User-Agent", USER_AGENT);

        return headers;
    }

    public void deliverError(final T response) {
        // Wraps a failure response so it goes through the same logging and listener path as
        // network errors.
        deliverError(new HBApiError(response));
    }

    // --------------------------------------------------------------------------------------------
    //  Instance methods

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(final T response) {
        // A missing or unrecognised status reads as null here, and is treated as a failure.
        if (response.getStatus() == HBApiResponse.Status.success) {
            try {
                HBDataBase.getInstance().getSession().runInTx(
                        new Runnable() {
                            @Override
                            public void run() {
                                processResponseInTx(response);
                            }
                        }
                );
            } catch (Exception e) {
                // An exception from processing rolls the transaction back and becomes an error
                // delivery; responseProcessed and the listener are skipped.
                deliverError(new VolleyError(e));
                return;
            }
            // Listeners reload from the database on other threads, which with WAL see only
            // committed data: they hear of the response once the transaction has committed.
            responseProcessed(response);
            if (mListener != null) {
                super.deliverResponse(response);
            }
        } else {
            deliverError(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors are logged even when nobody listens for them.
        HBAnalyticsUtil.logException(error);
        if (mErrorListener != null) {
            super.deliverError(error);
        }
    }

    /**
     * Runs right after the transaction commits, when processResponseInTx returned without throwing.
     */
    protected abstract void responseProcessed(final T response);

    /**
     * Default does nothing. Override to store the payload; it runs inside the database
     * transaction.
     */
    protected void processResponseInTx(final T response) {
    }

}
