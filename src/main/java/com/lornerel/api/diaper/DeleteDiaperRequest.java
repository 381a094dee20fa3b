/*
 * Asks the server to delete a diaper record named by its server id, with no request body. It then
 * writes the record the server returns into the local diaper table. The caller's object supplies
 * both the id in the URL and the local keys copied onto the returned record.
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

public class DeleteDiaperRequest extends AuthorizedRequest<HBApiResponse<Diaper>> implements HBApi.Diaper {
  private static final Type sType = new TypeToken<HBApiResponse<Diaper>>() {}.getType();
  
  private Diaper mDeletedDiaper;
  
  public static final DeleteDiaperRequest newInstance(Diaper diaper, Response.Listener<HBApiResponse<Diaper>> listener,
                                                      Response.ErrorListener errorListener) {
    // getRhbId() fills the %s in the path, so it must already be set when the request is built.
    final String endpoint = getEndpointUrl("/service/app/diaper/v1/delete/%s", diaper.getRhbId());
    return new DeleteDiaperRequest(endpoint, null, listener, errorListener, diaper);
  }
  
  private DeleteDiaperRequest(String endpoint, String payload, Response.Listener<HBApiResponse<Diaper>> listener,
                              Response.ErrorListener errorListener, Diaper deletedDiaper) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mDeletedDiaper = deletedDiaper;
  }

  @Override
  protected void processResponseInTx(HBApiResponse<Diaper> response) {
    final Diaper d = response.getPayload();
    // Before insertOrReplace stores the returned payload, it receives the caller's local id, baby
    // id and member id.
    d.setId(mDeletedDiaper.getId());
    d.setBabyId(mDeletedDiaper.getBabyId());
    d.setMemberId(mDeletedDiaper.getMemberId());
    HBDataBase.getInstance().getSession().getDiaperDao().insertOrReplace(d);
  }

  @Override
  protected void responseProcessed(HBApiResponse<Diaper> response) {
    // no-op
  }
}
