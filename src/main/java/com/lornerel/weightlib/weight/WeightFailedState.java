/*
 * State with no behaviour of its own; entered by weightFailed, weightOverMaximum and cancelRun.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.states.AbstractProcessorState;

public class WeightFailedState extends AbstractProcessorState
{
}
