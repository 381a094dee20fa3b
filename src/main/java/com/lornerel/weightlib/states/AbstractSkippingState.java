/*
 * Throws away a set number of incoming samples after each entry, then lets the subclass move on
 * and passes the next sample back through the processor.
 */
package com.lornerel.weightlib.states;

public abstract class AbstractSkippingState extends AbstractProcessorState
{
    /**
     * Counts the samples seen since the last entry; entry resets it to zero.
     */
    private int count;
    private int signalsToSkip;

    @Override
    public void entry(final SignalProcessor proc)
    {
        count = 0;
    }

    @Override
    public void processRealtimeAdc(final SignalProcessor proc, final int adcValue)
    {
        count++;

        // With signalsToSkip 2, samples one and two are dropped and the third proceeds. That
        // sample is then re-dispatched to whatever state onProceed left the processor in.
        if (count > signalsToSkip)
        {
            proc.logInfo("[" + signalsToSkip + "] signals skipped, moving on to real work");
            onProceed(proc);
            proc.processRealtimeAdc(adcValue);
        }
    }

    public void setSignalsToSkip(final int signalsToSkip)
    {
        this.signalsToSkip = signalsToSkip;
    }

    protected abstract void onProceed(final SignalProcessor proc);
}
