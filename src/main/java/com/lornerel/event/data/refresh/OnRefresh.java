/*
 * Full refresh result for one baby, typed to RefreshResponse. The baby id is kept on success and
 * on failure, so listeners can match either outcome to its baby.
 */
package com.lornerel.event.data.refresh;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.refresh.RefreshResponse;
import com.lornerel.event.HBApiEvent;

public class OnRefresh extends HBApiEvent<RefreshResponse> {
    private static final String NAME = OnRefresh.class.getName();
    private final long mBabyId;

    public OnRefresh(long babyId, HBApiResponse<RefreshResponse> response) {
        super(NAME, response);
        mBabyId = babyId;
    }

    public OnRefresh(long babyId, Exception e) {
        super(NAME, e);
        mBabyId = babyId;
    }

    public long getBabyId() {
        return mBabyId;
    }
}
