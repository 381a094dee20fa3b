/*
 * Sends a new diaper record to the server as a JSON POST and saves the server's reply in the local
 * database. newInstance builds the URL and the body, and the private constructor keeps the
 * caller's object. processResponseInTx then copies that object's local keys onto the returned
 * record before writing it.
 */
package com.lornerel.api.diaper;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.HBDataBase;

import java.lang.reflect.Type;

public class AddDiaperRequest extends AuthorizedRequest<HBApiResponse<Diaper>> implements HBApi.Diaper {
  /**
   * The anonymous TypeToken subclass keeps the full generic type despite erasure, so Gson can
   * parse the reply as HBApiResponse<Diaper>.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Diaper>>() {}.getType();
  
  private Diaper mNewDiaper;
  
  public static final AddDiaperRequest newInstance(Diaper diaper, Response.Listener<HBApiResponse<Diaper>> listener,
                                                   Response.ErrorListener errorListener) {
    final String endpoint = getEndpointUrl("/service/app/diaper/v1/create");
    final String payload = sGson.toJson(diaper);
    return new AddDiaperRequest(endpoint, payload, listener, errorListener, diaper);
  }
  
  private AddDiaperRequest(String endpoint, String payload, Response.Listener<HBApiResponse<Diaper>> listener,
                           Response.ErrorListener errorListener, Diaper newDiaper) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mNewDiaper = newDiaper;
  }
  
  @Override
  protected void processResponseInTx(HBApiResponse<Diaper> response) {
    final Diaper d = response.getPayload();
    // Local id, baby id and member id come from the caller's object, not the reply. The payload
    // must be non-null, or setId throws.
    d.setId(mNewDiaper.getId());
    d.setBabyId(mNewDiaper.getBabyId());
    d.setMemberId(mNewDiaper.getMemberId());
    HBDataBase.getInstance().getSession().getDiaperDao().insertOrReplace(d);
  }

  @Override
  protected void responseProcessed(HBApiResponse<Diaper> response) {
    // no-op
  }
}
