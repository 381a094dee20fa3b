/*
 * Event reporting a member update. On success it is built from a MemberResponse and keeps that
 * response's payload as the updated member; on failure it keeps the exception.
 */
package com.lornerel.event.data.member;

import com.lornerel.api.member.MemberResponse;
import com.lornerel.dao.Member;
import com.lornerel.event.HBApiEvent;

public class MemberUpdated extends HBApiEvent {
    private static final String NAME = MemberUpdated.class.getName();
    private final Member mUpdatedMember;

    public MemberUpdated(MemberResponse response) {
        super(NAME, response);
        mUpdatedMember = response.getPayload();
    }

    public MemberUpdated(Exception e) {
        super(NAME, e);
        // A failed update has no member, so getUpdatedMember returns null on this path.
        mUpdatedMember = null;
    }

    public Member getUpdatedMember() {
        return mUpdatedMember;
    }
}
