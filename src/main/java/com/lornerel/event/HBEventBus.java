package com.lornerel.event;

import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * This is the event bus used to communicate between different activities and fragments.
 *
 */
public class HBEventBus {

    private static Bus sBus;

    static {
        // ThreadEnforcer.ANY allows registering and posting from any thread, not only the main
        // one.
        sBus = new Bus(ThreadEnforcer.ANY, HBEventBus.class.getName());
    }

    /**
     * Calls made directly on this bus skip the logging wrappers below.
     */
    public static Bus getInstance() {
        return sBus;
    }

    /*
     * Registration failures are logged instead of thrown.
     */
    public void register(Object object) {
        try {
            sBus.register(object);
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }

    /*
     * Unregistration failures are logged instead of thrown.
     */
    public void unregister(Object object) {
        try {
            sBus.unregister(object);
        } catch (Exception e) {
            HBAnalyticsUtil.logException(e);
        }
    }
}
