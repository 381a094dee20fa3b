/*
 * Updates a weight on the server with an authorized POST whose body is the Gson JSON of the edited
 * Weight. On success, processResponseInTx takes the returned payload and copies onto it the local
 * id, baby id and member id from the edited object. It then saves the payload with
 * insertOrReplace, so the existing local row is overwritten with the server's copy.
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

public class EditWeightRequest
    extends AuthorizedRequest<HBApiResponse<Weight>>
    implements HBApi.Weight
{
  /**
   * Preserves the generic response type for Gson; one shared instance.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Weight>>() {}.getType();

  /**
   * Supplies the local keys that are applied to the server's reply.
   */
  private Weight mEditedWeight;

  public static final EditWeightRequest newInstance(
      Weight editedWeight,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener
  )
  {
    // Unlike delete, the weight being updated is identified only by the JSON body, not the path.
    String url = getEndpointUrl("/service/app/weight/v2/update");
    String body = sGson.toJson(editedWeight);
    return new EditWeightRequest(
        url,
        body,
        listener,
        errorListener,
        editedWeight
    );
  }

  private EditWeightRequest(
      String url,
      String body,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener,
      Weight editedWeight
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

    mEditedWeight = editedWeight;
  }

  @Override protected void processResponseInTx(HBApiResponse<Weight> response)
  {
    Weight weight = response.getPayload();
    // Copying the local id back makes insertOrReplace replace the edited row instead of inserting
    // a new one.
    weight.setId(mEditedWeight.getId());
    weight.setBabyId(mEditedWeight.getBabyId());
    weight.setMemberId(mEditedWeight.getMemberId());
    HBDataBase.getInstance().getSession().getWeightDao().insertOrReplace(weight);
  }

  @Override protected void responseProcessed(HBApiResponse<Weight> response)
  {

  }
}
