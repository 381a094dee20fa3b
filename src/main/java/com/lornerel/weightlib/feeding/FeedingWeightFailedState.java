package com.lornerel.weightlib.feeding;

import com.lornerel.weightlib.states.AbstractProcessorState;

  /**
   * The weighing operation was unable to acquire a weight.
   * @see com.lornerel.weightlib.feeding.FeedingProcessor
   */
public class FeedingWeightFailedState extends AbstractProcessorState {
}
