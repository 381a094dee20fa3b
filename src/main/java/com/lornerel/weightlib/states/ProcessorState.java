/*
 * Callbacks one processor state receives: on entry, on exit, and for each sample.
 */
package com.lornerel.weightlib.states;

public interface ProcessorState
{
    void entry(final SignalProcessor sp);

    void exit(final SignalProcessor sp);

    void processRealtimeAdc(final SignalProcessor sp, final int adcValue);
}
