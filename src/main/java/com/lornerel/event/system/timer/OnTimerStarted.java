package com.lornerel.event.system.timer;

import com.lornerel.event.HBEvent;

/**
 * Event means that some timer was started.
 */
public class OnTimerStarted extends HBEvent {

    private static final String NAME = OnTimerStarted.class.getName();

    public OnTimerStarted() {
        // Does not say which timer started, because the event carries no data.
        super(NAME);
    }

}
