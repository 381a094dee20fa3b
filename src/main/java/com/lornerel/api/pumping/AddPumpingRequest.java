/*
 * Creates a pumping record on the server by posting the whole Pumping serialized with Gson. The
 * server returns its copy of the record. That copy takes the local row id and member id of the
 * record that was sent, then is stored with insertOrReplace, so it replaces the local row instead
 * of adding a new one.
 */
package com.lornerel.api.pumping;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Pumping;

import java.lang.reflect.Type;

public class AddPumpingRequest extends AuthorizedRequest<HBApiResponse<Pumping>> implements
    HBApi.Pumping
{
  private static final Type sType = new TypeToken<HBApiResponse<Pumping>>() {}.getType();

  private Pumping mNewPumping;

  private AddPumpingRequest(String method, String body,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener,
      Pumping newPumping)
  {
    super(sType, Method.POST, method, body, listener, errorListener);
    mNewPumping = newPumping;
  }

  public static final AddPumpingRequest newInstance(Pumping pumping,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener)
  {
    String method = getEndpointUrl("/service/app/pumping/v1/create");
    // The whole record goes into the body, in whatever form Gson gives its fields.
    String body = sGson.toJson(pumping);

    return new AddPumpingRequest(method, body, listener, errorListener, pumping);
  }

  @Override protected void processResponseInTx(HBApiResponse<Pumping> response) {
    Pumping newPumping = response.getPayload();
    // The local id and member id are copied so insertOrReplace targets the row that already exists
    // on the device.
    newPumping.setId(mNewPumping.getId());
    newPumping.setMemberId(mNewPumping.getMemberId());
    HBDataBase.getInstance().getSession().getPumpingDao().insertOrReplace(newPumping);
  }

  /**
   * Left empty, so no event or further update follows the stored reply.
   */
  @Override protected void responseProcessed(HBApiResponse<Pumping> pumpingHBApiResponse) {

  }
}
