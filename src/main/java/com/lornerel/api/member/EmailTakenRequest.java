/*
 * Asks a public endpoint whether an email is already registered, going through
 * AbstractHBAPIRequest rather than AuthorizedRequest. It then posts an EmailChecked event carrying
 * either the parsed reply or the error. Nothing is written to the database, and the reply type
 * also carries any invitations waiting for that email.
 */
package com.lornerel.api.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AbstractHBAPIRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.EmailChecked;

import java.lang.reflect.Type;

public class EmailTakenRequest extends AbstractHBAPIRequest<HBApiResponse<EmailTakenResponse>> implements
        HBApi.Member, HBApi.JsonFields {
    private static final Type sType = new TypeToken<HBApiResponse<EmailTakenResponse>>() {
    }.getType();

    public static EmailTakenRequest newInstance(final String email) {
        final String url = getEndpointUrl("/public/v2/emailTaken");
        final JsonObject object = new JsonObject();
        // The email is sent as given, without the lower-casing that LogInRequest applies.
        object.addProperty("email", email);

        return new EmailTakenRequest(url, object.toString());
    }

    private EmailTakenRequest(String url, String json) {
        super(sType, Method.POST, url, json);
    }

    @Override
    protected void responseProcessed(HBApiResponse<EmailTakenResponse> response) {
        HBEventBus.getInstance().post(new EmailChecked(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only the error event is posted here.
        HBEventBus.getInstance().post(new EmailChecked(error));
    }
}
