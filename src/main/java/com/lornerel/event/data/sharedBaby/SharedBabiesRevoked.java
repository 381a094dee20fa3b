/*
 * Event listing the babies whose sharing was revoked. It is named after this class and has no API
 * response or exception attached.
 */
package com.lornerel.event.data.sharedBaby;

import com.lornerel.dao.Baby;
import com.lornerel.event.HBEvent;

import java.util.List;

public class SharedBabiesRevoked extends HBEvent {
    private static final String NAME = SharedBabiesRevoked.class.getName();
    private final List<Baby> mRevokedBabies;

    public SharedBabiesRevoked(List<Baby> revoked) {
        super(NAME);
        mRevokedBabies = revoked;
    }

    public List<Baby> getRevokedBabies() {
        return mRevokedBabies;
    }
}
