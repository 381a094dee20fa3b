/*
 * Runs one feeding weighing, either the first (no earlier weight) or the second, whose result is
 * the raw weight minus the first. The constructor fixes mode-specific thresholds, calibrations and
 * range, then enters SKIPPING_FEEDING_SIGNALS; that state skips SIGNALS_TO_SKIP signals and calls
 * startFeedingWeight, moving to FEEDING_WEIGHING, where FeedingWeighingState reads the threshold
 * fields. The overridden hooks end the run in FEEDING_WEIGHT_ACQUIRED or FEEDING_WEIGHT_FAILED, or
 * retry through takeAMulligan.
 */
package com.lornerel.weightlib.feeding;

import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.Mode;
import com.lornerel.weightlib.ProcessorStateEnum;
import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.UnitOfMeasure;
import com.lornerel.weightlib.calibrations.ICalibrations;
import com.lornerel.weightlib.calibrations.PointCalibrations;
import com.lornerel.weightlib.states.AbstractWeightSignalProcessor;
import com.lornerel.weightlib.util.Range;
import com.lornerel.weightlib.util.Stats;

public class FeedingProcessor extends AbstractWeightSignalProcessor {

  private boolean forced = false;
  private UnitOfMeasure unitOfMeasure;

  /**
   * Package-private so FeedingWeighingState and SkippingFeedingSignalsState read them directly;
   * both constructors set every one of these.
   */
  int SIGNALS_TO_SKIP;
  int WEIGHT_WINDOW;
  int MINIMUM_WEIGHT;
  int MAXIMUM_WEIGHT; // in grams
  int BEST_WINDOW_THRESHOLD;
  long WEIGHT_TIMEOUT; // in milliseconds
  int BABY_DETECTION_THRESHOLD;
  int NEGATIVE_WEIGHT_GRACE_PERIOD; // in milliseconds
  int NEGATIVE_WEIGHT_GRACE_WEIGHT;

  int RESILIENCY_SKIP_INTERVAL;

  /**
   * Null during the first weighing; otherwise the first weighing's raw weight, subtracted from
   * later raw weights.
   */
  private Integer firstFeedingWeight;

  /**
   * The calibrations array needs at least one point, since PointCalibrations reads its first
   * entry.
   */
  public FeedingProcessor(Mode mode, UnitOfMeasure unitOfMeasure, Integer firstFeedingWeight, double tare, double[][] calibrations) {
    this.mode = mode;
    this.unitOfMeasure = unitOfMeasure;

    switch (mode) {
      case CONSUMER:
        SIGNALS_TO_SKIP = 6;
        WEIGHT_WINDOW = 10;
        MINIMUM_WEIGHT = 400;
        MAXIMUM_WEIGHT = 21000;
        BEST_WINDOW_THRESHOLD = 50;
        WEIGHT_TIMEOUT = 30000;
        BABY_DETECTION_THRESHOLD = 2000;
        NEGATIVE_WEIGHT_GRACE_PERIOD = 15000;
        NEGATIVE_WEIGHT_GRACE_WEIGHT = 6;
        RESILIENCY_SKIP_INTERVAL = 60;
        setCalibrations(new PointCalibrations(tare, calibrations));
        break;
      case DEMO:
        SIGNALS_TO_SKIP = 6;
        WEIGHT_WINDOW = 10;
        // DEMO drops the minimum to zero and raises the maximum and baby detection threshold, with
        // a shorter resiliency skip than CONSUMER.
        MINIMUM_WEIGHT = 0;
        MAXIMUM_WEIGHT = 45000;
        BEST_WINDOW_THRESHOLD = 50;
        WEIGHT_TIMEOUT = 30000; // in milliseconds
        BABY_DETECTION_THRESHOLD = 10000;
        NEGATIVE_WEIGHT_GRACE_PERIOD = 15000; // in milliseconds
        NEGATIVE_WEIGHT_GRACE_WEIGHT = 6;
        RESILIENCY_SKIP_INTERVAL = 15;
        setCalibrations(new PointCalibrations(tare, calibrations));
        break;
      case TESTING:
        SIGNALS_TO_SKIP = 6;
        WEIGHT_WINDOW = 10;
        MINIMUM_WEIGHT = 400;
        MAXIMUM_WEIGHT = 21000;
        BEST_WINDOW_THRESHOLD = 150;
        WEIGHT_TIMEOUT = 10000; // in milliseconds
        BABY_DETECTION_THRESHOLD = 1000;
        NEGATIVE_WEIGHT_GRACE_PERIOD = 5000; // in milliseconds
        NEGATIVE_WEIGHT_GRACE_WEIGHT = 6;
        RESILIENCY_SKIP_INTERVAL = 15;
        setCalibrations(new PointCalibrations(tare, calibrations));
        break;
      default:
        // Any other mode throws here, before range, first weight or state are set.
        throw new UnsupportedOperationException("feedings can only be done in CONSUMER, DEMO, or QA modes");
    }
    range = new Range(mode);
    this.firstFeedingWeight = firstFeedingWeight;

    logInfo("Feeding processor starting in [" + mode.name() + "] mode");
    // Entered last, once every threshold is set, because the skipping state's entry reads
    // SIGNALS_TO_SKIP from this processor.
    setState(ProcessorStateEnum.SKIPPING_FEEDING_SIGNALS);
  }

