/*
 * Deletes a pumping record on the server with a body-less POST that names the record by its rhbId
 * in the URL. The server returns the record, which takes the local row id and member id of the one
 * passed in. It is then saved with insertOrReplace. The local row is therefore overwritten with
 * whatever the server returned, not removed from the table.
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

public class DeletePumpingRequest extends AuthorizedRequest<HBApiResponse<Pumping>> implements
    HBApi.Pumping
{
  private static final Type sType = new TypeToken<HBApiResponse<Pumping>>() {}.getType();

  private Pumping mDeletedPumping;

  private DeletePumpingRequest(String method, String body,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener,
      Pumping deletedPumping)
  {
    // Method.POST is used here even though the call deletes a record.
    super(sType, Method.POST, method, body, listener, errorListener);
    mDeletedPumping = deletedPumping;
  }

  public static final DeletePumpingRequest newInstance(Pumping pumping,
      Response.Listener<HBApiResponse<Pumping>> listener, Response.ErrorListener errorListener)
  {
    // The rhbId fills the %s in the path and is the only thing sent about the record.
    String method = getEndpointUrl("/service/app/pumping/v1/delete/%s", pumping.getRhbId());

    return new DeletePumpingRequest(method, null, listener, errorListener, pumping);
  }

  @Override protected void processResponseInTx(HBApiResponse<Pumping> response) {
    Pumping deletedPumping = response.getPayload();
    deletedPumping.setId(mDeletedPumping.getId());
    deletedPumping.setMemberId(mDeletedPumping.getMemberId());
    // With the copied local id, this replaces the existing row instead of deleting it, so the row
    // stays in the table.
    HBDataBase.getInstance().getSession().getPumpingDao().insertOrReplace(deletedPumping);
  }

  /**
   * Left empty, so nothing else runs after the reply is stored.
   */
  @Override protected void responseProcessed(HBApiResponse<Pumping> pumpingHBApiResponse) {

  }
}
