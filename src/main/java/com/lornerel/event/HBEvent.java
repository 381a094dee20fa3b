package com.lornerel.event;

/**
 * This is the base class for an HBEventBus event.
 *
 */
public abstract class HBEvent {

    private String mName;

    /**
     * The name is fixed at construction; subclasses pass their class name.
     */
    public HBEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