  /**
   * Takes thresholds, range data and calibrations directly instead of by mode; mode is stored but
   * not checked.
   */
  FeedingProcessor(Mode mode, Integer firstFeedingWeight,
                          int SIGNALS_TO_SKIP,
                          int WEIGHT_WINDOW,
                          int MINIMUM_WEIGHT,
                          int MAXIMUM_WEIGHT,
                          int BEST_WINDOW_THRESHOLD,
                          long WEIGHT_TIMEOUT, // in milliseconds
                          int BABY_DETECTION_THRESHOLD,
                          int NEGATIVE_WEIGHT_GRACE_PERIOD,
                          int NEGATIVE_WEIGHT_GRACE_WEIGHT,
                          int RESILIENCY_SKIP_INTERVAL,
                          double[][] rangeData,
                          ICalibrations calibrations,
                          UnitOfMeasure unitOfMeasure) {

    this.mode = mode;
    this.unitOfMeasure = unitOfMeasure;

    this.SIGNALS_TO_SKIP = SIGNALS_TO_SKIP;
    this.WEIGHT_WINDOW = WEIGHT_WINDOW;
    this.MINIMUM_WEIGHT = MINIMUM_WEIGHT;
    this.MAXIMUM_WEIGHT = MAXIMUM_WEIGHT;
    this.BEST_WINDOW_THRESHOLD = BEST_WINDOW_THRESHOLD;
    this.WEIGHT_TIMEOUT = WEIGHT_TIMEOUT;
    this.BABY_DETECTION_THRESHOLD = BABY_DETECTION_THRESHOLD;
    this.NEGATIVE_WEIGHT_GRACE_PERIOD = NEGATIVE_WEIGHT_GRACE_PERIOD;
    this.NEGATIVE_WEIGHT_GRACE_WEIGHT = NEGATIVE_WEIGHT_GRACE_WEIGHT;
    this.RESILIENCY_SKIP_INTERVAL = RESILIENCY_SKIP_INTERVAL;
    this.range = new Range(rangeData);
    this.firstFeedingWeight = firstFeedingWeight;

    setCalibrations(calibrations);
    setState(ProcessorStateEnum.SKIPPING_FEEDING_SIGNALS);
  }

  public boolean isFeedingWeightOne() {
    return firstFeedingWeight == null;
  }

  public int getFeedingNumber() {
    return isFeedingWeightOne()?1:2;
  }

  public void setWeight(double weight) {
    super.setWeight(weight);
  }

  /**
   * Tells the processor that a baby has been placed on the scale for feeding and that measurements
   * can start
   */
  void startFeedingWeight() {
    // Called from SkippingFeedingSignalsState.onProceed after the skipped signals run out.
    setState(ProcessorStateEnum.FEEDING_WEIGHING);
    logInfo("Starting weight " + getFeedingNumber());
  }

  @Override
  protected void tentativeWeightAcquired(double weight, TerminalCode awacAction, Stats stats, long startTime) {

    if (isFeedingWeightOne()) {
      weightAcquired(weight, awacAction, stats);
      return;
    }

    if (getFeedingWeight() > 0) {
      weightAcquired(weight, awacAction, stats);
      return;
    }

    final long timeSinceDetection = getCurrentTime() - startTime;
    // Pads the raw weight by NEGATIVE_WEIGHT_GRACE_WEIGHT: with a first weight of 3000, raw 2997
    // gives -3 unpadded but +3 padded (before display rounding), so the run goes on; raw 2990 pads
    // to -4 and fails with FNEG.
    final double feedingWeightNow = doGetFeedingWeight(getRawWeight() + NEGATIVE_WEIGHT_GRACE_WEIGHT);

    // Fails once the grace period has passed or the padded weight is still not positive.
    if (timeSinceDetection > NEGATIVE_WEIGHT_GRACE_PERIOD || feedingWeightNow <= 0) {
      weightFailed(TerminalCode.FNEG, stats);
      return;
    }
    // No state change here, so weighing carries on and may report a tentative weight again.
    logInfo("FNEG grace: continuing feeding");
  }

  protected void weightAcquired(double weight, TerminalCode awacAction, Stats stats) {
    // Stored before the state change, so they are in place once FEEDING_WEIGHT_ACQUIRED is
    // entered.
    setWeight(weight);
    super.setStats(stats);
    setTerminalCode(awacAction);
    setState(ProcessorStateEnum.FEEDING_WEIGHT_ACQUIRED);
    logInfo("Feeding weight [" + getFeedingNumber() + "] acquired");
  }

