/*
 * Receives the errors RawSignalVerifier finds: a logged message, then fail() or broken().
 */
package com.lornerel.weightlib.states;

public interface IRawSignalErrorCollector
{
    void fail();

    void broken(final int adcValue);

    void logError(final String errorMessage);
}
