/*
 * Runs one weighing as a state machine. The mode picks the thresholds, calibrations and starting
 * state, and the state objects call back into this class to change state. The normal flow is
 * skipping signals, then startWeight into WEIGHING, then weightAcquired or a failure path.
 * Below-minimum, negative and baby-on readings instead retake the weighing through takeAMulligan
 * back into skipping. Afterwards, getDisplayWeight and isNewPreviousWeight compare the raw weight
 * with the previous weight given to the constructor, within a per-unit forcing delta.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.UnitOfMeasure;
import com.lornerel.weightlib.calibrations.ICalibrations;
import com.lornerel.weightlib.calibrations.IdentityCalibrations;
import com.lornerel.weightlib.calibrations.PointCalibrations;
import com.lornerel.weightlib.states.AbstractWeightSignalProcessor;
import com.lornerel.weightlib.util.Range;
import com.lornerel.weightlib.util.Stats;

import java.util.List;

/**
 * Weight signal processor whose thresholds and calibrations depend on the {@link Mode} it runs in.
 */
public class WeightProcessor extends AbstractWeightSignalProcessor implements IWeightProcessor
{
	//region fields
	private boolean forced = false;

	/**
	 * These package-private thresholds are read directly by the state classes and are set only in
	 * a constructor. WEIGHT_TIMEOUT is in milliseconds, matching System.currentTimeMillis in
	 * isTimeout.
	 */
	int SIGNALS_TO_SKIP;
	int WEIGHT_WINDOW;
	int MINIMUM_WEIGHT;
	int MAXIMUM_WEIGHT;
	int BEST_WINDOW_THRESHOLD;
	long WEIGHT_TIMEOUT;
	int BABY_DETECTION_THRESHOLD;
	int RESILIENCY_SKIP_INTERVAL;
	int TARE_DRIFT_MINIMUM;
	int TARE_DRIFT_MAXIMUM;
	int TARE_DRIFT_RANGE;
	int NEGATIVE_TARE_WEIGHT;
	int TARE_DRIFT_TIME;
	/**
	 * This is the previous weight given by the caller. When it is null, no forcing happens and
	 * every weight counts as new.
	 */
	private Integer lastWeight;
	/**
	 * Only the public constructor's PASSIVE case sets this; otherwise it stays 0.
	 */
	int PASSIVE_WEIGHT_RANGE;
	//endregion fields

	//region contructors
	WeightProcessor(
		Mode mode,
		Integer lastWeight,
		double tmpTempDeltaRatio,
		int signalsToSkip,
		int weightWindow,
		int minimumWeight,
		int maximumWeight,
		int bestWindowThreshold,
		long weightTimeout,
		int babyDetectionThreshold,
		int resiliencySkipInterval,
		int tareDriftMinimum,
		int tareDriftMaximum,
		int tareDriftRange,
		int negativeTareWeight,
		int tareDriftTime,
		double[][] rangeData,
		ICalibrations calibrationsInjection)
	{
		// Takes every threshold as given instead of from the mode table. PASSIVE_WEIGHT_RANGE is
		// left at 0, and the run always starts by skipping signals.
		this.mode = mode;

		SIGNALS_TO_SKIP = signalsToSkip;
		WEIGHT_WINDOW = weightWindow;
		MINIMUM_WEIGHT = minimumWeight;
		MAXIMUM_WEIGHT = maximumWeight;
		BEST_WINDOW_THRESHOLD = bestWindowThreshold;
		WEIGHT_TIMEOUT = weightTimeout;
		BABY_DETECTION_THRESHOLD = babyDetectionThreshold;
		RESILIENCY_SKIP_INTERVAL = resiliencySkipInterval;
		TARE_DRIFT_MINIMUM = tareDriftMinimum;
		TARE_DRIFT_MAXIMUM = tareDriftMaximum;
		TARE_DRIFT_RANGE = tareDriftRange;
		NEGATIVE_TARE_WEIGHT = negativeTareWeight;
		TARE_DRIFT_TIME = tareDriftTime;
		// The range comes from the given table here rather than from the mode.
		range = new Range(rangeData);
		this.lastWeight = lastWeight;

		setCalibrations(calibrationsInjection);

		setState(ProcessorStateEnum.SKIPPING_WEIGHT_SIGNALS);
	}

