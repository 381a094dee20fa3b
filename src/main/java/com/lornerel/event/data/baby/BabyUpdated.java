package com.lornerel.event.data.baby;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that a baby has been updated.
 *
 */
public class BabyUpdated extends HBApiEvent {

    private static final String NAME = BabyUpdated.class.getName();

    public BabyUpdated(HBApiResponse response) {
        super(NAME, response);
    }

    /**
     * didSucceed is false here, while hasErrors depends on an HBApiError response.
     */
    public BabyUpdated(Exception exception) {
        super(NAME, exception);
    }
}
