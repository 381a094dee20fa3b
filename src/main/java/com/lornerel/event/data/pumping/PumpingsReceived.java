/*
 * Event for received pumping records, built from the API response on success or from the exception
 * on failure.
 */
package com.lornerel.event.data.pumping;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

public class PumpingsReceived extends HBApiEvent {
    private static final String NAME = PumpingsReceived.class.getName();

    public PumpingsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public PumpingsReceived(Exception e) {
        super(NAME, e);
    }
}