	public WeightProcessor(
		Mode mode,
		Integer lastWeight,
		double tmpTempDeltaRatio,
		double[][] points)
	{
		this.mode = mode;

		// Skipping signals is the start state for every mode except PASSIVE.
		ProcessorStateEnum initialWeightProcessorState = ProcessorStateEnum.SKIPPING_WEIGHT_SIGNALS;

		switch(this.mode)
		{
			case TESTING:
				SIGNALS_TO_SKIP = 6;
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = 400;
				MAXIMUM_WEIGHT = 21000;
				BEST_WINDOW_THRESHOLD = 150;
				WEIGHT_TIMEOUT = 10 * 1000;
				BABY_DETECTION_THRESHOLD = 1000;
				RESILIENCY_SKIP_INTERVAL = 10;
				TARE_DRIFT_MINIMUM = 5;
				TARE_DRIFT_MAXIMUM = 30;
				TARE_DRIFT_RANGE = 20;
				NEGATIVE_TARE_WEIGHT = 50;
				TARE_DRIFT_TIME = 10;
				setCalibrations(new PointCalibrations(tmpTempDeltaRatio, points));
				break;

			case DEMO:
				SIGNALS_TO_SKIP = 6;
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = 0;
				MAXIMUM_WEIGHT = 45000;
				BEST_WINDOW_THRESHOLD = 150;
				WEIGHT_TIMEOUT = 30 * 1000;
				BABY_DETECTION_THRESHOLD = 20000;
				RESILIENCY_SKIP_INTERVAL = 15;
				TARE_DRIFT_MINIMUM = 5;
				// Because the minimum (5) is above the maximum (4) and TARE_DRIFT_TIME is 0, free
				// running never checks tare drift in this mode.
				TARE_DRIFT_MAXIMUM = 4;
				TARE_DRIFT_RANGE = 0;
				NEGATIVE_TARE_WEIGHT = 500;
				TARE_DRIFT_TIME = 0;
				setCalibrations(new PointCalibrations(tmpTempDeltaRatio, points));
				break;

			case PASSIVE:
				SIGNALS_TO_SKIP = 0; // Passive mode skips no signals
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = 400;
				MAXIMUM_WEIGHT = 21000;
				BEST_WINDOW_THRESHOLD = 80;
				WEIGHT_TIMEOUT = 30 * 1000;
				BABY_DETECTION_THRESHOLD = 20000;
				RESILIENCY_SKIP_INTERVAL = 15;
				PASSIVE_WEIGHT_RANGE = 50;
				TARE_DRIFT_MINIMUM = 5;
				TARE_DRIFT_MAXIMUM = 4;
				TARE_DRIFT_RANGE = 0;
				NEGATIVE_TARE_WEIGHT = 500;
				TARE_DRIFT_TIME = 0;
				setCalibrations(new PointCalibrations(tmpTempDeltaRatio, points));
				// Passive runs start collecting at once and skip the skipping state.
				initialWeightProcessorState = ProcessorStateEnum.PASSIVE_WEIGHING;
				break;

			case CALIBRATION:
				SIGNALS_TO_SKIP = 6;
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = Integer.MIN_VALUE;
				MAXIMUM_WEIGHT = Integer.MAX_VALUE;
				BEST_WINDOW_THRESHOLD = 80;
				WEIGHT_TIMEOUT = 15 * 1000;
				BABY_DETECTION_THRESHOLD = 1000;
				RESILIENCY_SKIP_INTERVAL = 0;
				TARE_DRIFT_MINIMUM = 5;
				TARE_DRIFT_MAXIMUM = 4;
				TARE_DRIFT_RANGE = 0;
				NEGATIVE_TARE_WEIGHT = 500;
				TARE_DRIFT_TIME = 0;
				// Calibration runs use identity calibrations instead of point calibrations.
				setCalibrations(new IdentityCalibrations(tmpTempDeltaRatio));
				break;

			case CONSUMER:
				SIGNALS_TO_SKIP = 6;
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = 400;
				MAXIMUM_WEIGHT = 21000;
				BEST_WINDOW_THRESHOLD = 80;
				WEIGHT_TIMEOUT = 30 * 1000;
				BABY_DETECTION_THRESHOLD = 2000;
				RESILIENCY_SKIP_INTERVAL = 60;
				TARE_DRIFT_MINIMUM = 3;
				TARE_DRIFT_MAXIMUM = 10;
				TARE_DRIFT_RANGE = 4;
				NEGATIVE_TARE_WEIGHT = 50;
				TARE_DRIFT_TIME = 3;
				setCalibrations(new PointCalibrations(tmpTempDeltaRatio, points));
				break;

			case VERIFICATION:
				SIGNALS_TO_SKIP = 6;
				WEIGHT_WINDOW = 10;
				MINIMUM_WEIGHT = 100;
				MAXIMUM_WEIGHT = 21000;
				BEST_WINDOW_THRESHOLD = 80;
				WEIGHT_TIMEOUT = 15 * 1000;
				BABY_DETECTION_THRESHOLD = 1000;
				RESILIENCY_SKIP_INTERVAL = 0;
				TARE_DRIFT_MINIMUM = 5;
				TARE_DRIFT_MAXIMUM = 4;
				TARE_DRIFT_RANGE = 0;
				NEGATIVE_TARE_WEIGHT = 500;
				TARE_DRIFT_TIME = 0;
				setCalibrations(new PointCalibrations(tmpTempDeltaRatio, points));
				break;

			// An unlisted mode leaves every threshold at 0 and sets no calibrations.
			default:
				break;
		}

		range = new Range(mode);

		this.lastWeight = lastWeight;

		logInfo("Weight processor starting in [" + mode.name() + "] mode");
		logInfo("Previous weight: [" + this.lastWeight + "]");

		// The state is set last, after thresholds, calibrations and range are in place.
		setState(initialWeightProcessorState);
	}
	//endregion contructors

