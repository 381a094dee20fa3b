/*
 * Event carrying an open set of keyed values, which senders fill with put and receivers read with
 * get or through the public map.
 */
package com.lornerel.event.system;

import com.lornerel.event.HBEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Event means that some data will be broadcasted.
 */
public class OnDataBroadcast extends HBEvent {

    private static final String NAME = OnDataBroadcast.class.getName();

    public final Map<String, Object> mData = new HashMap<>();

    public OnDataBroadcast() {
        super(NAME);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void put(String key, Object value) {
        mData.put(key, value);
    }

    public Object get(String key) {
        return mData.get(key);
    }

}
