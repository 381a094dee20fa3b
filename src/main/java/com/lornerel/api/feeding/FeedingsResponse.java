/*
 * Gson target for a reply holding a feedings array; the list stays null when that key is missing.
 */
package com.lornerel.api.feeding;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Feeding;

import java.util.List;

public class FeedingsResponse implements HBApi.JsonFields {
  @SerializedName("feedings")
  List<Feeding> mFeedings;

  public List<Feeding> getFeedings() {
    return mFeedings;
  }
}
