/*
 * Paged refresh result for one baby, typed to PagedRefreshResponse. Both constructors record the
 * baby id, so a listener can tell which baby even a failed refresh was for.
 */
package com.lornerel.event.data.refresh;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.pagedRefresh.PagedRefreshResponse;
import com.lornerel.event.HBApiEvent;

public class OnPagedRefresh extends HBApiEvent<PagedRefreshResponse> {
    private static final String NAME = OnPagedRefresh.class.getName();
    /**
     * A primitive long, so it is set on both paths and is never null.
     */
    private final long mBabyId;

    public OnPagedRefresh(long babyId, HBApiResponse<PagedRefreshResponse> response) {
        super(NAME, response);
        mBabyId = babyId;
    }

    public OnPagedRefresh(long babyId, Exception e) {
        super(NAME, e);
        mBabyId = babyId;
    }

    public long getBabyId() {
        return mBabyId;
    }
}
