package com.lornerel.event.system;

import com.lornerel.dao.Baby;
import com.lornerel.event.HBEvent;

/**
 * Event means that the selected baby was switched.
 */
public class BabySwitch extends HBEvent {

    private final Baby mSelectedBaby;

    public BabySwitch(Baby baby) {
        // The event name is the fully qualified class name, as in the other events.
        super(BabySwitch.class.getName());
        mSelectedBaby = baby;
    }

    public Baby getSelectedBaby() {
        return mSelectedBaby;
    }

}