	//region overrides
	@Override
	public void setWeight(double weight)
	{
		super.setWeight(weight);
	}

	void startWeight()
	{
		// The switch to WEIGHING is what SkippingWeightSignalsState triggers once its skip count
		// is used up.
		setState(ProcessorStateEnum.WEIGHING);
		logInfo("Starting weight");
	}

	protected void weightAcquired(double weight, TerminalCode terminalCode, Stats stats)
	{
		// The weight, stats and code are stored before the state switch, so they are already set
		// when WEIGHT_ACQUIRED is entered.
		setWeight(weight);
		super.setStats(stats);
		setTerminalCode(terminalCode);
		setState(ProcessorStateEnum.WEIGHT_ACQUIRED);
		logInfo("Weight acquired");
	}

	@Override
	protected void weightFailed(TerminalCode reason, Stats stats)
	{
		// A failure still records the window average as the weight.
		setWeight(stats.average);
		setTerminalCode(reason);
		super.setStats(stats);
		setState(ProcessorStateEnum.WEIGHT_FAILED);
		logError("Weight failed");
	}

	@Override
	protected void weightUnderMinimum(double weight, Stats stats)
	{
		logWarn("Weight [" + weight + "] was below minimum of " + MINIMUM_WEIGHT);
		// A below-minimum reading is not final. It records WZW and skips RESILIENCY_SKIP_INTERVAL
		// signals before weighing again.
		takeAMulligan(IntermediateCode.WZW, stats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_WEIGHT_SIGNALS);
	}

	@Override
	protected void negativeWeight(double weight, Stats stats)
	{
		logWarn("Weight [" + weight + "] was negative");
		takeAMulligan(IntermediateCode.WNW, stats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_WEIGHT_SIGNALS);
	}

	@Override
	protected void weightOverMaximum(double weight, Stats stats)
	{
		// Unlike low or negative readings, an over-maximum reading ends the run at once with WOW
		// and gets no retry.
		setTerminalCode(TerminalCode.WOW);
		setState(ProcessorStateEnum.WEIGHT_FAILED);
		super.setStats(stats);
		setWeight(stats.average);
		logWarn("Weight [" + weight + "] was over maximum of " + MAXIMUM_WEIGHT);
	}

	@Override
	public void fail()
	{
		// A processor failure gets its own state and the WSS code.
		setState(ProcessorStateEnum.PROCESSOR_FAILURE);
		setTerminalCode(TerminalCode.WSS);
	}

	@Override
	protected boolean isTimeout(long weighingStartUtcMs)
	{
		// With CONSUMER's 30000 ms, a weighing started at 1000 times out at 31001, since 30001 >
		// 30000.
		return getCurrentTime() - weighingStartUtcMs > WEIGHT_TIMEOUT;
	}

