package com.lornerel.event.data.diaper;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that diapers have been received from the backend.
 *
 */
public class DiapersReceived extends HBApiEvent {

    private static final String NAME = DiapersReceived.class.getName();

    /**
     * Raw type; the payload is read as Object and must be cast by subscribers.
     */
    public DiapersReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public DiapersReceived(Exception exception) {
        super(NAME, exception);
    }
}
