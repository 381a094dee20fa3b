package com.lornerel.event.data;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.member.EmailTakenResponse;
import com.lornerel.event.HBApiEvent;

/**
 * This is used when we want to validate the email address.
 *
 */
public class EmailChecked extends HBApiEvent<EmailTakenResponse> {

    private static final String NAME = EmailChecked.class.getName();

    public EmailChecked(HBApiResponse<EmailTakenResponse> response) {
        super(NAME, response);
    }

    /**
     * The response stays null unless the exception is an HBApiError carrying one.
     */
    public EmailChecked(Exception exception) {
        super(NAME, exception);
    }
}
