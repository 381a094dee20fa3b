/*
 * Saves push preferences on the server. The preferences map is serialized with the shared Gson
 * instance, wrapped under a "preferences" key and posted. The server's reply is treated as the
 * current state: its push map is written to local preferences through HBPreferences.Editor and
 * committed. Local settings therefore follow what the server returned, not what was sent.
 */
package com.lornerel.api.preferences;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.HBPreferences;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.model.PushPreferences;

import java.lang.reflect.Type;

public class CreateOrUpdatePreferencesRequest extends AuthorizedRequest<HBApiResponse<PushPreferences>> implements
    HBApi.Preferences,
    HBApi.JsonFields
{
  private static final Type sType = new TypeToken<HBApiResponse<PushPreferences>>() {}.getType();

  private CreateOrUpdatePreferencesRequest(String method, String body,
      Response.Listener<HBApiResponse<PushPreferences>> listener, Response.ErrorListener errorListener)
  {
    super(sType, Method.POST, method, body, listener, errorListener);
  }

  public static final CreateOrUpdatePreferencesRequest newInstance(PushPreferences preferences,
      Response.Listener<HBApiResponse<PushPreferences>> listener, Response.ErrorListener errorListener)
  {
    // The body is built by hand around the serialized map; for example, a map {"x":true} becomes
    // {"preferences":{"x":true}}.
    StringBuilder body = new StringBuilder();
    String method = getEndpointUrl("/service/app/preferences/v1/createOrUpdate");
    
    body.append("{\"preferences\":");
    body.append(sGson.toJson(preferences.getPreferencesMap()));
    body.append("}");

    return new CreateOrUpdatePreferencesRequest(method, body.toString(), listener, errorListener);
  }

  @Override protected void processResponseInTx(HBApiResponse<PushPreferences> pushPreferencesHBApiResponse) {
    PushPreferences preferences = pushPreferencesHBApiResponse.getPayload();
    // Local settings change only after a reply is processed, and they take the reply's push map
    // rather than the request's.
    HBPreferences.Editor.edit().setNotificationsMap(preferences.getPushMap(), false).commit();
  }

  /**
   * Left empty, so nothing further happens after the local preferences are committed.
   */
  @Override protected void responseProcessed(HBApiResponse<PushPreferences> pushPreferencesHBApiResponse) {

  }
}
