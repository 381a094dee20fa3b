/*
 * Creates a feeding record on the server through a JSON POST to the v3 create endpoint and stores
 * the result locally. newInstance builds the URL and body, and the constructor holds on to the
 * caller's feeding. processResponseInTx then merges that object's local keys into the server
 * payload before writing the feeding table.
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

public class AddFeedingRequest extends AuthorizedRequest<HBApiResponse<Feeding>>
    implements HBApi.Feeding {
  /**
   * A TypeToken subclass captures the generic type HBApiResponse<Feeding> for Gson, which plain
   * class literals cannot express.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Feeding>>() {
  }.getType();

  private Feeding mNewFeeding;

  public static final AddFeedingRequest newInstance(Feeding feeding,
                                                    Response.Listener<HBApiResponse<Feeding>> listener,
                                                    Response.ErrorListener errorListener) {
    final String endpoint = getEndpointUrl("/service/app/feeding/v3/create");
    final String payload = sGson.toJson(feeding);
    return new AddFeedingRequest(endpoint, payload, listener, errorListener, feeding);
  }

  private AddFeedingRequest(String endpoint, String payload,
                            Response.Listener<HBApiResponse<Feeding>> listener,
                            Response.ErrorListener errorListener,
                            Feeding newFeeding) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mNewFeeding = newFeeding;
  }

  @Override
  protected void processResponseInTx(HBApiResponse<Feeding> response) {
    final Feeding f = response.getPayload();
    // The id, baby id and member id are overwritten from the caller's object. getPayload() must
    // not return null.
    f.setId(mNewFeeding.getId());
    f.setBabyId(mNewFeeding.getBabyId());
    f.setMemberId(mNewFeeding.getMemberId());
    HBDataBase.getInstance().getSession().getFeedingDao().insertOrReplace(f);
  }

  /**
   * Left empty, so on success the only side effect is the feeding-table write above.
   */
  @Override
  protected void responseProcessed(HBApiResponse<Feeding> response) {
    // no-op
  }
}
