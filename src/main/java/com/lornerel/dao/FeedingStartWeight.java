/*
 * Holds a raw weight, a unique key and a timestamp in epoch milliseconds, and classifies how long
 * ago that timestamp was.
 */
package com.lornerel.dao;

import java.util.concurrent.TimeUnit;

public class FeedingStartWeight {

    private Integer rawWeight;
    private String uniqueKey;
    private Long time;


    public FeedingStartWeight(Integer rawWeight, String uniqueKey, Long time) {
        this.rawWeight = rawWeight;
        this.uniqueKey = uniqueKey;
        this.time = time;
    }

    public Integer getRawWeight() {
        return rawWeight;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Both checks subtract time from the current clock, so a null time throws NullPointerException
     * on unboxing. For example, 2 hours elapsed is stale (over 90 minutes) but not too old (over
     * 18 hours).
     */
    public boolean feedingIsTooOld() {
        return (System.currentTimeMillis() - time) > TimeUnit.HOURS.toMillis(18);
    }

    public boolean feedingIsStale() {
        return (System.currentTimeMillis() - time) > TimeUnit.MINUTES.toMillis(90);
    }
}
