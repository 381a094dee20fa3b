/*
 * Judges a passive measurement in two stages: each tare group goes through its own TareProcessor,
 * and the set is checked for count, time span, per-group outcome and spread; the weight group is
 * then weighed against the first accepted tare. processHistoricalMeasurement runs the tares before
 * the weight because processWeight reads successfulTareProcessor, which processTares sets. Results
 * stay in shared fields and are read through the inner facets. The signal facet reports the weight
 * outcome once a WeightProcessor exists and the tare outcome otherwise. One RawSignalVerifier is
 * shared and reset before each signal group.
 */
package com.lornerel.weightlib.passive;

import com.lornerel.weightlib.AdcTuple;
import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.PassiveMeasurement;
import com.lornerel.weightlib.PassiveSignalGroup;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.UnitOfMeasure;
import com.lornerel.weightlib.calibrations.StandardCalibrations;
import com.lornerel.weightlib.states.IRawSignalErrorCollector;
import com.lornerel.weightlib.states.ISignalProcessor;
import com.lornerel.weightlib.states.RawSignalVerifier;
import com.lornerel.weightlib.tare.ITareProcessor;
import com.lornerel.weightlib.tare.TareProcessor;
import com.lornerel.weightlib.weight.IWeightProcessor;
import com.lornerel.weightlib.weight.PassiveWeighingState;
import com.lornerel.weightlib.weight.WeightProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Processes the tare sub-signals and the weight sub-signal of a passive measurement.  The Facets returned are either ITareProcessor or
 * ISignalProcessor, IWeightProcessor will return null until a weight calculation is made.  ITareProcessor is appropriate to access the data
 * gathered during the TareProcessor sections, ISignalProcessor gives the overall result, and IWeightProcessor
 * exposes the WeightProcessor fragment.
 */
public class PassiveMultiProcessor {

    /**
     * Tare outcome code and state, set by processTares; the tare facet reads them, and so does the
     * signal facet while no weight processor exists.
     */
    private TerminalCode tareAction;
    private ProcessorStateEnum tareState = ProcessorStateEnum.NULL;

    /**
     * Stays null until a measurement with a weight group is processed, and a later measurement
     * without one leaves the previous processor and results in place.
     */
    private WeightProcessor weightProcessor;
    private TerminalCode weightAction;
    private ProcessorStateEnum weightState = ProcessorStateEnum.NULL;
    
    /**
     * Sentinel meaning no secondsAgo value has been recorded yet.
     */
    private final int DEFAULT_SECONDS_AGO = -1;
    /**
     * Set only while it still holds the sentinel, so it keeps the secondsAgo of the first tare
     * group this instance ever sees.
     */
    private long tareSecondsAgo = DEFAULT_SECONDS_AGO;
    private long weightSecondsAgo = DEFAULT_SECONDS_AGO;

    private final RawSignalVerifier rawSignalVerifier = new RawSignalVerifier();

    /**
     * The count, tare time span and tare-to-weight time are compared as given, while MAX_TARE_DIFF
     * is held in ADC counts rather than grams.
     */
    private final int MIN_NUMBER_TARES;
    private final int MAX_TIME_DIFF;
    private final int MAX_TARE_DIFF;
    private final int MAX_TARE_TO_WEIGHT_TIME_DIFF;

    private Mode mode;
    /**
     * First tare processor of an accepted set; null after any tare failure, and its presence
     * decides whether the weight can pass.
     */
    private TareProcessor successfulTareProcessor;
    private List<TareProcessor> tareProcessors = new ArrayList<TareProcessor>();
    private double[][] calibrationPoints;

    public PassiveMultiProcessor(Mode mode, double[][] calibrationPoints) {
        this.calibrationPoints = calibrationPoints;
        this.mode = mode;
        MIN_NUMBER_TARES = 3;
        MAX_TIME_DIFF = 7200;
        int DEFAULT_MAX_TARE_DIFF = 5;
        // Five grams is converted to a rough ADC count and truncated by the int cast, so the
        // spread test below compares raw tare values.
        MAX_TARE_DIFF = (int) StandardCalibrations.backConvertGramsToRoughAdcCount(DEFAULT_MAX_TARE_DIFF);
        MAX_TARE_TO_WEIGHT_TIME_DIFF = 3600;
    }

