package com.lornerel.error.feeding;

/**
 * The source of the feeding is invalid.
 *
 */
public class FeedingSourceException extends Exception {

    /**
     * Use this factory; the private constructor blocks direct construction.
     */
    public static FeedingSourceException newInstance() {
        return new FeedingSourceException();
    }

    private FeedingSourceException() {
    }

}
