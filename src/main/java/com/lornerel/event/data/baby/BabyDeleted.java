package com.lornerel.event.data.baby;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that a baby has been deleted.
 *
 */
public class BabyDeleted extends HBApiEvent {

    private static final String NAME = BabyDeleted.class.getName();

    /**
     * Raw type, so any response payload type is accepted and returned as Object.
     */
    public BabyDeleted(HBApiResponse response) {
        super(NAME, response);
    }

    public BabyDeleted(Exception exception) {
        super(NAME, exception);
    }
}
