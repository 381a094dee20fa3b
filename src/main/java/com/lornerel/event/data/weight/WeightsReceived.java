/*
 * Event wrapping either the response of a weights API call or the exception it failed with. Its
 * name is this class's fully qualified name.
 */
package com.lornerel.event.data.weight;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

/**
 * Event means that weights will be synced.
 */
public class WeightsReceived extends HBApiEvent {

    private static final String NAME = WeightsReceived.class.getName();

    public WeightsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public WeightsReceived(Exception e) {
        super(NAME, e);
    }

}