    // Constructor with configurable thresholds
    PassiveMultiProcessor(Mode mode, double[][] calibrationPoints, int numTares, int maxTimeDiff, int maxTareDiff, int maxTareToWeightTimeDiff) {
        this.calibrationPoints = calibrationPoints;
        this.mode = mode;
        MIN_NUMBER_TARES = numTares;
        MAX_TIME_DIFF = maxTimeDiff;
        // The grams threshold is converted the same way as in the public constructor.
        MAX_TARE_DIFF = (int) StandardCalibrations.backConvertGramsToRoughAdcCount(maxTareDiff);
        MAX_TARE_TO_WEIGHT_TIME_DIFF = maxTareToWeightTimeDiff;
    }

    public void processHistoricalMeasurement(PassiveMeasurement pm) {
        processTares(pm);
        processWeight(pm);
    }
     
    /**
     * Builds a WeightProcessor using the tare resolved by getTare, feeds it each verified ADC
     * value, then applies the passive finish step.
     */
    private void processWeight(PassiveMeasurement pm) {
        PassiveSignalGroup weightSignals = pm.getWeight();
        if (weightSignals == null) {
            return;
        }
        weightSecondsAgo = weightSignals.getSecondsAgo();
        // Both are cleared so nothing from an earlier run survives if verification fails part way.
        weightAction = null;
        weightState = null;

        weightProcessor = new WeightProcessor(Mode.PASSIVE, null, getTare(), calibrationPoints);
        rawSignalVerifier.reset();
        for (AdcTuple adcTuple : weightSignals.getAdcSignals()) {
            // On the first bad sample the weight processor's own state and code are reported and
            // the remaining samples are ignored.
            if (!verifyRawSignals(adcTuple, weightProcessor)) {
                weightState = weightProcessor.getStateEnum();
                weightAction = weightProcessor.getTerminalCode();
                return;
            }
            weightProcessor.processRealtimeAdc(adcTuple.adcSignal);
        }

        ((PassiveWeighingState) weightProcessor.getStateEnum().getStateObject()).finish(weightProcessor);
        weightState = weightProcessor.getStateEnum();
        weightAction = weightProcessor.getTerminalCode();
        // These checks run after finish and overwrite its result; the time check comes first, so a
        // late weight reports WPT even when no tare was accepted.
        if (pm.getWeightToTareTimeDifference() > MAX_TARE_TO_WEIGHT_TIME_DIFF) {
            weightState = ProcessorStateEnum.WEIGHT_FAILED;
            weightAction = TerminalCode.WPT;
            return;
        }
        if (successfulTareProcessor == null) {
            weightState = ProcessorStateEnum.WEIGHT_FAILED;
            weightAction = TerminalCode.WPWT;
        }
    }