  @Override
  protected void weightFailed(TerminalCode awftAction, Stats stats) {
    setWeight(stats.average);
    setTerminalCode(awftAction);
    super.setStats(stats);
    setState(ProcessorStateEnum.FEEDING_WEIGHT_FAILED);
    logError("Feeding weight [" + getFeedingNumber() + "] failed");
  }

  @Override
  protected void negativeWeight(double rawWeight, Stats stats) {
    logWarn("Weight [" + getFeedingNumber() + "] of [" + rawWeight + "g] was below zero");
    // Negative, under-minimum and baby-on events are retried rather than ended: takeAMulligan gets
    // a per-weighing intermediate code, RESILIENCY_SKIP_INTERVAL and the skipping state.
    takeAMulligan(isFeedingWeightOne()? IntermediateCode.FNW1: IntermediateCode.FNW2, stats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_FEEDING_SIGNALS);
  }

  @Override
  protected void weightUnderMinimum(double rawWeight, Stats stats) {
    logWarn("Weight [" + getFeedingNumber() + "] of [" + rawWeight + "g] was below minimum of " + MINIMUM_WEIGHT);
    takeAMulligan(isFeedingWeightOne()? IntermediateCode.FZW1: IntermediateCode.FZW2, stats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_FEEDING_SIGNALS);
  }

  @Override
  protected void weightOverMaximum(double rawWeight, Stats stats) {
    // Unlike the low-weight cases, an over-maximum weight ends the run with FOW1 or FOW2 instead
    // of retrying.
    setTerminalCode(isFeedingWeightOne()? TerminalCode.FOW1: TerminalCode.FOW2);
    setState(ProcessorStateEnum.FEEDING_WEIGHT_FAILED);
    super.setStats(stats);
    setWeight(stats.average);
    logWarn("Weight [" + getFeedingNumber() + "] of [" + rawWeight + "g] was above maximum of " + MAXIMUM_WEIGHT);
  }

  @Override
  public void fail() {
    setState(ProcessorStateEnum.PROCESSOR_FAILURE);
    setTerminalCode(TerminalCode.FSS);
  }

  protected boolean isTimeout(long startTime) {
    // Strictly greater: in CONSUMER mode exactly 30000 ms has not yet timed out.
    return (getCurrentTime() - startTime) > WEIGHT_TIMEOUT;
  }

  protected long getCurrentTime() {
    // Clock for isTimeout and the grace check; protected so it can be overridden.
    return System.currentTimeMillis();
  }

  public int getRawFeedingWeight() {
    if (isFeedingWeightOne()) {
      return 0;
    }

    // Unrounded integer difference that can be negative, e.g. raw 3120 with a first weight of 3000
    // gives 120.
    return getRawWeight() - firstFeedingWeight;
  }

  public double getFeedingWeight() {
    if (isFeedingWeightOne()) {
      return 0.0;
    }

    return doGetFeedingWeight(getRawWeight());
  }

  private double doGetFeedingWeight(int rawWeight) {
    // Also called with a padded raw weight by the grace check.
    return roundWeightForDisplay(rawWeight - firstFeedingWeight, unitOfMeasure);
  }

  public double getDisplayWeight(UnitOfMeasure unitOfMeasure) {
    if (isFeedingWeightOne()) {
      return super.getDisplayWeight(unitOfMeasure);
    }
    // The second weighing's display weight comes from roundingUtils, not from rounding the
    // difference.
    double calculatedFeedingWeight = roundingUtils.calculateSecondFeedingWeight(firstFeedingWeight, getRawWeight(), unitOfMeasure).doubleValue();

    // Side effect: forced is set when this differs from the base display weight by over 0.001, so
    // getForced reflects the last call.
    forced = Math.abs(calculatedFeedingWeight - super.getDisplayWeight(unitOfMeasure))>0.001d;

    return calculatedFeedingWeight;
  }

  public boolean getForced() {
    return forced;
  }

  @Override
  public void babyOnDetected(Stats stats) {
    logWarn("Baby on event detected");
    takeAMulligan(isFeedingWeightOne()? IntermediateCode.FBN1: IntermediateCode.FBN2, stats, RESILIENCY_SKIP_INTERVAL, ProcessorStateEnum.SKIPPING_FEEDING_SIGNALS);
  }

  @Override
  public void cancelRun() {
    logInfo("User cancelled the run");
    // Cancelling ends the run without storing weight or stats, with FCC1 or FCC2 by weighing.
    setState(ProcessorStateEnum.FEEDING_WEIGHT_FAILED);
    setTerminalCode(isFeedingWeightOne() ? TerminalCode.FCC1 : TerminalCode.FCC2);
  }
}
