/*
 * Immutable event holding the Weight that changed. Every instance passes this class's fully
 * qualified name to the base class as its name.
 */
package com.lornerel.event.data.weight;

import com.lornerel.dao.Weight;
import com.lornerel.event.HBEvent;

/**
 * Event means that {@link com.lornerel.dao.Weight} was updated.
 */
public class WeightUpdated extends HBEvent {

    private static final String NAME = WeightUpdated.class.getName();

    private final Weight mWeight;

    public WeightUpdated(Weight weight) {
        super(NAME);
        mWeight = weight;
    }

    public Weight getWeight() {
        return mWeight;
    }

}