    /**
     * Rejects the tare set at the first failing check, in order: raw signal verification, tare
     * count, time span, any group not ending in TVT, then spread.
     */
    protected void processTares(PassiveMeasurement pm) {
        tareProcessors.clear();
        successfulTareProcessor = null;
        for (PassiveSignalGroup tareSignals : pm.getTares()) {
            if (tareSecondsAgo == DEFAULT_SECONDS_AGO) {
                tareSecondsAgo = tareSignals.getSecondsAgo();
            }
            TareProcessor tp = new TareProcessor(mode, calibrationPoints, tareSignals.getSecondsAgo());
            // Resetting per group keeps sequence checks from carrying over from the previous
            // group.
            rawSignalVerifier.reset();
            tareProcessors.add(tp);
            for (AdcTuple adcTuple : tareSignals.getAdcSignals()) {
                // A raw signal failure stops all tare work at once, so later groups never get a
                // processor and the state and code come from the failing processor.
                if (!verifyRawSignals(adcTuple, tp)) {
                    tareAction = tp.getTerminalCode();
                    tareState = tp.getStateEnum();
                    return;
                }
                tp.processRealtimeAdc(adcTuple.adcSignal);
            }
        }
        // The count comes from the measurement rather than from tareProcessors, which can hold
        // fewer entries.
        if (pm.getNumTares() < MIN_NUMBER_TARES) {
            tareAction = TerminalCode.TPI;
            tareState = ProcessorStateEnum.TARE_FAILED;
            return;
        }
        if (pm.getTareTimeSpan() > MAX_TIME_DIFF) {
            tareState = ProcessorStateEnum.TARE_FAILED;
            tareAction = TerminalCode.TPT;
            return;
        }
        boolean allTareSuccess = true;
        // The first processor not ending in TVT supplies the reported state, with the code fixed
        // as TPU.
        for (TareProcessor tp : tareProcessors) {
            if (tp.getTerminalCode() != TerminalCode.TVT) {
                tareAction = TerminalCode.TPU;
                tareState = tp.getStateEnum();
                allTareSuccess = false;
                break;
            }
        }
        if (!allTareSuccess) {
            return;
        }
        List<Double> tares = new ArrayList<Double>();
        for (TareProcessor tp : tareProcessors) {
            tares.add(tp.getTare());
        }
        // For example, tares of 1000, 1003 and 1002 counts give a spread of 3, which passes when
        // MAX_TARE_DIFF is 3 or more.
        double tareDiff = Collections.max(tares) - Collections.min(tares);
        // The negated form also rejects a NaN spread, since every comparison with NaN is false.
        if (!(tareDiff <= MAX_TARE_DIFF)) {
            tareState = ProcessorStateEnum.TARE_FAILED;
            tareAction = TerminalCode.TPV;
        } else {
            successfulTareProcessor = tareProcessors.get(0);
            tareState = ProcessorStateEnum.TARE_ACQUIRED;
            tareAction = TerminalCode.TPG;
        }
    }

    /**
     * Sequence-number failure short-circuits, so the ADC value is only checked for a broken signal
     * when the sequence is valid; both checks report into the given collector.
     */
    private boolean verifyRawSignals(AdcTuple adcTuple, IRawSignalErrorCollector errorCollector) {
        int sequenceNum = adcTuple.sequenceNumber;
        int adcSignal = adcTuple.adcSignal;
        boolean isSequenceValid = rawSignalVerifier.verifySequenceNumber(sequenceNum, errorCollector);
        if (isSequenceValid) {
            return rawSignalVerifier.verifyAdcUnbroken(adcSignal, errorCollector);
        }
        return false;
    }

    /**
     * Zero stands for no accepted tare, so the weight is computed untared in that case and then
     * marked failed in processWeight.
     */
    private double getTare() {
        if (successfulTareProcessor != null) {
            return successfulTareProcessor.getTare();
        }
        return 0;
    }

    public int getRequiredNumberOfTares() {
        return MIN_NUMBER_TARES;
    }

    public ITareProcessor getTareProcessorFacet() {
        return new TareProcessorFacet();
    }

    /**
     * Returns null until processWeight has built a processor.
     */
    public IWeightProcessor getWeightProcessorFacet() {
        return weightProcessor;
    }

    public ISignalProcessor getSignalProcessorFacet() {
        return new SignalProcessorFacet();
    }

    /**
     * Read-only view of the overall result: weight fields take over as soon as a weight processor
     * exists, even one that failed verification.
     */
    private class SignalProcessorFacet implements ISignalProcessor {
        @Override
        public TerminalCode getTerminalCode() {
            if (weightProcessor != null) {
                return weightAction;
            }
            return tareAction;
        }

        @Override
        public void broken(int adcValue) {
        }

        @Override
        public ProcessorStateEnum getStateEnum() {
            if (weightProcessor != null) {
                return weightState;
            }
            return tareState;
        }

