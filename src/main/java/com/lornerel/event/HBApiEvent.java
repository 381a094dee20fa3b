/*
 * Base for bus events that carry an API call's outcome, either a typed response or the exception
 * that ended the call; didSucceed looks only at the exception, hasErrors only at the response
 * status.
 */
package com.lornerel.event;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.error.HBApiError;

/**
 * This is the base class for an API call event.
 *
 */
public abstract class HBApiEvent<T> extends HBEvent {

    protected HBApiResponse<T> mResponse;
    protected Exception mException;

    protected HBApiEvent(String name, HBApiResponse<T> response) {
        super(name);
        mResponse = response;
    }

    protected HBApiEvent(String name, Exception exception) {
        super(name);
        mException = exception;

        // An HBApiError also carries the server response, so its status stays readable through
        // hasErrors.
        if (exception instanceof HBApiError) {
            mResponse = ((HBApiError)exception).getResponse();
        }
    }

    public HBApiResponse<T> getResponse() {
        return mResponse;
    }

    public Exception getException() {
        return mException;
    }

    public final boolean didSucceed() {
        return (mException == null);
    }

    public final boolean hasErrors() {
        return (mResponse != null && mResponse.getStatus() == HBApiResponse.Status.failure);
    }
}
