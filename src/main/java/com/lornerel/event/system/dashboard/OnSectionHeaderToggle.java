package com.lornerel.event.system.dashboard;

import com.lornerel.event.HBEvent;

/**
 * Used to notify the dashboard screen to notify the currently active tab (i.e. activity, stats, etc)
 * an option has been selected on the shared dashboard header.
 */
public class OnSectionHeaderToggle extends HBEvent {

    private static final String NAME = OnSectionHeaderToggle.class.getName();

    /**
     * No payload is carried; each tab decides what the toggle means for it.
     */
    public OnSectionHeaderToggle() {
        super(NAME);
    }

}
