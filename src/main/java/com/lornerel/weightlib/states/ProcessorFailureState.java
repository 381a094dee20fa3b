package com.lornerel.weightlib.states;

/**
 * This state is entered when the processor can no longer process weights (e.g. a broken adc value).
 *  This is an extraneous state in so much as it has no action of its own.
 */
public class ProcessorFailureState extends AbstractProcessorState
{
}
