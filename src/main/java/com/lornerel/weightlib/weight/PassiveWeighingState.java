/*
 * Collects every converted signal while in passive mode, without judging each one. When finish is
 * called, it takes the best window's stats and submits their average as the weight. The code is
 * WPW if that window's range is within PASSIVE_WEIGHT_RANGE, else WPU.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.states.AbstractProcessorState;
import com.lornerel.weightlib.states.SignalProcessor;
import com.lornerel.weightlib.util.FifoQueue;
import com.lornerel.weightlib.util.Stats;

public class PassiveWeighingState extends AbstractProcessorState
{
	private FifoQueue<Double> values;
	private Stats stats;

	@Override
	public void entry(SignalProcessor processor)
	{
		WeightProcessor wp = (WeightProcessor)processor;
		// The queue is built with the mode's WEIGHT_WINDOW.
		values = new FifoQueue<Double>(wp.WEIGHT_WINDOW);
	}

	@Override
	public void processRealtimeAdc(SignalProcessor processor, int adc)
	{
		double grams = processor.convertAdcToGrams(adc);
		values.add(grams);
	}

	public void finish(WeightProcessor processor)
	{
		stats = values.getBestWindowStats();

		// With PASSIVE_WEIGHT_RANGE 50, a best-window range of 30 gives WPW and 60 gives WPU.
		TerminalCode codeToSubmit = stats.getTotalRange() <= processor.PASSIVE_WEIGHT_RANGE
			? TerminalCode.WPW
			: TerminalCode.WPU;

		processor.weightAcquired(stats.average, codeToSubmit, stats);
	}
}
