/*
 * Gives every processor state empty entry, exit and per-sample hooks, so a subclass overrides only
 * the callbacks it needs.
 */
package com.lornerel.weightlib.states;

public abstract class AbstractProcessorState implements ProcessorState
{
    @Override
    public void entry(final SignalProcessor proc)
    {

    }

    @Override
    public void exit(final SignalProcessor proc)
    {

    }

    @Override
    public void processRealtimeAdc(final SignalProcessor proc, final int adcValue)
    {

    }
}
