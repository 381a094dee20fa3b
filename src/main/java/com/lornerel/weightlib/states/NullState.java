package com.lornerel.weightlib.states;

/**
 * This state represents a virgin state; it has no action of its own.
 */
public class NullState extends AbstractProcessorState
{
}
