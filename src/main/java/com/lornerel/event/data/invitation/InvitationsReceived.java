/*
 * Bus event handing listeners the invitations fetched from the backend, split into two lists,
 * extended and received, which the caller supplies alongside the raw response. The exception
 * constructor sets both lists to null.
 */
package com.lornerel.event.data.invitation;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Invitation;
import com.lornerel.event.HBApiEvent;

import java.util.List;

/**
 * This signals the caller that invitations have been received from the backend.
 *
 */
public class InvitationsReceived extends HBApiEvent {

    private static final String NAME = InvitationsReceived.class.getName();

    private final List<Invitation> mExtended;
    private final List<Invitation> mReceived;

    /**
     * Both lists are stored as passed, not derived from the response payload.
     */
    public InvitationsReceived(HBApiResponse response, List<Invitation> extended,
                               List<Invitation> received) {
        super(NAME, response);
        mExtended = extended;
        mReceived = received;
    }

    public InvitationsReceived(Exception exception) {
        super(NAME, exception);
        mExtended = null;
        mReceived = null;
    }

    public List<Invitation> getExtended() {
        return mExtended;
    }

    public List<Invitation> getReceived() {
        return mReceived;
    }
}
