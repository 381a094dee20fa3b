/*
 * Gson holder for a reply listing invitations in two groups, mapped from the JSON keys extended
 * and received. A key missing from the JSON leaves its list null.
 */
package com.lornerel.api.invitation;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Invitation;

import java.util.List;

public class InvitationsResponse implements HBApi.JsonFields {
    @SerializedName("extended")
    List<Invitation> mExtended;

    @SerializedName("received")
    List<Invitation> mReceived;

    public List<Invitation> getExtended() {
        return mExtended;
    }

    public List<Invitation> getReceived() {
        return mReceived;
    }
}
