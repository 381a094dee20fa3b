/*
 * Collects samples into a TARE_WINDOW-sized window and, once it is full, reports each new average
 * to TareProcessor as a stable tare or a retry. A fall from this run's first sample beyond
 * BABY_OFF_THRESHOLD grams is checked first and hands off to babyOffDetected instead.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.states.AbstractProcessorState;
import com.lornerel.weightlib.states.SignalProcessor;
import com.lornerel.weightlib.util.FifoQueue;
import com.lornerel.weightlib.util.Stats;

public class TaringState extends AbstractProcessorState {

	private FifoQueue<Long> values;

	private double currentTare = 0;
	private Integer firstTare = null;
	
	@Override
	public void entry(SignalProcessor p) {
		TareProcessor tp = (TareProcessor) p;
		values = new FifoQueue<Long>(tp.TARE_WINDOW);
		currentTare = 0;
		firstTare = null;
	}
	
	@Override
	public void processRealtimeAdc(SignalProcessor p, int adcIn) {
		TareProcessor tp = (TareProcessor) p;
		values.add(Long.valueOf(adcIn));

		if(firstTare == null) {
			firstTare = adcIn;
		}

		Stats stats = values.getStats();
		currentTare = stats.average;
		// Positive when the reading drops below the first sample; e.g. first 10500 and now 10000
		// gives 500 counts, converted to grams before the threshold test.
		int babyDiff = firstTare.intValue() - adcIn;
		double babyDiffInGrams = tp.getCalibrations().convertTareToGrams(babyDiff);
      	if (babyDiffInGrams > tp.BABY_OFF_THRESHOLD) {
			tp.babyOffDetected();
		} else {
			if (stats.numSamples >= tp.TARE_WINDOW) {
				tp.logInfo("Tare window full");
				double rangeUpGrams = Math.abs(tp.getCalibrations().convertTareToGrams(stats.rangeUp));
				double rangeDownGrams = Math.abs(tp.getCalibrations().convertTareToGrams(stats.rangeDown));
				// Both sides must be strictly below TARE_THRESHOLD grams; e.g. rangeUp 3 g and
				// rangeDown 6 g against 5 is unstable.
				boolean inRange = (rangeUpGrams < tp.TARE_THRESHOLD && rangeDownGrams < tp.TARE_THRESHOLD);
	
				if(inRange){
					tp.logInfo("Tare is stable at [" + currentTare + "] counts");
					tp.tareAcquired(getCurrentTare(), stats);
				} else {
					tp.logWarn("Tare unstable (using rangeUp [" + rangeUpGrams + "g], range down [" + rangeDownGrams + "g], resetting");
					tp.resetTaring(currentTare, stats);
				}
			}
		}
	}

	public double getCurrentTare() {
		return currentTare;
	}
}
