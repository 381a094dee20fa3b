/*
 * Read side of a tare processor: signal and log history, tare raw and in grams, terminal code
 * name, stats JSON.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.states.ISignalProcessor;

import java.util.List;

public interface ITareProcessor extends ISignalProcessor {
	List<?extends Number> getRawSignalLog();
	List<String> getLogLines();
	@Override
	double getTare();
	int getTareInGrams();
	String getTerminalCodeName();
	String getStatsJson();
}
