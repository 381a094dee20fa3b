/*
 * Turns a stream of samples into one accepted weight or a failure. On entry a state builds a
 * fixed-size FIFO window and notes the start time and first sample. Each later sample is
 * converted, added to the window and checked in order: timeout, out-of-range weight, drift from
 * the first sample (baby on or off), and window stability. Every outcome is reported through
 * AbstractWeightSignalProcessor callbacks, which also perform the state change. Subclasses supply
 * the limits and the terminal codes. Entry must run before samples arrive, because the window is
 * only created there.
 */
package com.lornerel.weightlib.states;

import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.calibrations.ICalibrations;
import com.lornerel.weightlib.calibrations.StandardCalibrations;
import com.lornerel.weightlib.util.FifoQueue;
import com.lornerel.weightlib.util.Stats;

public abstract class AbstractWeighingState extends AbstractProcessorState
{
    /**
     * Sliding window of converted samples, recreated on each entry with capacity getWindowSize().
     */
    private FifoQueue<Double> values;
    /**
     * First sample since entry. It is the reference for baby-on and baby-off drift.
     */
    private Double firstWeight = null;
    private long startTime;
    /**
     * Shared by all weighing states and used only on calibration runs.
     */
    private static final ICalibrations STANDARD_CALS = new StandardCalibrations();

    /**
     * Called from entry with the cast processor, before the window is built.
     */
    protected abstract void setProcessor(final AbstractWeightSignalProcessor proc);

    protected abstract int getMaximumWeight();

    protected abstract int getMinimumWeight();

    /**
     * Sets both the FIFO capacity and the sample count the window must reach before a weight can
     * be valid.
     */
    protected abstract int getWindowSize();

    /**
     * Largest total range of the best window that is still accepted as a wiggly weight on timeout.
     */
    protected abstract int getBestWindowThreshold();

    /**
     * Allowed drift from the first sample in either direction. On calibration runs it is converted
     * to a rough ADC count.
     */
    protected abstract int getBabyDetectionThreshold();

    protected abstract TerminalCode getWigglyWeightAction();

    protected abstract TerminalCode getValidAction();

    protected abstract TerminalCode getBabyOffAction();

    protected abstract TerminalCode getUnstableWeightAction();

    @Override
    public void entry(final SignalProcessor proc)
    {
        // Throws ClassCastException unless the state is entered from an
        // AbstractWeightSignalProcessor.
        AbstractWeightSignalProcessor wsp = (AbstractWeightSignalProcessor)proc;
        setProcessor(wsp);

        values = new FifoQueue<>(getWindowSize());
        startTime = wsp.getCurrentTime();
        this.firstWeight = null;
    }

    @Override
    public void processRealtimeAdc(SignalProcessor proc, int adcValue)
    {
        //check for bad weight
        final AbstractWeightSignalProcessor wsp = (AbstractWeightSignalProcessor)proc;

        double adcValueDouble = wsp.convertAdcToGrams(adcValue);
        values.add(adcValueDouble);
        if (firstWeight == null)
        {
            //need a first weight for baby detection later on
            firstWeight = adcValueDouble;
        }

        final Stats stats = values.getStats();

        // Timeout takes priority over every other check. The best-window result decides success or
        // failure instead of the latest window stats.
        if (wsp.isTimeout(startTime))
        {
            wsp.logWarn("Weighing timeout detected");
            calculateBestWindow(wsp);

            //this method will do all of the state transition for us
            return;
        }

        if (wsp.mode != Mode.CALIBRATION)
        {
            //not doing a calibration
            if (adcValueDouble < 0)
            {
                wsp.negativeWeight(adcValueDouble, stats);
                return;
            }
            else if (adcValueDouble < getMinimumWeight())
            {
                wsp.weightUnderMinimum(adcValueDouble, stats);
                return;
            }
            else if (adcValueDouble > getMaximumWeight())
            {
                wsp.weightOverMaximum(adcValueDouble, stats);
                return;
            }
        }
        else
        {
            //we are doing a calibration run
            double tentativeTaredWeight = Math.abs(adcValueDouble);

            // The gram minimum is back-converted to a rough ADC count for comparison. Unlike the
            // normal-mode checks, this branch does not return, so the checks below still run for
            // the same sample.
            if (tentativeTaredWeight < StandardCalibrations.backConvertGramsToRoughAdcCount(getMinimumWeight()))
            {
                wsp.weightUnderMinimum(STANDARD_CALS.convertAdcToGrams((int) tentativeTaredWeight), stats);
            }
        }

        final double babyDetectionThresholdAdc = (wsp.mode == Mode.CALIBRATION) ? StandardCalibrations.backConvertGramsToRoughAdcCount(getBabyDetectionThreshold()) : getBabyDetectionThreshold();

        // Example with firstWeight 3000 and threshold 500: a sample of 3600 differs by 600, which
        // exceeds 500, so a baby-on is reported. A sample of 2400 fails the check below as
        // baby-off.
        if ((adcValueDouble - firstWeight) > babyDetectionThresholdAdc)
        {
            wsp.logError(String.format("Weight difference exceeded baby on detection threshold; firstWeight [%.1f], current [%.1f]", firstWeight, adcValueDouble));
            wsp.babyOnDetected(stats);
            return;
        }

        if ((firstWeight - adcValueDouble) > babyDetectionThresholdAdc)
        {
            wsp.logError(String.format("Weight difference exceeded baby off detection threshold; firstWeight [%.1f], current [%.1f]", firstWeight, adcValueDouble));
            wsp.weightFailed(getBabyOffAction(), stats);
            return;
        }

        boolean validWeight;
        // The window average is published as the current weight even when it is not yet valid.
        wsp.setWeight(stats.average);

        //see if it is a valid weight
        final double rangeUp;
        final double rangeDown;

        if (wsp.mode == Mode.CALIBRATION)
        {
            // On calibration runs the window spreads are converted through the standard tare
            // conversion before being compared with the average.
            rangeUp = STANDARD_CALS.convertTareToGrams(stats.rangeUp);
            rangeDown = STANDARD_CALS.convertTareToGrams(stats.rangeDown);
        }
        else
        {
            rangeUp = stats.rangeUp;
            rangeDown = stats.rangeDown;
        }

        // The window must be full, and both its upward and downward spread must be within the
        // processor's range for the average.
        validWeight = ((stats.numSamples >= getWindowSize()) &&
                       wsp.range.isInRange(stats.average, rangeUp) &&
                       wsp.range.isInRange(stats.average, rangeDown));

        if (validWeight)
        {
            wsp.logInfo("Valid weight! [" + stats.average + "]");
            wsp.tentativeWeightAcquired(stats.average, getValidAction(), stats, startTime);
            return;
        }

        //weight still isn't good, keep on poplin'
    }

    /**
     * Picks the steadiest window in the FIFO. Its total range at or below the threshold gives a
     * wiggly weight; anything larger fails as unstable.
     */
    private void calculateBestWindow(final AbstractWeightSignalProcessor wsp)
    {
        final Stats stats = values.getBestWindowStats();

        if (stats.totalRange <= getBestWindowThreshold())
        {
            wsp.logInfo("Wiggly weight acquired");
            wsp.tentativeWeightAcquired(stats.average, getWigglyWeightAction(), stats, startTime);
        }
        else
        {
            wsp.logError("Weight variance was too large; could not acquire");
            wsp.weightFailed(getUnstableWeightAction(), stats);
        }
    }
}
