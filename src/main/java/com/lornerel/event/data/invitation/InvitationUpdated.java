/*
 * Bus event announcing an updated invitation, built from either the API response or the failing
 * call's exception.
 */
package com.lornerel.event.data.invitation;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Invitation;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that an invitation has been updated.
 *
 */
public class InvitationUpdated extends HBApiEvent<Invitation> {

    private static final String NAME = InvitationUpdated.class.getName();

    public InvitationUpdated(HBApiResponse response) {
        super(NAME, response);
    }

    public InvitationUpdated(Exception exception) {
        super(NAME, exception);
    }

    /**
     * Unwraps the payload from getResponse each time; this event holds no copy of its own.
     */
    public Invitation getInvitation() {
        return getResponse().getPayload();
    }
}
