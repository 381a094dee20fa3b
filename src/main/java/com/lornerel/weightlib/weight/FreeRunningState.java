/*
 * Keeps a running weight after a weighing by averaging the most recent converted signals. Each
 * signal it also publishes that average and its stats on the WeightProcessor. During an early
 * signal budget it fails the run with TD when a full window sits a small, steady distance from
 * zero, or with TN when the average is clearly negative. Neither check runs while an active tare
 * was flagged through setHasActiveTare.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.states.AbstractProcessorState;
import com.lornerel.weightlib.states.SignalProcessor;
import com.lornerel.weightlib.util.BoundedFifoQueue;
import com.lornerel.weightlib.util.Stats;

public class FreeRunningState extends AbstractProcessorState
{
	private BoundedFifoQueue<Double> signals;
	private final int WINDOW = 10;
	private final int RAW_SIGNAL_WINDOW = 300;
	private boolean hasActiveTare = false;
	private int signalCount = 0;

	@Override
	public void entry(SignalProcessor processor)
	{
		// Entering resets the window and the counter, so the tare checks start over. hasActiveTare
		// is left as it was set.
		signals = new BoundedFifoQueue<Double>(WINDOW);
		signalCount = 0;
	}

	@Override
	public void processRealtimeAdc(SignalProcessor processor, int adc)
	{
		++signalCount;

		double grams = processor.getCalibrations().convertAdcToGrams(adc);
		signals.add(grams);

		// Running average over the most recent signals.
		Stats stats = signals.getStats();
		double weight = stats.average;

		WeightProcessor wp = (WeightProcessor)processor;
		wp.setWeight(weight);
		wp.setStats(stats);

		// Removes at most one oldest raw entry per call, so the raw log stays bounded at 300 only
		// because this runs for every signal.
		wp.truncateRawSignalList(RAW_SIGNAL_WINDOW);

		// No tare checks while an active tare is in progress.
		if (hasActiveTare)
		{
			return;
		}

		// Tare checks only run for the first TARE_DRIFT_TIME * 10 signals.
		if (signalCount > wp.TARE_DRIFT_TIME * 10)
		{
			return;
		}

		double absWeight = Math.abs(weight);

		// In CONSUMER an average of 6 with a range of 2 fails with TD. In modes where the minimum
		// (5) exceeds the maximum (4), this can never match.
		if (stats.numSamples == WINDOW
			&& absWeight >= wp.TARE_DRIFT_MINIMUM
			&& absWeight <= wp.TARE_DRIFT_MAXIMUM
			&& stats.totalRange <= wp.TARE_DRIFT_RANGE)
		{
			wp.logError("Tare drift: average of [" + weight + "] and range of [" + stats.totalRange + "]");
			wp.weightFailed(TerminalCode.TD, stats);
		}

		// Needs a full window. With NEGATIVE_TARE_WEIGHT 50, an average of -60 fails with TN.
		if (stats.numSamples == WINDOW
			&& weight < -wp.NEGATIVE_TARE_WEIGHT)
		{
			wp.logError("Negative tare: average of [" + weight + "]");
			wp.weightFailed(TerminalCode.TN, stats);
		}
	}

	public void setHasActiveTare(boolean hasActiveTare)
	{
		this.hasActiveTare = hasActiveTare;
	}
}
