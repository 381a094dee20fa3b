/*
 * Checks raw samples before processing. Sequence numbers may advance by at most three, wrapping at
 * 256, and ADC values must not be in the broken list. Failures are reported to the collector and
 * return false. The only state kept is the last accepted sequence number, which reset() clears.
 */
package com.lornerel.weightlib.states;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RawSignalVerifier
{
    public static final List<Integer> BROKEN_ADC_VALUES = Collections.unmodifiableList(Arrays.asList(-8388608, 8388607));
    private Integer previousSequenceNumber = null;

    public boolean verifySequenceNumber(final int seqNum, final IRawSignalErrorCollector errorCollector)
    {
        // The first number after construction or reset is accepted without a check.
        if (previousSequenceNumber == null)
        {
            previousSequenceNumber = seqNum;
        }
        else
        {
            int diff;
            diff = seqNum - previousSequenceNumber;

            // Example: previous 254 and current 1 give -253 + 256 = 3, which is accepted. A
            // repeated number gives 0 and also passes.
            if (diff < 0)
            {
                //rollover
                diff += 256;
            }

            // A rejected number leaves the stored previous number unchanged.
            if (diff > 3)
            {
                errorCollector.logError("Sequence number skipped: was [" + previousSequenceNumber + "], current is [" + seqNum + "]");
                errorCollector.fail();
                return false;
            }
            else
            {
                previousSequenceNumber = seqNum;
            }
        }

        return true;
    }

    public boolean verifyAdcUnbroken(final int adcValue, final IRawSignalErrorCollector errorCollector)
    {
        if (BROKEN_ADC_VALUES.contains(Integer.valueOf(adcValue)))
        {
            errorCollector.logError("Broken adc value detected");
            errorCollector.broken(adcValue);
            return false;
        }

        return true;
    }

    public void reset()
    {
        previousSequenceNumber = null;
    }
}
