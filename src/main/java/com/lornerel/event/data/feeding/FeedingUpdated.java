package com.lornerel.event.data.feeding;

import com.lornerel.dao.Feeding;
import com.lornerel.event.HBEvent;

/**
 * This signals the caller that a feeding has been updated.
 *
 */
public class FeedingUpdated extends HBEvent {

    private static final String NAME = FeedingUpdated.class.getName();

    private final Feeding mFeeding;

    /**
     * Local event with no response or exception, so there is no success state to check.
     */
    public FeedingUpdated(Feeding feeding) {
        super(NAME);
        mFeeding = feeding;
    }

    public Feeding getFeeding() {
        return mFeeding;
    }
}
