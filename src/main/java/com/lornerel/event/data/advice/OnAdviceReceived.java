/*
 * Bus event delivering advice from an API call. The response constructor copies the payload into a
 * field once, while the exception constructor leaves it null, so getAdvice returns null for events
 * built from an exception.
 */
package com.lornerel.event.data.advice;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Advice;
import com.lornerel.event.HBApiEvent;

/**
 * This pushes a {@link Advice} to the listener.
 *
 */
public class OnAdviceReceived extends HBApiEvent<Advice> {

    private static final String NAME = OnAdviceReceived.class.getName();

    private final Advice mAdvice;

    public OnAdviceReceived(HBApiResponse<Advice> response) {
        super(NAME, response);
        mAdvice = response.getPayload();
    }

    public OnAdviceReceived(Exception exception) {
        super(NAME, exception);
        mAdvice = null;
    }

    public Advice getAdvice() {
        return mAdvice;
    }
}
