/*
 * Event for a deleted shared baby, built from the API response or from the exception of a failed
 * request. It adds no fields beyond those of its superclass.
 */
package com.lornerel.event.data.sharedBaby;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.SharedBaby;
import com.lornerel.event.HBApiEvent;

public class SharedBabyDeleted extends HBApiEvent<HBApiResponse<SharedBaby>> {
    private static final String NAME = SharedBabyDeleted.class.getName();

    public SharedBabyDeleted(HBApiResponse response) {
        super(NAME, response);
    }

    public SharedBabyDeleted(Exception e) {
        super(NAME, e);
    }
}
