package com.lornerel.api.sharedBaby;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.SharedBaby;

import java.util.List;

/**
 * Gson fills both lists from the "granted" and "received" keys. A list stays null when its key is
 * absent.
 */
public class SharedBabiesResponse implements HBApi.JsonFields {

    @SerializedName("granted")
    List<SharedBaby> mGranted;
    @SerializedName("received")
    List<SharedBaby> mReceived;

    public List<SharedBaby> getGranted() {
        return mGranted;
    }

    public List<SharedBaby> getReceived() {
        return mReceived;
    }

}
