/*
 * Runs a state machine over raw ADC samples. Each sample is appended to a raw log and dispatched
 * to the current state's object. The states call back here to log, convert units, and set the
 * weight, codes and state. The processor starts in NULL, and calibrations must be set before a
 * state converts a sample. Log lines, raw samples, codes, weight, tare and stats are all kept in
 * memory for the caller to read.
 */
package com.lornerel.weightlib.states;

import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.UnitOfMeasure;
import com.lornerel.weightlib.calibrations.ICalibrations;
import com.lornerel.weightlib.util.RoundingUtils;
import com.lornerel.weightlib.util.Stats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SignalProcessor implements ISignalProcessor
{
    /**
     * Built per instance in the initializer, with time of day to the millisecond in a fixed time
     * zone rather than the system default.
     */
    public final DateFormat LOG_TIME_FORMATTER;
    private ProcessorStateEnum state = ProcessorStateEnum.NULL;
    /**
     * Every sample passed to processRealtimeAdc is appended here. A sample that a skipping state
     * re-dispatches is therefore appended twice.
     */
    private List<Integer> rawSignalLog = new ArrayList<>();
    private List<String> logLines = new ArrayList<>();
    protected final RoundingUtils roundingUtils = new RoundingUtils();
    private IntermediateCode intermediateCode;
    private TerminalCode terminalCode;
    private Stats stats;
    private double weight = 0d;
    public double tare;
    protected ICalibrations calibrations;

    {
        LOG_TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        LOG_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    public ProcessorStateEnum getStateEnum()
    {
        return state;
    }

    /**
     * The old state exits before the field changes, so the new state's entry already sees itself
     * as current. Setting the same state again re-runs its exit and entry.
     */
    protected void setState(final ProcessorStateEnum stateEnum)
    {
        state.getStateObject().exit(this);
        this.state = stateEnum;
        stateEnum.getStateObject().entry(this);
    }

    public void setStats(final Stats statistics)
    {
        this.stats = statistics;
    }

    /**
     * Returns null until setStats has been called.
     */
    public String getStatsJson()
    {
        String json = null;

        if (stats != null)
        {
            json = stats.toJson();
        }

        return json;
    }

    public void processRealtimeAdc(final int adcValue)
    {
        rawSignalLog.add(adcValue);
        state.getStateObject().processRealtimeAdc(this, adcValue);
    }

    public boolean getForced()
    {
        return false;
    }

    public ICalibrations getCalibrations()
    {
        return calibrations;
    }

    protected void setCalibrations(final ICalibrations calibrations)
    {
        this.calibrations = calibrations;
    }

    /**
     * Throws NullPointerException if setCalibrations has not been called.
     */
    public double convertAdcToGrams(final int adcValue)
    {
        return calibrations.convertAdcToGrams(adcValue);
    }

    /**
     * Produces "time LEVEL message". The level prefixes are padded to the same width.
     */
    private void log(String logLine)
    {
        Date now = new Date();
        logLine = LOG_TIME_FORMATTER.format(now) + " " + logLine;
        logLines.add(logLine);
    }

    public void logInfo(final String logLine)
    {
        log("INFO  " + logLine);
    }

    public void logWarn(final String logLine)
    {
        log("WARN  " + logLine);
    }

    public void logError(final String logLine)
    {
        log("ERROR " + logLine);
    }

    public List<String> getLogLines()
    {
        // Returns the live list, so callers see later lines.
        return logLines;
    }

    protected double getWeight()
    {
        return weight;
    }

    protected void setWeight(final double weight)
    {
        this.weight = weight;
    }

    public TerminalCode getTerminalCode()
    {
        return terminalCode;
    }

    /**
     * Without a terminal code, gives WFR while free-running and an empty string otherwise.
     */
    public String getTerminalCodeName()
    {
        String tCode = "";

        if (terminalCode != null)
        {
            tCode = getTerminalCode().name();
        }
        else
        {
            //we might be running
            if (getStateEnum() == ProcessorStateEnum.FREE_RUNNING)
            {
                tCode = TerminalCode.WFR.toString();
            }
        }

        return tCode;
    }

    protected void setTerminalCode(final TerminalCode code)
    {
        this.terminalCode = code;
    }

    public IntermediateCode getIntermediateCode()
    {
        return intermediateCode;
    }

    public String getIntermediateCodeName()
    {
        String iCode = "";

        if (intermediateCode != null)
        {
            iCode = intermediateCode.name();
        }

        return iCode;
    }

    protected void setIntermediateCode(final IntermediateCode code)
    {
        this.intermediateCode = code;
    }

    public List<Integer> getRawSignalLog()
    {
        return rawSignalLog;
    }

    public double getTare()
    {
        return tare;
    }

    protected void setTare(final double tareValue)
    {
        this.tare = tareValue;
    }

    public int getRawWeight()
    {
        // Rounds half up, so 1234.5 gives 1235.
        return (int)Math.round(getWeight());
    }

    public double getDisplayWeight(final UnitOfMeasure uom)
    {
        return roundWeightForDisplay(getWeight(), uom);
    }

    protected double roundWeightForDisplay(final double weight, final UnitOfMeasure uom)
    {
        return roundingUtils.roundAppropriately(weight, uom).doubleValue();
    }

    public void broken(final int adcValue)
    {
        // The failure state is entered before the BV code is set and the message is logged.
        setState(ProcessorStateEnum.PROCESSOR_FAILURE);
        setTerminalCode(TerminalCode.BV);
        logError("Found broken adc (full scale): [" + adcValue + "]");
    }

    public long getRecordTime()
    {
        // Wall-clock time at each call. It is not stored.
        return System.currentTimeMillis();
    }

    public abstract void fail();
}
