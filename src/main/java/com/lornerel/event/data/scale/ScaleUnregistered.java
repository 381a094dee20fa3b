/*
 * Event for an unregistered scale. On success it copies the response payload as the Scale; on
 * failure it keeps the exception and leaves the scale null.
 */
package com.lornerel.event.data.scale;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Scale;
import com.lornerel.event.HBApiEvent;

public class ScaleUnregistered extends HBApiEvent {
    private static final String NAME = ScaleUnregistered.class.getName();
    private final Scale mScale;

    public ScaleUnregistered(HBApiResponse<Scale> response) {
        super(NAME, response);
        // The payload is read here, so a null response throws at construction.
        mScale = response.getPayload();
    }

    public ScaleUnregistered(Exception e) {
        super(NAME, e);
        mScale = null;
    }

    public Scale getScale() {
        return mScale;
    }
}
