/*
 * Wraps one Sleep in an event named after this class; getSleep returns the reference given to the
 * constructor.
 */
package com.lornerel.event.data.sleep;

import com.lornerel.dao.Sleep;
import com.lornerel.event.HBEvent;

public class SleepUpdated extends HBEvent {
    private static final String NAME = SleepUpdated.class.getName();
    private final Sleep mSleep;

    public SleepUpdated(Sleep sleep) {
        super(NAME);
        mSleep = sleep;
    }

    public Sleep getSleep() {
        return mSleep;
    }
}
