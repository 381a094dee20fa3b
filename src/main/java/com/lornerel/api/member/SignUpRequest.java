/*
 * Builds the POST request that creates a member account. The JSON body carries the credentials,
 * the preferred unit, the device time zone and every given baby. The server reply is parsed as a
 * MemberResponse. Both success and failure are announced as a SignUpEvent on the shared event bus.
 */
package com.lornerel.api.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.dao.Baby;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.SignUpEvent;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SignUpRequest extends MemberRequest {

    /**
     * Anonymous TypeToken subclass keeps the generic response type at runtime so the base request
     * can parse the reply into it.
     */
    private static final Type sType = new TypeToken<MemberResponse>() {
    }.getType();

    public static final SignUpRequest newInstance(String firstName, String email, String password, List<Baby> babies) {
        String url = getEndpointUrl("/service/app/member/v1/create");

        JsonObject body = new JsonObject();
        JsonArray babiesJson = new JsonArray();

        String defaultUnitOfMeasure = HBPreferences.INSTANCE.getPreferredUnit().toString();

        body.addProperty("password", password);
        body.addProperty("firstName", firstName);
        body.addProperty("email", email.toLowerCase(Locale.ROOT));
        body.addProperty("defaultUnitOfMeasure", defaultUnitOfMeasure);
        // Sends the zone ID string, such as "America/New_York", not an offset, so the server can
        // follow daylight-saving changes.
        body.addProperty("timezone", TimeZone.getDefault().getID());
        for (Baby v: babies) {
            // Each baby becomes a nested JSON object through the shared sGson; an empty list still
            // sends "babies": [].
            babiesJson.add(sGson.toJsonTree(v, Baby.class));
        }
        body.add("babies", babiesJson);

        return new SignUpRequest(url, body.toString());
    }

    private SignUpRequest(String url, String body) {
        super(sType, Method.POST, url, body);
    }

    @Override
    protected void responseProcessed(MemberResponse response) {
        // The successful path and the error path post the same event type; subscribers tell them
        // apart by what the event was built from.
        HBEventBus.getInstance().post(new SignUpEvent(response));
    }

    @Override
    public void deliverError(VolleyError error) {
        HBEventBus.getInstance().post(new SignUpEvent(error));
    }
}
