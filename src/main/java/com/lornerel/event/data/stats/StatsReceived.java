/*
 * Event carrying the result of a stats API call: either the response or the exception it failed
 * with. Its name is this class's fully qualified name.
 */
package com.lornerel.event.data.stats;

import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Stats;
import com.lornerel.event.HBApiEvent;

/**
 * Broadcasted after stats will be synced.
 */
public class StatsReceived extends HBApiEvent<Stats> {

    private static final String NAME = StatsReceived.class.getName();

    public StatsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public StatsReceived(Exception e) {
        super(NAME, e);
    }

}
