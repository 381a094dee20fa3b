/*
 * Opens a photo upload by posting a small JSON body that holds only the photo's baby id and its
 * date. The server's Photo reply takes the local row id, baby id and taker id of the photo passed
 * in. It is then stored with insertOrReplace, so the server's fields replace that local row. The
 * rest of the photo is not sent and only returns through whatever the server echoes back.
 */
package com.lornerel.api.photo;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.util.DateUtil;

import java.lang.reflect.Type;

public class UploadRequest extends AuthorizedRequest<HBApiResponse<Photo>> implements
    HBApi.Photo,
    HBApi.JsonFields
{
  private static final Type sType = new TypeToken<HBApiResponse<Photo>>() {}.getType();

  private Photo mNewPhoto;

  private UploadRequest(String method, String body, Response.Listener<HBApiResponse<Photo>> listener,
      Response.ErrorListener errorListener, Photo newPhoto)
  {
    super(sType, Method.POST, method, body, listener, errorListener);

    mNewPhoto = newPhoto;
  }

  public static final UploadRequest newInstance(Photo photo,
      Response.Listener<HBApiResponse<Photo>> listener, Response.ErrorListener errorListener)
  {
    String method = getEndpointUrl("/service/app/photo/v1/upload/request");

    // This gives a body shaped like {"babyId":…,"photoDate":"…"}, with no other photo fields.
    JsonObject body = new JsonObject();
    body.addProperty("babyId", photo.getBabyId());
    // The date is sent as the string DateUtil.dayFormat produces, not as a serialized date object.
    body.addProperty("photoDate", DateUtil.dayFormat(photo.getPhotoDate()));

    return new UploadRequest(method, body.toString(), listener, errorListener, photo);
  }

  @Override protected void processResponseInTx(HBApiResponse<Photo> response) {
    // keep the local ids on the photo returned by the server
    Photo newPhoto = response.getPayload();
    // Without the copied local id, insertOrReplace would not target the existing row, and the
    // reply would not replace it.
    newPhoto.setId(mNewPhoto.getId());
    newPhoto.setBabyId(mNewPhoto.getBabyId());
    newPhoto.setTakerId(mNewPhoto.getTakerId());
    HBDataBase.getInstance().getSession().getPhotoDao().insertOrReplace(newPhoto);
  }

  /**
   * Left empty, so no event follows the stored reply.
   */
  @Override protected void responseProcessed(HBApiResponse<Photo> photoHBApiResponse) {

  }

}
