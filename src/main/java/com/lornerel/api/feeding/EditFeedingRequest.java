/*
 * Posts an edited feeding record as JSON to the v3 update endpoint and stores the server's
 * returned version locally. newInstance serialises the caller's feeding, and the constructor keeps
 * it for later. On a reply, processResponseInTx copies that object's local keys onto the payload
 * and writes it to the feeding table.
 */
package com.lornerel.api.feeding;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.HBDataBase;

import java.lang.reflect.Type;

public class EditFeedingRequest extends AuthorizedRequest<HBApiResponse<Feeding>>
    implements HBApi.Feeding {
  private static final Type sType = new TypeToken<HBApiResponse<Feeding>>() {
  }.getType();

  private Feeding mEditedFeeding;

  public static final EditFeedingRequest newInstance(Feeding feeding,
                                                     Response.Listener<HBApiResponse<Feeding>> listener,
                                                     Response.ErrorListener errorListener) {
    final String endpoint = getEndpointUrl("/service/app/feeding/v3/update");
    // The full object is serialised, so each field Gson sees goes to the server.
    final String payload = sGson.toJson(feeding);
    return new EditFeedingRequest(endpoint, payload, listener, errorListener, feeding);
  }

  private EditFeedingRequest(String endpoint, String payload,
                             Response.Listener<HBApiResponse<Feeding>> listener,
                             Response.ErrorListener errorListener,
                             Feeding editedFeeding) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mEditedFeeding = editedFeeding;
  }

  @Override
  protected void processResponseInTx(HBApiResponse<Feeding> response) {
    final Feeding ef = response.getPayload();
    // The id, baby id and member id come from the caller's object, so the saved record keeps the
    // caller's local keys. A null payload throws here.
    ef.setId(mEditedFeeding.getId());
    ef.setBabyId(mEditedFeeding.getBabyId());
    ef.setMemberId(mEditedFeeding.getMemberId());
    HBDataBase.getInstance().getSession().getFeedingDao().insertOrReplace(ef);
  }

  /**
   * Empty, so after a successful reply nothing runs beyond the insertOrReplace above.
   */
  @Override
  protected void responseProcessed(HBApiResponse<Feeding> response) {
    // no-op
  }
}
