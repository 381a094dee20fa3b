package com.lornerel.weightlib.feeding;

import com.lornerel.weightlib.states.AbstractSkippingState;
import com.lornerel.weightlib.states.SignalProcessor;

/**
  * During this state, the processor is waiting for a set of incoming signals to be
  * disregarded before a feeding weight is started.
  *
  * During this state, the normal weighing signals are ignored.
  * @see com.lornerel.weightlib.feeding.FeedingProcessor
  */
  public class SkippingFeedingSignalsState extends AbstractSkippingState {

    @Override
    public void entry(SignalProcessor processor) {
        // Set before super.entry so the skip count comes from this processor's mode.
        setSignalsToSkip(((FeedingProcessor)processor).SIGNALS_TO_SKIP);
        super.entry(processor);
    }

    /**
     * Once the skipped signals are used up, feeding weighing begins.
     */
    @Override
    protected void onProceed(SignalProcessor signalProcessor) {
      ((FeedingProcessor)signalProcessor).startFeedingWeight();
    }
}
