/*
 * Event for received notes, built from either the API response or the exception that ended the
 * request.
 */
package com.lornerel.event.data.note;

import com.lornerel.api.HBApiResponse;
import com.lornerel.event.HBApiEvent;

public class NotesReceived extends HBApiEvent {
    private static final String NAME = NotesReceived.class.getName();

    public NotesReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public NotesReceived(Exception e) {
        super(NAME, e);
    }
}
