package com.lornerel.error.feeding;

/**
 * The duration of the feeding is invalid.
 *
 */
public class FeedingDurationException extends Exception {

    /**
     * The only way to create one; the constructor below is private.
     */
    public static FeedingDurationException newInstance() {
        return new FeedingDurationException();
    }

    private FeedingDurationException() {
    }
}
