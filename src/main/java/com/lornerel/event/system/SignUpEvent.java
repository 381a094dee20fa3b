/*
 * Event for a sign-up attempt, wrapping either the API response or the exception that stopped it.
 * Its name is this class's qualified name.
 */
package com.lornerel.event.system;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * Event means that user was signed up.
 */
public class SignUpEvent extends HBApiEvent {

    private static final String NAME = SignUpEvent.class.getName();

    public SignUpEvent(HBApiResponse response) {
        super(NAME, response);
    }

    public SignUpEvent(Exception e) {
        super(NAME, e);
    }

}
