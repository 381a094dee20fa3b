/*
 * Event for the list of scales. On success it keeps the response payload as the list; on failure
 * it keeps the exception and the list is null.
 */
package com.lornerel.event.data.scale;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Scale;
import com.lornerel.event.HBApiEvent;

import java.util.List;

public class ScalesReceived extends HBApiEvent {
    private static final String NAME = ScalesReceived.class.getName();
    private final List<Scale> mScales;

    public ScalesReceived(HBApiResponse<List<Scale>> response) {
        super(NAME, response);
        // The payload is read at construction, so a null response throws here.
        mScales = response.getPayload();
    }

    public ScalesReceived(Exception e) {
        super(NAME, e);
        mScales = null;
    }

    public List<Scale> getScales() {
        return mScales;
    }
}
