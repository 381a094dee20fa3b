/*
 * Gson target that maps the JSON array "sleeps" onto a list; getSleeps returns null when that key
 * is absent.
 */
package com.lornerel.api.sleep;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Sleep;

import java.util.List;

public class SleepsResponse implements HBApi.JsonFields {

    @SerializedName("sleeps")
    List<Sleep> mSleeps;

    public List<Sleep> getSleeps() {
        return mSleeps;
    }

}
