/*
 * Supplies the weighing algorithm in AbstractWeighingState with this processor's mode thresholds
 * and with the terminal codes for baby-off, wiggly, unstable and valid outcomes.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.TerminalCode;
import com.lornerel.weightlib.states.AbstractWeighingState;
import com.lornerel.weightlib.states.AbstractWeightSignalProcessor;

public class WeighingState extends AbstractWeighingState
{
	private WeightProcessor weightProcessor;

	@Override
	protected void setProcessor(AbstractWeightSignalProcessor processor)
	{
		// The processor is kept as a WeightProcessor so the getters below can read its
		// package-private fields.
		weightProcessor = (WeightProcessor)processor;
	}

	@Override
	protected int getWindowSize()
	{
		return weightProcessor.WEIGHT_WINDOW;
	}

	@Override
	protected int getMinimumWeight()
	{
		// In CALIBRATION the minimum is Integer.MIN_VALUE and the maximum Integer.MAX_VALUE, so
		// neither limit constrains the weight there.
		return weightProcessor.MINIMUM_WEIGHT;
	}

	@Override
	protected int getMaximumWeight()
	{
		return weightProcessor.MAXIMUM_WEIGHT;
	}

	@Override
	protected int getBabyDetectionThreshold()
	{
		return weightProcessor.BABY_DETECTION_THRESHOLD;
	}

	@Override
	protected TerminalCode getBabyOffAction()
	{
		return TerminalCode.WBF;
	}

	@Override
	protected int getBestWindowThreshold()
	{
		return weightProcessor.BEST_WINDOW_THRESHOLD;
	}

	@Override
	protected TerminalCode getWigglyWeightAction()
	{
		return TerminalCode.WWB;
	}

	@Override
	protected TerminalCode getUnstableWeightAction()
	{
		return TerminalCode.WUS;
	}

	@Override
	protected TerminalCode getValidAction()
	{
		return TerminalCode.WVW;
	}
}
