/*
 * Enumerates the kinds of entry the app distinguishes, from feedings and measurements to polls.
 */
package com.lornerel.model;

/**
 * Entry type.
 */
public enum EntryType {

    FEEDING,
    WEIGHT,
    LENGTH,
    DIAPER,
    SLEEP,
    NOTE,
    ALERT,
    STATS,
    PHOTO,
    SHARED_BABY,
    INVITATION,
    SCALE,
    REFRESH,
    PUMPING,
    EXTENDED_MEMBER_DATA,
    ADVICE,
    POLL

}
