/*
 * Bus event announcing a created invitation, built from either the API response or the exception
 * of the call.
 */
package com.lornerel.event.data.invitation;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Invitation;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that an invitation has been created.
 *
 */
public class InvitationCreated extends HBApiEvent<Invitation> {

    private static final String NAME = InvitationCreated.class.getName();

    public InvitationCreated(HBApiResponse response) {
        super(NAME, response);
    }

    public InvitationCreated(Exception exception) {
        super(NAME, exception);
    }

    /**
     * Reads the payload from the stored response on each call rather than caching it in a field.
     */
    public Invitation getInvitation() {
        return getResponse().getPayload();
    }
}
