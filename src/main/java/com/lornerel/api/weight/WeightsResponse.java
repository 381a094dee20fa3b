/*
 * Gson-bound wrapper that reads the JSON "weights" array into a Weight list, leaving it null when
 * that key is absent.
 */
package com.lornerel.api.weight;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Weight;

import java.util.List;

public class WeightsResponse
    implements HBApi.JsonFields
{
  @SerializedName("weights")
  List<Weight> mWeights;

  public List<Weight> getWeights() { return mWeights; }
}
