/*
 * Gson holder for a reply carrying a list of length measurements under the JSON key lengths. The
 * list is null when that key is absent.
 */
package com.lornerel.api.length;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Length;

import java.util.List;

public class LengthsResponse implements HBApi.JsonFields {
    
    @SerializedName("lengths")
    List<Length> mLengths;

    public List<Length> getLengths() {
        return mLengths;
    }
}
