/*
 * Sends an authorized POST with no body to the delete endpoint for one weight, addressed by its
 * server-side id. On success, processResponseInTx takes the returned payload and copies the local
 * id, baby id and member id from the weight that was passed in. It then saves the payload with
 * insertOrReplace, so the local row with that id takes on whatever the server returned.
 * responseProcessed does nothing.
 */
package com.lornerel.api.weight;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Weight;

import java.lang.reflect.Type;

public class DeleteWeightRequest
    extends AuthorizedRequest<HBApiResponse<Weight>>
    implements HBApi.Weight
{
  /**
   * Gson type token for the generic response, shared across instances.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Weight>>() {}.getType();

  /**
   * Source of the local keys applied to the returned payload.
   */
  private Weight mDeletedWeight;

  public static final DeleteWeightRequest newInstance(
      Weight deletedWeight,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener
  )
  {
    // The server id from getRhbId, not the local id, fills the %s in the path.
    String url = getEndpointUrl("/service/app/weight/v2/delete/%s", deletedWeight.getRhbId());
    return new DeleteWeightRequest(
        url,
        null,
        listener,
        errorListener,
        deletedWeight
    );
  }

  private DeleteWeightRequest(
      String url,
      String body,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener,
      Weight deletedWeight
  )
  {
    super(
        sType,
        Method.POST,
        url,
        body,
        listener,
        errorListener
    );

    mDeletedWeight = deletedWeight;
  }

  @Override protected void processResponseInTx(HBApiResponse<Weight> response)
  {
    Weight weight = response.getPayload();
    // With the local id copied over, insertOrReplace writes the returned record onto the existing
    // local row.
    weight.setId(mDeletedWeight.getId());
    weight.setBabyId(mDeletedWeight.getBabyId());
    weight.setMemberId(mDeletedWeight.getMemberId());
    HBDataBase.getInstance().getSession().getWeightDao().insertOrReplace(weight);
  }

  @Override protected void responseProcessed(HBApiResponse<Weight> response)
  {

  }
}
