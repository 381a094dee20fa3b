/*
 * Adds the weighing-specific contract to SignalProcessor: run mode, a tolerance range, and
 * callbacks that weighing states invoke for each outcome. Subclasses decide what each callback
 * does, including the state changes. takeAMulligan gives one retry per run by switching to a
 * skipping state; a second call ends in failure.
 */
package com.lornerel.weightlib.states;

import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.util.Range;
import com.lornerel.weightlib.util.Stats;

public abstract class AbstractWeightSignalProcessor extends SignalProcessor
{
    /**
     * Read directly by weighing states to choose calibration handling.
     */
    protected Mode mode;
    /**
     * Weighing states test window spread against the average with this.
     */
    protected Range range;

    public Mode getMode()
    {
        return mode;
    }

    public Range getRange()
    {
        return range;
    }

    /**
     * The intermediate code marks whether the retry has been used. The first call records iCode
     * and switches state. A later call fails with iCode's terminal code. The skip count is set
     * after setState, and it holds because the skipping state's entry only zeroes its counter.
     * stateEnum must map to an AbstractSkippingState, or the cast throws.
     */
    protected void takeAMulligan(final IntermediateCode iCode, final Stats stats, final int signalsToSkip, final ProcessorStateEnum stateEnum)
    {
        if (getIntermediateCode() == null)
        {
            logWarn("Taking mulligan: intermediate action [" + iCode + "] set, resetting skip interval to [" + signalsToSkip + "] signals");
            setIntermediateCode(iCode);
            AbstractSkippingState stateObj = (AbstractSkippingState)stateEnum.getStateObject();
            setState(stateEnum);
            stateObj.setSignalsToSkip(signalsToSkip);
        }
        else
        {
            weightFailed(iCode.getTerminalCode(), stats);
        }
    }

    protected abstract void tentativeWeightAcquired(final double weight, final TerminalCode actionCode, final Stats statistics, final long startTime);

    protected abstract void negativeWeight(final double weight, final Stats statistics);

    protected abstract void weightUnderMinimum(final double weight, final Stats statistics);

    protected abstract void weightOverMaximum(final double weight, final Stats statistics);

    public abstract void babyOnDetected(final Stats statistics);

    protected abstract void weightFailed(final TerminalCode actionCode, final Stats statistics);

    /**
     * Weighing states pass their entry time on every sample.
     */
    protected abstract boolean isTimeout(final long startTime);

    protected abstract long getCurrentTime();
}
