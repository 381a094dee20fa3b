package com.lornerel.event.data;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This is used when a user requests to reset their password.
 *
 */
public class PasswordResetEvent extends HBApiEvent {

    private static final String NAME = PasswordResetEvent.class.getName();

    /**
     * Raw type, so getResponse().getPayload() yields Object and callers must cast it.
     */
    public PasswordResetEvent(HBApiResponse response) {
        super(NAME, response);
    }

    public PasswordResetEvent(Exception exception) {
        super(NAME, exception);
    }
}
