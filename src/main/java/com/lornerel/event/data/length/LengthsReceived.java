/*
 * Event for a received batch of lengths, built either from the API response or from the exception
 * of a failed request.
 */
package com.lornerel.event.data.length;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

public class LengthsReceived extends HBApiEvent {
    private static final String NAME = LengthsReceived.class.getName();

    public LengthsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public LengthsReceived(Exception e) {
        super(NAME, e);
    }
}
