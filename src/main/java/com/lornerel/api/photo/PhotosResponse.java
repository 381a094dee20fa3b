/*
 * Binds the JSON key "photos" to a list of Photo objects; getPhotos returns that stored list, or
 * null when the key was absent.
 */
package com.lornerel.api.photo;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Photo;

import java.util.List;

public class PhotosResponse implements
    HBApi.JsonFields
{
  @SerializedName("photos") List<Photo> mPhotos;

  public List<Photo> getPhotos() {
    return mPhotos;
  }
}
