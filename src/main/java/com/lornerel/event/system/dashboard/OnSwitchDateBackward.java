package com.lornerel.event.system.dashboard;

import com.lornerel.event.HBEvent;

/**
 * Used to notify to switch date backward.
 */
public class OnSwitchDateBackward extends HBEvent {

    private static final String NAME = OnSwitchDateBackward.class.getName();

    public OnSwitchDateBackward() {
        // Carries no date or step size; the event name alone is the signal.
        super(NAME);
    }

}
