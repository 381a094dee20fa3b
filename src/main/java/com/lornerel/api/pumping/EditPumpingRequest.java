/*
 * Updates a pumping record on the server by posting the whole edited Pumping serialized with Gson.
 * The URL names no record, so the server must identify it from the body. The reply takes the local
 * row id and member id of the record sent and is stored with insertOrReplace, replacing the local
 * row with the server's version.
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

public class EditPumpingRequest extends AuthorizedRequest<HBApiResponse<Pumping>> implements
    HBApi.Pumping
{
  private static final Type sType = new TypeToken<HBApiResponse<Pumping>>() {}.getType();

  private Pumping mEditedPumping;

  private EditPumpingRequest(String method, String body,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener,
      Pumping editedPumping)
  {
    super(sType, Method.POST, method, body, listener, errorListener);
    mEditedPumping = editedPumping;
  }

  public static final EditPumpingRequest newInstance(Pumping pumping,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener)
  {
    String method = getEndpointUrl("/service/app/pumping/v1/update");
    // Unlike the delete call, the record travels in the body, not in the URL.
    String body = sGson.toJson(pumping);

    return new EditPumpingRequest(method, body, listener, errorListener, pumping);
  }

  @Override protected void processResponseInTx(HBApiResponse<Pumping> response) {
    Pumping editedPumping = response.getPayload();
    // The local id and member id are copied so the server's version lands on the same local row
    // instead of becoming a new one.
    editedPumping.setId(mEditedPumping.getId());
    editedPumping.setMemberId(mEditedPumping.getMemberId());
    HBDataBase.getInstance().getSession().getPumpingDao().insertOrReplace(editedPumping);
  }

  /**
   * Left empty, so no event follows the stored reply.
   */
  @Override protected void responseProcessed(HBApiResponse<Pumping> pumpingHBApiResponse) {

  }
}
