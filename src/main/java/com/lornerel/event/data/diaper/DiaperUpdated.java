package com.lornerel.event.data.diaper;

import com.lornerel.dao.Diaper;
import com.lornerel.event.HBEvent;

/**
 * This signals the caller that a diaper has been updated.
 *
 */
public class DiaperUpdated extends HBEvent {

    private static final String NAME = DiaperUpdated.class.getName();

    private final Diaper mDiaper;

    /**
     * Not an API event: carries only the diaper, with no response or exception.
     */
    public DiaperUpdated(Diaper diaper) {
        super(NAME);
        mDiaper = diaper;
    }

    public Diaper getDiaper() {
        return mDiaper;
    }
}
