/*
 * Wraps one Photo in an event named after this class; getPhoto returns it unchanged.
 */
package com.lornerel.event.data.photo;

import com.lornerel.dao.Photo;
import com.lornerel.event.HBEvent;

public class PhotoUpdated extends HBEvent {
    private static final String NAME = PhotoUpdated.class.getName();
    private final Photo mPhoto;

    public PhotoUpdated(Photo photo) {
        super(NAME);
        mPhoto = photo;
    }

    public Photo getPhoto() {
        return mPhoto;
    }
}
