/*
 * Builds an authorized POST that reports sync counts for the app, together with the OS release,
 * the app version and the current time. The outcome goes only to the listeners the caller passes
 * in, because responseProcessed adds no handling of its own.
 */
package com.lornerel.api.metrics;

import android.os.Build;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBApplication;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class CreateMetricsRequest extends AuthorizedRequest<HBApiResponse> implements HBApi.Metrics {

    private static final Type sType = new TypeToken<HBApiResponse>() {
    }.getType();

    public static CreateMetricsRequest newInstance(int abandonedSyncRecords, int invalidSyncRecords, int totalRefreshRecords, List<Object> refreshDetails, Response.Listener<HBApiResponse> responseListener, Response.ErrorListener errorListener) {
        String url = getEndpointUrl("/service/app/metrics/v1/create");

        JsonObject body = new JsonObject();

        // The count of stuck records is always sent as 0, whatever the caller knows.
        body.addProperty("stuckRecords", 0);
        body.addProperty("appType", "Android");
        body.addProperty("totalRecords", totalRefreshRecords);
        body.addProperty("invalidRecords", invalidSyncRecords);
        body.addProperty("osVersion", Build.VERSION.RELEASE);
        body.addProperty("abandonedRecords", abandonedSyncRecords);
        // replaceAll removes every occurrence of the text, so "debug 2.3" becomes "2.3", while a
        // version without the marker passes through unchanged.
        body.addProperty("appVersion", HBApplication.getVersion().replaceAll("debug ", "")); // version without the debug marker
        body.addProperty("metricTime", DateUtil.dateTimeFormat(DateUtil.now()));
        // details are sent as a string holding a JSON array of serialized entries
        JsonArray detailsJson = new JsonArray();
        for (Object v: refreshDetails) {
            // Each entry is added as a JSON string, not as an object, so {"a":1} is stored as
            // "{\"a\":1}" and then escaped again when the whole array becomes a string.
            detailsJson.add(sGson.toJson(v));
        }
        body.addProperty("details", detailsJson.toString());

        return new CreateMetricsRequest(url, body.toString(), responseListener, errorListener);
    }

    private CreateMetricsRequest(String url, String body, Response.Listener<HBApiResponse> responseListener, Response.ErrorListener errorListener) {
        super(sType, Method.POST, url, body, responseListener, errorListener);
    }

    @Override
    protected void responseProcessed(HBApiResponse response) {

    }
}
