package com.lornerel.event.system.timer;

import com.lornerel.event.HBEvent;

/**
 * Event means that some timer is timed out.
 */
public class OnTimerTimeout extends HBEvent {

    private static final String NAME = OnTimerTimeout.class.getName();

    public OnTimerTimeout() {
        // Does not say which timer timed out, because the event carries no data.
        super(NAME);
    }

}
