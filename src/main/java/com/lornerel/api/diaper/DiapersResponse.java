/*
 * Gson target for a reply holding a diapers array; the list stays null if that key is absent.
 */
package com.lornerel.api.diaper;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Diaper;

import java.util.List;

public class DiapersResponse implements HBApi.JsonFields {
  @SerializedName("diapers")
  List<Diaper> mDiapers;
  
  public List<Diaper> getDiapers() { return mDiapers; }
}
