/*
 * Event for received sleep records, built from the API response on success or from the exception
 * on failure.
 */
package com.lornerel.event.data.sleep;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

public class SleepsReceived extends HBApiEvent {
    private static final String NAME = SleepsReceived.class.getName();

    public SleepsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public SleepsReceived(Exception e) {
        super(NAME, e);
    }
}
