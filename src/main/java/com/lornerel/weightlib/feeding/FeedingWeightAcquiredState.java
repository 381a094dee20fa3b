package com.lornerel.weightlib.feeding;

import com.lornerel.weightlib.states.AbstractProcessorState;

  /**
   * A feeding weight has been acquired.
   * @see com.lornerel.weightlib.feeding.FeedingProcessor
   */
public class FeedingWeightAcquiredState extends AbstractProcessorState {

}
