/*
 * Read side of a weight processor: the display and raw weight, forcing, logs, stats and result
 * codes, plus the call that switches it into free running.
 */
package com.lornerel.weightlib.weight;

import com.lornerel.weightlib.UnitOfMeasure;
import com.lornerel.weightlib.states.ISignalProcessor;

import java.util.List;

public interface IWeightProcessor extends ISignalProcessor
{
	boolean getForced();
	double getDisplayWeight(UnitOfMeasure unitOfMeasure);
	int getRawWeight();
	boolean isNewPreviousWeight(UnitOfMeasure unitOfMeasure);
	List<String> getLogLines();
	String getStatsJson();
	String getTerminalCodeName();
	String getIntermediateCodeName();
	List<? extends Number> getRawSignalLog();
	/**
	 * Passes the active-tare flag to the free-running state before it is entered.
	 */
	void beginFreeRunningState(boolean hasActiveTare);
}