        @Override
        public int getRawWeight() {
            if (weightProcessor != null) {
                return weightProcessor.getRawWeight();
            }
            return 0;
        }

        @Override
        public double getDisplayWeight(UnitOfMeasure unit) {
            if (weightProcessor != null) {
                return weightProcessor.getDisplayWeight(unit);
            }
            return 0;
        }

        @Override
        public double getTare() {
            if (successfulTareProcessor != null) {
                return successfulTareProcessor.getTare();
            }
            return 0;
        }

        @Override
        public long getRecordTime() {
            // This is the time of the call, not the time of the measurement.
            return System.currentTimeMillis();
        }

        // no-op methods below
        @Override
        public void logError(String message) {
        }

        @Override
        public void processRealtimeAdc(int adcSignal) {
        }

        @Override
        public void fail() {
        }
        @Override
        public IntermediateCode getIntermediateCode() {
            return null;
        }
        @Override
        public void cancelRun() {}
    }

    /**
     * Read-only view of the tare stage, combining all tare processors from the last processTares
     * call.
     */
    private class TareProcessorFacet implements ITareProcessor {

        @Override
        public int getTareInGrams() {
            if (successfulTareProcessor != null) {
                return successfulTareProcessor.getTareInGrams();
            }
            return 0;
        }

        @Override
        public double getTare() {
            if (successfulTareProcessor != null) {
                return successfulTareProcessor.getTare();
            }
            return 0;
        }

        @Override
        public String getTerminalCodeName() {
            return getTerminalCode() != null ? getTerminalCode().name() : "null";
        }

        @Override
        public ProcessorStateEnum getStateEnum() {
            // After acceptance the first processor's own state is returned instead of tareState.
            if (successfulTareProcessor != null) {
                return successfulTareProcessor.getStateEnum();
            }
            return tareState;
        }

        @Override
        public TerminalCode getTerminalCode() {
            return tareAction;
        }

        @Override
        public List<? extends Number> getRawSignalLog() {
            // Logs from all groups are joined with Integer.MIN_VALUE after each group, so groups
            // [5, 6] and [7] give [5, 6, MIN_VALUE, 7, MIN_VALUE].
            final List<Number> allRawSignals = new ArrayList<Number>();
            for (final TareProcessor tareProcessor : tareProcessors) {
                allRawSignals.addAll(tareProcessor.getRawSignalLog());
                allRawSignals.add(Integer.MIN_VALUE);
            }
            return allRawSignals;
        }

        @Override
        public List<String> getLogLines() {
            List<String> allLines = new ArrayList<String>();
            int i = 1;
            for (TareProcessor tp : tareProcessors) {
                // Headers are numbered from 1 in processing order.
                allLines.add("Tare Processor " + i++);
                allLines.addAll(tp.getLogLines());
            }
            return allLines;
        }

        @Override
        public long getRecordTime() {
            return System.currentTimeMillis();
        }

        @Override
        public String getStatsJson() {
            final StringBuilder statsBuilder = new StringBuilder();
            statsBuilder.append("[ ");
            for (final TareProcessor tareProcessor : tareProcessors) {
                // Every square bracket is stripped from each processor's JSON, nested ones
                // included, and the parts are joined into one array.
                statsBuilder.append(tareProcessor.getStatsJson().replaceAll("[\\[\\]]", "")).append(",");
            }
            // remove the last comma
            statsBuilder.deleteCharAt(statsBuilder.length() - 1);

            statsBuilder.append("\n]");
            return statsBuilder.toString();
        }
        
        // no-op methods below
        @Override
        public void processRealtimeAdc(int adcSignal) {
        }

        @Override
        public void logError(String message) {
        }

        @Override
        public IntermediateCode getIntermediateCode() {
            return null;
        }

        @Override
        public void fail() {}

        @Override
        public int getRawWeight() {
            return 0;
        }
        @Override
        public double getDisplayWeight(UnitOfMeasure unit) {
            return 0;
        }
        @Override
        public void cancelRun() {}
        @Override
        public void broken(int adcValue) {}
    }

}
