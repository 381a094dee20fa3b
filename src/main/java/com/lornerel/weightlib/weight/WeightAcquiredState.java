/*
 * State with no behaviour of its own; weightAcquired switches to it.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.states.AbstractProcessorState;

public class WeightAcquiredState extends AbstractProcessorState
{
}
