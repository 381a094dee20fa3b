/*
 * Drives tare acquisition as a state machine: it starts in the signal-skipping state, TaringState
 * reports each full window through tareAcquired or resetTaring, and a reading drop beyond
 * BABY_OFF_THRESHOLD grams calls babyOffDetected to restart skipping. Outcomes set a state and
 * terminal code: TVT on success, TU after too many attempts, TTV when consecutive averages differ
 * by more than TARE_MAX_DELTA grams.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.calibrations.ICalibrations;
import com.lornerel.weightlib.calibrations.PointCalibrations;
import com.lornerel.weightlib.calibrations.StandardCalibrations;
import com.lornerel.weightlib.states.SignalProcessor;
import com.lornerel.weightlib.util.Stats;

import java.util.Date;

public class TareProcessor extends SignalProcessor implements ITareProcessor {

    /**
     * Starts at 1 and rises after each retry, so with TARE_MAX_ATTEMPTS 5 the fifth unstable
     * window fails with TU after four retries.
     */
    private int tareAttempt = 1;
    /**
     * Last average seen by tareIsWithinMaxDelta; reset to 0 on baby-off, where the attempt-1
     * shortcut skips the comparison.
     */
    private double previousTare = 0;
    /**
     * Only babyOffDetected sets it and nothing here clears it, so later baby-off events are
     * ignored.
     */
    private boolean previousBabyOff = false;

    int TARE_SIGNALS_TO_SKIP;
    int TARE_WINDOW;
    int TARE_THRESHOLD;
    int TARE_MAX_ATTEMPTS;
    int TARE_MAX_DELTA;
    int BABY_OFF_THRESHOLD;
    int BABY_OFF_SKIP_INTERVAL;

    TareProcessor(
			int tareSignalsToSkip, 
			int tareWindow, 
			int tareThreshold,
			int tareMaxAttempts,
			int tareMaxDelta, 
			int babyOffThreshold, 
			int babyOffSkipInterval, 
			ICalibrations calibrations) {
        super();

        this.TARE_SIGNALS_TO_SKIP = tareSignalsToSkip;
        this.TARE_WINDOW = tareWindow;
        this.TARE_THRESHOLD = tareThreshold;
        this.TARE_MAX_ATTEMPTS = tareMaxAttempts;
        this.TARE_MAX_DELTA = tareMaxDelta;
        this.BABY_OFF_THRESHOLD = babyOffThreshold;
        this.BABY_OFF_SKIP_INTERVAL = babyOffSkipInterval;
        setCalibrations(calibrations);

		this.setState(ProcessorStateEnum.SKIPPING_TARE_SIGNALS);
    }
    
    /**
     * Only CALIBRATION ignores pointCalibrations, using StandardCalibrations; TESTING differs from
     * CONSUMER only in a max delta of 500 and a skip interval of 10.
     */
    public TareProcessor(Mode mode, double[][] pointCalibrations, Integer passiveSeconds) {
		switch(mode) {
			case CALIBRATION:
				this.TARE_SIGNALS_TO_SKIP = 6;
        		this.TARE_WINDOW = 20;
        		this.TARE_THRESHOLD = 5;
        		this.TARE_MAX_ATTEMPTS = 5;
        		this.TARE_MAX_DELTA = 1000;
        		this.BABY_OFF_THRESHOLD = 100;
        		this.BABY_OFF_SKIP_INTERVAL = 20;
        		setCalibrations(new StandardCalibrations());
				break;
			case VERIFICATION:
				this.TARE_SIGNALS_TO_SKIP = 6;
        		this.TARE_WINDOW = 20;
        		this.TARE_THRESHOLD = 5;
        		this.TARE_MAX_ATTEMPTS = 5;
        		this.TARE_MAX_DELTA = 1000;
        		this.BABY_OFF_THRESHOLD = 100;
        		this.BABY_OFF_SKIP_INTERVAL = 20;
        		setCalibrations(new PointCalibrations(0, pointCalibrations));
				break;
			case PASSIVE:
			case CONSUMER:
				this.TARE_SIGNALS_TO_SKIP = 6;
        		this.TARE_WINDOW = 8;
        		this.TARE_THRESHOLD = 10;
        		this.TARE_MAX_ATTEMPTS = 5;
        		this.TARE_MAX_DELTA = 1000;
        		this.BABY_OFF_THRESHOLD = 1000;
        		this.BABY_OFF_SKIP_INTERVAL = 20;
        		setCalibrations(new PointCalibrations(0, pointCalibrations));
				break;
			case DEMO:
				// Looser thresholds than the consumer settings
				this.TARE_SIGNALS_TO_SKIP = 6;
        		this.TARE_WINDOW = 8;
        		this.TARE_THRESHOLD = 20;
        		this.TARE_MAX_ATTEMPTS = 5;
        		this.TARE_MAX_DELTA = 10000;
        		this.BABY_OFF_THRESHOLD = 20000;
        		this.BABY_OFF_SKIP_INTERVAL = 20;
        		setCalibrations(new PointCalibrations(0, pointCalibrations));
				break;
			case TESTING:
				this.TARE_SIGNALS_TO_SKIP = 6;
        		this.TARE_WINDOW = 8;
        		this.TARE_THRESHOLD = 10;
        		this.TARE_MAX_ATTEMPTS = 5;
        		this.TARE_MAX_DELTA = 500;
        		this.BABY_OFF_THRESHOLD = 1000;
        		this.BABY_OFF_SKIP_INTERVAL = 10;
        		setCalibrations(new PointCalibrations(0, pointCalibrations));
        		break;
        }

		if(passiveSeconds != null) {
			// Log when the passive tare was taken, passiveSeconds ago
			long passiveAgeInMs = System.currentTimeMillis() - (passiveSeconds.intValue() * 1000);
			String passiveString = LOG_TIME_FORMATTER.format(new Date(passiveAgeInMs));
			getLogLines().add("Passive Tare: " + passiveString);
		}

		this.logInfo("Tare processor starting in [" + mode.name() + "] mode with calibrations " + getCalibrations().toString());
		this.setState(ProcessorStateEnum.SKIPPING_TARE_SIGNALS);
    }

	public TareProcessor(Mode mode, double[][] pointCalibrations) {
		this(mode, pointCalibrations, null);
	}

	@Override
	public String getStatsJson() {
		return "["+super.getStatsJson() +"]";
	}
	
	@Override
	public int getTareInGrams() {
		// Rounds half up, so 12.5 g gives 13 and -12.5 g gives -12.
		return (int) Math.round(calibrations.convertTareToGrams(getTare()));
	}

	/**
	 * If the delta check fails, that check has already set TARE_FAILED with TTV, so nothing more
	 * is done here.
	 */
	void tareAcquired(double tare, Stats stats) {
		if (tareIsWithinMaxDelta(tare)) {
			setTare(tare);
			setStats(stats);
			this.setState(ProcessorStateEnum.TARE_ACQUIRED);
			this.setTerminalCode(TerminalCode.TVT);
			this.logInfo("Tare acquired");
		}
	}

	void startTare() {
		this.setState(ProcessorStateEnum.TARING);
		this.logInfo("Starting tare");
	}

	/**
	 * The attempt limit is checked before the delta, so the final attempt fails with TU and still
	 * stores avgTare and stats.
	 */
	void resetTaring(double avgTare, Stats stats) {
		if(tareAttempt >= TARE_MAX_ATTEMPTS) {
			// Max attempts reached, fail the tare
			setTare(avgTare);
			setStats(stats);
			this.setState(ProcessorStateEnum.TARE_FAILED);
			this.setTerminalCode(TerminalCode.TU);
			this.logError("Tare exceeded maximum attempts");
		} else if(tareIsWithinMaxDelta(avgTare)) {
			// Restores the normal count in case a baby-off event changed it; startTare then
			// returns straight to TARING without skipping.
			configureSkipInterval(TARE_SIGNALS_TO_SKIP);
			startTare();
			setStats(stats);
			this.logInfo("Retrying tare - attempt [" + tareAttempt + "]");
			tareAttempt ++;
		}
	}

	/**
	 * Restarts skipping with BABY_OFF_SKIP_INTERVAL and clears attempt history, so the next
	 * average skips the delta comparison.
	 */
	void babyOffDetected() {
		// Only react to the first baby off event
		if (!previousBabyOff) {
			this.logInfo("Baby off event detected.  Restarting tare. Skipping signals");
			this.setState(ProcessorStateEnum.SKIPPING_TARE_SIGNALS);
			// Set after the state change; SkippingTareSignalsState.entry writes
			// TARE_SIGNALS_TO_SKIP into the same count.
			configureSkipInterval(BABY_OFF_SKIP_INTERVAL);

			tareAttempt = 1;
			previousTare = 0;
			previousBabyOff = true;
		}
	}

	/**
	 * Writes to the skip state object held by ProcessorStateEnum, so it applies whenever that
	 * object next skips.
	 */
	private void configureSkipInterval(int skipInterval) {
		this.logInfo("Setting tare skip interval to [" + skipInterval + "]");
		SkippingTareSignalsState state = (SkippingTareSignalsState)ProcessorStateEnum.SKIPPING_TARE_SIGNALS.getStateObject();
		state.setSignalsToSkip(skipInterval);
	}

	/**
	 * Always records newTare as previousTare, even on attempt 1 or failure, and a failure also
	 * sets TARE_FAILED with TTV. Example: averages 8000 then 8400 counts; if 400 counts converts
	 * to 1200 g, that exceeds a max of 1000.
	 */
	private boolean tareIsWithinMaxDelta(double newTare) {
		double oldTare = previousTare;
		double delta = Math.abs(oldTare - newTare);
		double gramsDelta = getCalibrations().convertTareToGrams(delta);
		previousTare = newTare;
		if(tareAttempt == 1) {
			return true;
		}
		if(gramsDelta > TARE_MAX_DELTA) {
			setState(ProcessorStateEnum.TARE_FAILED);
			setTerminalCode(TerminalCode.TTV);
			this.logError(String.format("Difference between two tare attempts of [%.1f] and [%.1f] was larger than max of [%d]", oldTare, newTare, TARE_MAX_DELTA));
			return false;
		}
		return true;
	}

	@Override
	public void cancelRun() {
		// Not used for taring
	}

	@Override
	public void fail() {
		this.logError("Processor failure");
		this.setState(ProcessorStateEnum.PROCESSOR_FAILURE);
		this.setTerminalCode(TerminalCode.TSS);
	}
}
