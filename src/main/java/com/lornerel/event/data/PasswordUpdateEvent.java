package com.lornerel.event.data;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This is used when a user requests to update their password.
 *
 */
public class PasswordUpdateEvent extends HBApiEvent {

    private static final String NAME = PasswordUpdateEvent.class.getName();

    public PasswordUpdateEvent(HBApiResponse response) {
        super(NAME, response);
    }

    /**
     * On failure, getResponse is set only when the exception is an HBApiError.
     */
    public PasswordUpdateEvent(Exception exception) {
        super(NAME, exception);
    }
}
