package com.lornerel.api.refresh;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.Member;
import com.lornerel.dao.SharedBaby;
import com.lornerel.model.PushPreferences;

import java.util.List;

/**
 * Serializer/Deserializer used in {@link ExtendedMemberDataRequest} for parsing its response. The class
 * represents a refresh of member data composed of {@link Member} and {@link PushPreferences} and also a list of
 * {@link Invitation} and {@link SharedBaby}. Lists of invitations and shared babies are separated by their origin.
 */
public class MemberDataResponse implements HBApi.JsonFields {

    /**
     * Gson fills these fields by JSON key. An absent key leaves its field null, and
     * ExtendedMemberDataRequest iterates the lists without null checks.
     */
    @SerializedName("preferences")
    private PushPreferences mPushPreferences;

    /**
     * The JSON key is "grantedShares" while the field and getter say babies. Renaming either side
     * must keep the annotation value.
     */
    @SerializedName("grantedShares")
    private List<SharedBaby> mGrantedBabies;

    @SerializedName("receivedShares")
    private List<SharedBaby> mReceivedBabies;

    @SerializedName("extendedInvitations")
    private List<Invitation> mExtendedInvitations;

    @SerializedName("receivedInvitations")
    private List<Invitation> mReceivedInvitations;

    @SerializedName("member")
    private Member mMember;

    @SerializedName("products")
    private List<String> mProducts;

    /**
     * Getters hand out the parsed objects themselves, so a caller's changes are seen by every
     * later reader.
     */
    public PushPreferences getPushPreferences() {
        return mPushPreferences;
    }

    public List<SharedBaby> getGrantedBabies() {
        return mGrantedBabies;
    }

    public Member getMember() {
        return mMember;
    }

    public List<Invitation> getExtendedInvitations() {
        return mExtendedInvitations;
    }

    public List<SharedBaby> getReceivedBabies() {
        return mReceivedBabies;
    }

    public List<Invitation> getReceivedInvitations() {
        return mReceivedInvitations;
    }

    public List<String> getProducts() {
        return mProducts;
    }
}
