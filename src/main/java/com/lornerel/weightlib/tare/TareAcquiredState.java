/*
 * Behaviour-free state the processor is placed in once a tare is accepted.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.states.AbstractProcessorState;

public class TareAcquiredState extends AbstractProcessorState {

}
