/*
 * Holds the envelope that every API reply is parsed into: a status, a message, a numeric error
 * code, an optional sync value, and a payload of type T that Gson fills from the payload key.
 */
package com.lornerel.api;

import com.google.gson.annotations.SerializedName;

public class HBApiResponse<T> {

    // --------------------------------------------------------------------------------------------
    // Static fields

    private static final String STATUS_FIELD = "status";

    private static final String MESSAGE_FIELD = "message";

    private static final String ERROR_CODE_FIELD = "errorCode";

    private static final String PAYLOAD_FIELD = "payload";

    private static final String SYNC_FIELD = "sync";

    // --------------------------------------------------------------------------------------------
    // Member fields

    @SerializedName(STATUS_FIELD)
    private Status mStatus;

    @SerializedName(MESSAGE_FIELD)
    private String mMessage;

    @SerializedName(ERROR_CODE_FIELD)
    private int mErrorCode;

    @SerializedName(PAYLOAD_FIELD)
    private T mPayload;

    /**
     * Boxed, so an absent sync key reads as null rather than 0.
     */
    @SerializedName(SYNC_FIELD)
    private Long mSync;

    // --------------------------------------------------------------------------------------------
    // Getters

    public Status getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public T getPayload() {
        return mPayload;
    }

    public Long getSync() {
        return mSync;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    // --------------------------------------------------------------------------------------------
    // Enums

    public enum Status {
        /**
         * Gson matches these constant names to the JSON status strings.
         * AbstractHBAPIRequest.deliverResponse processes only success and delivers anything else
         * as an error.
         */
        success, failure
    }

}
