/*
 * Bus event announcing a created baby, carrying the Member payload of the API response. The
 * payload is captured once at construction; the exception constructor sets it to null, so
 * getMember returns null then.
 */
package com.lornerel.event.data.baby;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Member;
import com.lornerel.event.HBApiEvent;

/**
 * This signals the caller that a baby has been created.
 *
 */
public class BabyCreated extends HBApiEvent<Member> {

    private static final String NAME = BabyCreated.class.getName();

    private final Member mMember;

    public BabyCreated(HBApiResponse<Member> response) {
        super(NAME, response);
        mMember = response.getPayload();
    }

    public BabyCreated(Exception exception) {
        super(NAME, exception);
        mMember = null;
    }

    public Member getMember() {
        return mMember;
    }
}
