/*
 * Event signalling that photos arrived. It carries the Baby they belong to, not an API response or
 * an exception.
 */
package com.lornerel.event.data.photo;

import com.lornerel.dao.Baby;
import com.lornerel.event.HBEvent;

public class PhotosReceived extends HBEvent {
    private static final String NAME = PhotosReceived.class.getName();
    private final Baby mBaby;

    public PhotosReceived(Baby baby) {
        super(NAME);
        mBaby = baby;
    }

    public Baby getBaby() {
        return mBaby;
    }
}
