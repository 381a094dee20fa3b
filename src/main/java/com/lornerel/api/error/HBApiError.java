/*
 * Volley error wrapping an API response. Its message joins the error code and the message, so 42
 * and Bad id give 42 - Bad id.
 */
package com.lornerel.api.error;

import com.android.volley.VolleyError;
import com.lornerel.api.HBApiResponse;

/**
 * API Error.
 */
public class HBApiError extends VolleyError {
  private HBApiResponse mResponse;
  
  public HBApiError(HBApiResponse response) {
    super(String.format("%s - %s", response.getErrorCode(), response.getMessage()));
    mResponse = response;
  }
  
  public HBApiResponse getResponse() { return mResponse; }
}
