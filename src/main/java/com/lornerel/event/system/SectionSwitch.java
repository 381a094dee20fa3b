/*
 * Event asking for a switch to the section given as an int, optionally with a feeding key.
 */
package com.lornerel.event.system;

import com.lornerel.event.HBEvent;

/**
 * Event means that some section will be switched to another.
 */
public class SectionSwitch extends HBEvent {

    private static final String NAME = SectionSwitch.class.getName();

    private final int mSection;

    private final String mScpFeedingKey;

    /**
     * Leaves the feeding key null, so callers of getScpFeedingKey must handle its absence.
     */
    public SectionSwitch(int section) {
        super(NAME);
        mSection = section;
        mScpFeedingKey = null;
    }

    public SectionSwitch(int section, String scpFeedingKey) {
        super(NAME);
        mSection = section;
        mScpFeedingKey = scpFeedingKey;
    }

    public int getSection() {
        return mSection;
    }

    public String getScpFeedingKey() {
        return mScpFeedingKey;
    }

}
