/*
 * Sends a delete for one feeding, addressed by its server id in the v3 path with no body. It then
 * stores the feeding record returned by the server in the local database. The same caller object
 * provides the path id and, later, the local keys merged into the reply.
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

public class DeleteFeedingRequest extends AuthorizedRequest<HBApiResponse<Feeding>>
    implements HBApi.Feeding {
  private static final Type sType = new TypeToken<HBApiResponse<Feeding>>() {
  }.getType();

  private Feeding mDeletedFeeding;

  public static final DeleteFeedingRequest newInstance(Feeding feeding,
                                                       Response.Listener<HBApiResponse<Feeding>> listener,
                                                       Response.ErrorListener errorListener) {
    // The value of getRhbId() fills the %s in the path. The null payload means the POST carries no
    // body content from this class.
    final String endpoint = getEndpointUrl("/service/app/feeding/v3/delete/%s", feeding.getRhbId());
    return new DeleteFeedingRequest(endpoint, null, listener, errorListener, feeding);
  }

  private DeleteFeedingRequest(String endpoint, String payload,
                               Response.Listener<HBApiResponse<Feeding>> listener,
                               Response.ErrorListener errorListener,
                               Feeding deletedFeeding) {
    super(sType, Method.POST, endpoint, payload, listener, errorListener);
    mDeletedFeeding = deletedFeeding;
  }

  @Override
  protected void processResponseInTx(HBApiResponse<Feeding> response) {
    final Feeding f = response.getPayload();
    // The reply's record takes the local id, baby id and member id before insertOrReplace. A null
    // payload throws on setId.
    f.setId(mDeletedFeeding.getId());
    f.setBabyId(mDeletedFeeding.getBabyId());
    f.setMemberId(mDeletedFeeding.getMemberId());
    HBDataBase.getInstance().getSession().getFeedingDao().insertOrReplace(f);
  }

  /**
   * Empty, so the database write above is all this request does after a successful reply.
   */
  @Override
  protected void responseProcessed(HBApiResponse<Feeding> response) {
    // no-op
  }
}
