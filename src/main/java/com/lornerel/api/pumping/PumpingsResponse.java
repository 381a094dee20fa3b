/*
 * Binds the JSON key "pumpings" to a list of Pumping records; getPumpings returns that list, or
 * null when the key was absent.
 */
package com.lornerel.api.pumping;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Pumping;

import java.util.List;

public class PumpingsResponse implements
    HBApi.JsonFields
{
  @SerializedName("pumpings") List<Pumping> mPumpings;

  public List<Pumping> getPumpings() {
    return mPumpings;
  }
}
