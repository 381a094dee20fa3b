package com.lornerel.event.system;

import com.lornerel.event.HBEvent;

/**
 * Event means that {@link com.lornerel.dao.Baby} picture was changed.
 */
public class BabyPictureChanged extends HBEvent {

    /**
     * The fully qualified class name serves as this event's name.
     */
    private static final String NAME = BabyPictureChanged.class.getName();

    public BabyPictureChanged() {
        super(NAME);
    }

}
