/*
 * Wraps one Length in an event named by this class's fully qualified name, and getLength returns
 * the reference it was given.
 */
package com.lornerel.event.data.length;

import com.lornerel.dao.Length;
import com.lornerel.event.HBEvent;

public class LengthUpdated extends HBEvent {
    private static final String NAME = LengthUpdated.class.getName();
    private final Length mLength;

    public LengthUpdated(Length length) {
        super(NAME);
        mLength = length;
    }

    public Length getLength() {
        return mLength;
    }
}
