package com.lornerel.event.system;

import com.lornerel.event.HBEvent;

/**
 * Event means that sections were rearranged.
 */
public class SectionArrangeChanged extends HBEvent {

    private static final String NAME = SectionArrangeChanged.class.getName();

    /**
     * Carries no data; listeners learn only that the arrangement changed.
     */
    public SectionArrangeChanged() {
        super(NAME);
    }

}
