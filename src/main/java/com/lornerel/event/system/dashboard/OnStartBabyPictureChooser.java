/*
 * Event that asks the baby picture chooser to open, passing the date of the picture being shown
 * and the Photo it concerns.
 */
package com.lornerel.event.system.dashboard;

import com.lornerel.dao.Photo;
import com.lornerel.event.HBEvent;

import java.util.Date;

/**
 * Used to notify to start baby picture chooser.
 */
public class OnStartBabyPictureChooser extends HBEvent {

    private static final String NAME = OnStartBabyPictureChooser.class.getName();

    private final Photo mPhoto;

    private final Date mShowingDate;

    /**
     * Takes the date before the photo, the reverse of the field order.
     */
    public OnStartBabyPictureChooser(Date showingPictureDate, Photo photo) {
        super(NAME);
        mPhoto = photo;
        mShowingDate = showingPictureDate;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public Date getShowingDate() {
        return mShowingDate;
    }

}
