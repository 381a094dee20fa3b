package com.lornerel.event.data.feeding;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that feedings have been received from the backend.
 *
 */
public class FeedingsReceived extends HBApiEvent {

    private static final String NAME = FeedingsReceived.class.getName();

    public FeedingsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    /**
     * Failure event; getResponse is non-null only if the exception is an HBApiError.
     */
    public FeedingsReceived(Exception exception) {
        super(NAME, exception);
    }
}
