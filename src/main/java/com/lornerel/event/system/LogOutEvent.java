package com.lornerel.event.system;

import com.lornerel.event.HBEvent;

/**
 * Event means that user was logged out.
 */
public class LogOutEvent extends HBEvent {

    private static final String NAME = LogOutEvent.class.getName();

    /**
     * Carries no data; the event name alone signals the logout.
     */
    public LogOutEvent() {
        super(NAME);
    }

}
