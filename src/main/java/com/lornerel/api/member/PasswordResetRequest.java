/*
 * Requests a password reset for an email on a public endpoint and posts PasswordResetEvent
 * carrying either the response or the error. It stores nothing locally, and the response is typed
 * only as a raw HBApiResponse.
 */
package com.lornerel.api.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AbstractHBAPIRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.PasswordResetEvent;

import java.lang.reflect.Type;

public class PasswordResetRequest extends AbstractHBAPIRequest<HBApiResponse> implements HBApi.Member {

    private static final Type sType = new TypeToken<HBApiResponse<MemberResponse>>() {
    }.getType();

    public static final PasswordResetRequest newInstance(final String email) {
        final String url = getEndpointUrl("/public/v1/resetPassword");
        final JsonObject object = new JsonObject();
        // The body holds only the email key, and the value is not lower-cased here.
        object.addProperty("email", email);

        return new PasswordResetRequest(url, object.toString());
    }

    private PasswordResetRequest(String url, String json) {
        super(sType, Method.POST, url, json);
    }

    @Override
    protected void responseProcessed(HBApiResponse response) {
        HBEventBus.getInstance().post(new PasswordResetEvent(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only the event is posted on failure.
        HBEventBus.getInstance().post(new PasswordResetEvent(error));
    }
}