	@Override
	public double getDisplayWeight(UnitOfMeasure unitOfMeasure)
	{
		// Forcing: if the raw weight is within the forcing delta of the previous weight, the
		// rounded previous weight is shown. For example, previous 5000, raw 5003 and metric delta
		// 4 give |5000 - 5003| = 3, so 5000 is shown rounded.
		if (lastWeight == null)
		{
			return super.getDisplayWeight(unitOfMeasure);
		}

		final int FORCING_ZONE = getForcingWeightDelta(unitOfMeasure);

		int delta = Math.abs(lastWeight - getRawWeight());

		// Previous weight differs by more than the forcing delta, so don't force it
		if (delta > FORCING_ZONE)
		{
			return super.getDisplayWeight(unitOfMeasure);
		}

		double forcedDisplayWeight = roundWeightForDisplay(lastWeight, unitOfMeasure);
		double computedDisplayWeight = roundWeightForDisplay(getRawWeight(), unitOfMeasure);

		// forced is set only when forcing changes the displayed value, not when both values round
		// the same.
		if (forcedDisplayWeight != computedDisplayWeight)
		{
			forced = true;
		}

		return forcedDisplayWeight;
	}

	/**
	 * The weight counts as a new previous weight only if there is no last weight or if it differs
	 * from the last weight by more than the forcing delta for the given unit.
	 */
	@Override
	public boolean isNewPreviousWeight(UnitOfMeasure unitOfMeasure)
	{
		if (lastWeight == null)
		{
			// Without a last weight, it's always new.
			return true;
		}

		final int previousWeightDelta = getForcingWeightDelta(unitOfMeasure);
		// This uses the same delta as getDisplayWeight, so a difference of exactly 4 in metric is
		// not new, but 5 is.
		int delta = Math.abs(getRawWeight() - lastWeight);
		return delta > previousWeightDelta;
	}

	@Override
	public boolean getForced()
	{
		return forced;
	}

	@Override
	protected void tentativeWeightAcquired(double weight, TerminalCode reason, Stats stats, long utcMs)
	{
		// A tentative weight is accepted straight away, with the same effect as weightAcquired.
		weightAcquired(weight, reason, stats);
	}

	@Override
	protected long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	//endregion overrides

	public void beginFreeRunningState(boolean hasActiveTare)
	{
		logInfo("Entering free run state; active tare: " + hasActiveTare);

		// The flag is set on the enum's state object before the switch. FreeRunningState.entry
		// resets only its window and counter, so the flag survives entry.
		ProcessorStateEnum state = ProcessorStateEnum.FREE_RUNNING;
		FreeRunningState freeRunningState = (FreeRunningState)state.getStateObject();
		freeRunningState.setHasActiveTare(hasActiveTare);

		setState(state);
	}

	void clearRawSignalList()
	{
		getRawSignalLog().clear();
	}

	public void truncateRawSignalList(int newSize)
	{
		List<? extends Number> list = getRawSignalLog();

		// Drops only the oldest entry, even if the list exceeds newSize by more than one.
		if (list.size() > newSize)
		{
			list.remove(0);
		}
	}

	//region private methods
	private int getForcingWeightDelta(UnitOfMeasure unitOfMeasure)
	{
		// A null unit gets the same delta of 4 as any unit other than imperial.
		if (unitOfMeasure == null)
		{
			return 4;
		}

		switch(unitOfMeasure)
		{
			case imperial:
				return 3; // forcing delta for imperial

			default:
				return 4; // forcing delta for every other unit
		}
	}
	//endregion private methods

	@Override
	public void babyOnDetected(Stats rawWeightStats)
	{
		// A baby-on detection retries like a below-minimum weight, recording WBN and going back to
		// skipping signals.
		takeAMulligan(IntermediateCode.WBN, rawWeightStats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_WEIGHT_SIGNALS);
	}

	@Override
	public void cancelRun()
	{
		logInfo("User cancelled the run");
		// A cancelled run ends as a failure with WCC, but keeps whatever weight and stats were
		// last set.
		setState(ProcessorStateEnum.WEIGHT_FAILED);
		setTerminalCode(TerminalCode.WCC);
	}
}
