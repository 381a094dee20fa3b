/*
 * Public face of a weight signal processor. Callers feed raw ADC samples and read back the state,
 * weight, tare, codes and record time. Raw-signal error handling is inherited from
 * IRawSignalErrorCollector.
 */
package com.lornerel.weightlib.states;

import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.UnitOfMeasure;

public interface ISignalProcessor extends IRawSignalErrorCollector
{
    void processRealtimeAdc(final int adcValue);

    ProcessorStateEnum getStateEnum();

    double getDisplayWeight(final UnitOfMeasure unitOfMeasure);

    int getRawWeight();

    double getTare();

    IntermediateCode getIntermediateCode();

    TerminalCode getTerminalCode();

    void cancelRun();

    long getRecordTime();
}
