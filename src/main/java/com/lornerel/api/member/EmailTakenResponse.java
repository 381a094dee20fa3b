/*
 * Gson holder for the email check: a flag under emailTaken and the invitations under
 * waitingInvitations.
 */
package com.lornerel.api.member;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Invitation;

import java.util.List;

public class EmailTakenResponse implements HBApi.JsonFields {

    @SerializedName("emailTaken")
    private Boolean mIsEmailTaken;

    @SerializedName("waitingInvitations")
    private List<Invitation> mWaitingInvitations;

    /**
     * Boxed Boolean: it is null when the key is missing, so unboxing it straight into a boolean
     * would throw NullPointerException.
     */
    public Boolean isEmailTaken() {
        return mIsEmailTaken;
    }

    public List<Invitation> getWaitingInvitations() {
        return mWaitingInvitations;
    }
}
