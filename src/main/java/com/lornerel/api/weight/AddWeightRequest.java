/*
 * Creates a weight entry on the server with an authorized POST whose body is the Gson JSON of the
 * submitted Weight. On success, processResponseInTx takes the returned payload, copies the local
 * id, baby id and member id from the submitted object onto it, and saves it with insertOrReplace.
 * The local row with that id is therefore replaced by the server's version. responseProcessed does
 * nothing, so results reach callers only through the listeners.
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

public class AddWeightRequest
    extends AuthorizedRequest<HBApiResponse<Weight>>
    implements HBApi.Weight
{
  /**
   * Captures the generic response type for Gson; shared by all instances.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Weight>>() {}.getType();

  /**
   * Kept so its local keys can be copied onto the server's reply.
   */
  private Weight mNewWeight;

  public static final AddWeightRequest newInstance(
      Weight newWeight,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener
  )
  {
    String url = getEndpointUrl("/service/app/weight/v2/create");
    // The whole Weight is serialized by Gson's field mapping, so any local fields Gson maps go
    // into the request body too.
    String body = sGson.toJson(newWeight);

    return new AddWeightRequest(
        url,
        body,
        listener,
        errorListener,
        newWeight
    );
  }

  private AddWeightRequest(
      String url,
      String body,
      Response.Listener<HBApiResponse<Weight>> listener,
      Response.ErrorListener errorListener,
      Weight newWeight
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

    mNewWeight = newWeight;
  }

  @Override protected void processResponseInTx(HBApiResponse<Weight> response)
  {
    Weight weight = response.getPayload();
    // Reusing the submitted local id makes insertOrReplace overwrite that row rather than add a
    // second one.
    weight.setId(mNewWeight.getId());
    weight.setBabyId(mNewWeight.getBabyId());
    weight.setMemberId(mNewWeight.getMemberId());
    HBDataBase.getInstance().getSession().getWeightDao().insertOrReplace(weight);
  }

  @Override protected void responseProcessed(HBApiResponse<Weight> response)
  {

  }
}
