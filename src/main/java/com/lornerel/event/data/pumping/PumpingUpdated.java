/*
 * Wraps one Pumping record in an event named after this class; getPumping returns the reference
 * passed in.
 */
package com.lornerel.event.data.pumping;

import com.lornerel.dao.Pumping;
import com.lornerel.event.HBEvent;

public class PumpingUpdated extends HBEvent {
    private static final String NAME = PumpingUpdated.class.getName();
    private final Pumping mPumping;

    public PumpingUpdated(Pumping pumping) {
        super(NAME);
        mPumping = pumping;
    }

    public Pumping getPumping() {
        return mPumping;
    }
}
