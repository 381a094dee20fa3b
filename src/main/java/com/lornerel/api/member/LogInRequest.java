/*
 * Logs in through a public endpoint with an email and password. MemberRequest's shared hook stores
 * the returned member, babies and token, and this class posts LogInEvent with either the response
 * or the error.
 */
package com.lornerel.api.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogInEvent;

import java.lang.reflect.Type;
import java.util.Locale;

public class LogInRequest extends MemberRequest {

    /**
     * MemberResponse already extends HBApiResponse<Member>, so the token is parsed together with
     * the member.
     */
    private static final Type sType = new TypeToken<MemberResponse>() {
    }.getType();

    public static final LogInRequest newInstance(final String email, final String password) {
        final String url = getEndpointUrl("/public/v1/login");
        final JsonObject object = new JsonObject();
        object.addProperty("password", password);
        // Locale.ROOT keeps lower-casing independent of the device language. Under a Turkish
        // locale, for example, 'I' would become a dotless 'ı' instead of 'i'.
        object.addProperty("email", email.toLowerCase(Locale.ROOT));
        return new LogInRequest(url, object.toString());
    }

    private LogInRequest(String url, String json) {
        super(sType, Method.POST, url, json);
    }

    @Override
    protected void responseProcessed(MemberResponse response) {
        HBEventBus.getInstance().post(new LogInEvent(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        HBEventBus.getInstance().post(new LogInEvent(error));
    }
}
