/*
 * Confirms a photo upload by sending an authorized POST with no body, naming the photo by its
 * rhbId in the URL. The server's Photo reply takes the local row id, baby id and taker id of the
 * photo passed in. It is then written with insertOrReplace, so it overwrites the existing local
 * row instead of adding a second one.
 */
package com.lornerel.api.photo;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lornerel.api.AuthorizedRequest;
import com.lornerel.api.HBApi;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;

import java.lang.reflect.Type;

public class UploadConfirmRequest extends AuthorizedRequest<HBApiResponse<Photo>> implements
    HBApi.Photo,
    HBApi.JsonFields
{
  /**
   * TypeToken keeps the generic argument, so the reply can be parsed as HBApiResponse<Photo>
   * instead of a raw type.
   */
  private static final Type sType = new TypeToken<HBApiResponse<Photo>>() {}.getType();

  /**
   * The photo that was sent; its local ids are copied onto the server's copy once the reply
   * arrives.
   */
  private Photo mNewPhoto;

  private UploadConfirmRequest(String method, Response.Listener<HBApiResponse<Photo>> listener,
      Response.ErrorListener errorListener, Photo photo)
  {
    // The body is null because the URL path carries all the data the call needs.
    super(sType, Method.POST, method, null, listener, errorListener);

    mNewPhoto = photo;
  }

  public static final UploadConfirmRequest newInstance(Photo photo,
      Response.Listener<HBApiResponse<Photo>> listener, Response.ErrorListener errorListener)
  {
    // The photo's rhbId fills the %s in the path, so the photo must already have one.
    String method = getEndpointUrl("/service/app/photo/v1/upload/confirm/%s", photo.getRhbId());
    return new UploadConfirmRequest(method, listener, errorListener, photo);
  }

  @Override protected void processResponseInTx(HBApiResponse<Photo> response) {
    // keep the local ids on the photo returned by the server
    Photo newPhoto = response.getPayload();
    newPhoto.setId(mNewPhoto.getId());
    newPhoto.setBabyId(mNewPhoto.getBabyId());
    newPhoto.setTakerId(mNewPhoto.getTakerId());
    HBDataBase.getInstance().getSession().getPhotoDao().insertOrReplace(newPhoto);
  }

  /**
   * Left empty, so nothing is posted or updated after the reply has been stored.
   */
  @Override protected void responseProcessed(HBApiResponse<Photo> photoHBApiResponse) {

  }

}
