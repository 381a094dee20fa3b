/*
 * Event carrying two shared-baby lists, typed to MemberDataResponse: babies granted and babies
 * received. On failure only the exception is kept and both lists are null.
 */
package com.lornerel.event.data.sharedBaby;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.refresh.MemberDataResponse;
import com.lornerel.dao.SharedBaby;
import com.lornerel.event.HBApiEvent;

import java.util.List;

public class SharedBabiesReceived extends HBApiEvent<MemberDataResponse> {
    private static final String NAME = SharedBabiesReceived.class.getName();
    private final List<SharedBaby> mGranted;
    private final List<SharedBaby> mReceived;

    /**
     * The caller supplies both lists next to the response; neither list is read from the response
     * payload here.
     */
    public SharedBabiesReceived(HBApiResponse<MemberDataResponse> response,
                                List<SharedBaby> granted, List<SharedBaby> received) {
        super(NAME, response);
        mGranted = granted;
        mReceived = received;
    }

    public SharedBabiesReceived(Exception e) {
        super(NAME, e);
        // Neither list exists on failure, so both getters return null.
        mGranted = null;
        mReceived = null;
    }

    public List<SharedBaby> getGranted() {
        return mGranted;
    }

    public List<SharedBaby> getReceived() {
        return mReceived;
    }
}
