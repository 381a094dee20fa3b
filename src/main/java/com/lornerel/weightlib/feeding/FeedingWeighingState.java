/*
 * Supplies the generic weighing state with the feeding processor's thresholds and picks terminal
 * codes by whether this is the first or second weighing. Each getter reads the processor's fields
 * or isFeedingWeightOne at call time, so setProcessor must run first.
 */
package com.lornerel.weightlib.feeding;

import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.states.AbstractWeighingState;
import com.lornerel.weightlib.states.AbstractWeightSignalProcessor;

public class FeedingWeighingState extends AbstractWeighingState {

  private FeedingProcessor feedingProcessor;

  /**
   * The cast throws ClassCastException for any processor that is not a FeedingProcessor.
   */
  protected void setProcessor(AbstractWeightSignalProcessor processor) {
    this.feedingProcessor = (FeedingProcessor) processor;
  }

  @Override
  protected int getWindowSize() {
    return feedingProcessor.WEIGHT_WINDOW;
  }

  @Override
  protected int getMinimumWeight() {
    return feedingProcessor.MINIMUM_WEIGHT;
  }

  @Override
  protected int getMaximumWeight() {
    return feedingProcessor.MAXIMUM_WEIGHT;
  }

  @Override
  protected int getBabyDetectionThreshold() {
    return feedingProcessor.BABY_DETECTION_THRESHOLD;
  }

  @Override
  protected TerminalCode getBabyOffAction() {
    // Codes ending in 1 go to the first weighing, those ending in 2 to the second.
    return feedingProcessor.isFeedingWeightOne() ? TerminalCode.FBF1 : TerminalCode.FBF2;
  }

  @Override
  protected int getBestWindowThreshold() {
    return feedingProcessor.BEST_WINDOW_THRESHOLD;
  }

  @Override
  protected TerminalCode getWigglyWeightAction() {
    return feedingProcessor.isFeedingWeightOne() ? TerminalCode.FWB1 : TerminalCode.FWB2;
  }

  @Override
  protected TerminalCode getUnstableWeightAction() {
    return feedingProcessor.isFeedingWeightOne() ? TerminalCode.FUS1 : TerminalCode.FUS2;
  }

  @Override
  protected TerminalCode getValidAction() {
    return feedingProcessor.isFeedingWeightOne() ? TerminalCode.FW1 : TerminalCode.FW2;
  }
}
