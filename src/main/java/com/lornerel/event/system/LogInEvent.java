/*
 * Event reporting a login attempt's outcome. One constructor takes the API response, typed as
 * MemberResponse through the base class, and the other takes the failure exception.
 */
package com.lornerel.event.system;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.member.MemberResponse;
import com.lornerel.event.HBApiEvent;

/**
 * Event means that user was logged in.
 */
public class LogInEvent extends HBApiEvent<MemberResponse> {

    private static final String NAME = LogInEvent.class.getName();

    public LogInEvent(HBApiResponse response) {
        super(NAME, response);
    }

    public LogInEvent(Exception e) {
        super(NAME, e);
    }

}
