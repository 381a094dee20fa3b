/*
 * Posts an edited diaper record as JSON to the update endpoint and stores the server's version of
 * it locally. newInstance serialises the caller's object, and the constructor keeps that object.
 * When the reply arrives, processResponseInTx copies the object's local keys onto the returned
 * record and saves it in place of the old row.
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

public class EditDiaperRequest extends AuthorizedRequest<HBApiResponse<Diaper>> implements HBApi.Diaper {
  private static final Type sType = new TypeToken<HBApiResponse<Diaper>>() {}.getType();
  
  private Diaper mEditedDiaper;
  
  public static final EditDiaperRequest newInstance(Diaper diaper, Response.Listener<HBApiResponse<Diaper>> listener,
                                                   Response.ErrorListener errorListener) {
    final String endpoint = getEndpointUrl("/service/app/diaper/v1/update");
    // The whole object is serialised, so every Gson-visible field is sent, not only the changed
    // ones.
    final String payload = sGson.toJson(diaper);
    return new EditDiaperRequest(endpoint, payload, listener, errorListener, diaper);
  }
  
  private EditDiaperRequest(String endpoint, String payload, Response.Listener<HBApiResponse<Diaper>> listener,
                           Response.ErrorListener errorListener, Diaper editedDiaper) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mEditedDiaper = editedDiaper;
  }

  @Override
  protected void processResponseInTx(HBApiResponse<Diaper> response) {
    final Diaper ed = response.getPayload();
    // Local keys are taken from the caller's object because the stored row must keep them. A null
    // payload throws here.
    ed.setId(mEditedDiaper.getId());
    ed.setBabyId(mEditedDiaper.getBabyId());
    ed.setMemberId(mEditedDiaper.getMemberId());
    HBDataBase.getInstance().getSession().getDiaperDao().insertOrReplace(ed);
  }

  @Override
  protected void responseProcessed(HBApiResponse<Diaper> response) {
    // no-op
  }
}
