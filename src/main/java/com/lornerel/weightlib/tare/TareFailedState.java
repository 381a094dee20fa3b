/*
 * Behaviour-free state set when taring runs out of attempts or exceeds the delta.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.states.AbstractProcessorState;

public class TareFailedState extends AbstractProcessorState {

}
