package com.lornerel.event.system.dashboard;

import com.lornerel.event.HBEvent;

/**
 * Used to notify to switch date.
 */
public class OnSwitchDate extends HBEvent {

    private static final String NAME = OnSwitchDate.class.getName();

    /**
     * Carries no target date; the event name alone is the signal.
     */
    public OnSwitchDate() {
        super(NAME);
    }

}
