/*
 * Skips the mode's SIGNALS_TO_SKIP signals, then starts the weighing through startWeight.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.states.AbstractSkippingState;
import com.lornerel.weightlib.states.SignalProcessor;

public class SkippingWeightSignalsState extends AbstractSkippingState
{
	@Override
	public void entry(SignalProcessor processor)
	{
		// The count is set before the base entry runs.
		setSignalsToSkip(((WeightProcessor)processor).SIGNALS_TO_SKIP);
		super.entry(processor);
	}

	@Override
	protected void onProceed(SignalProcessor processor)
	{
		((WeightProcessor)processor).startWeight();
	}
}
