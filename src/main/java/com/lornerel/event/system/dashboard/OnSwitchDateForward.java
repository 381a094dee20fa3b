package com.lornerel.event.system.dashboard;

import com.lornerel.event.HBEvent;

/**
 * Used to notify to switch date forward.
 */
public class OnSwitchDateForward extends HBEvent {

    private static final String NAME = OnSwitchDateForward.class.getName();

    public OnSwitchDateForward() {
        // Carries no date or step size; the event name alone is the signal.
        super(NAME);
    }

}
