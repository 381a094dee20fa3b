/*
 * Skip state that drops a set number of signals before taring; on entry it loads
 * TARE_SIGNALS_TO_SKIP, and its proceed hook starts taring.
 */
package com.lornerel.weightlib.tare;

import com.lornerel.weightlib.states.AbstractSkippingState;
import com.lornerel.weightlib.states.SignalProcessor;

public class SkippingTareSignalsState extends AbstractSkippingState {
	@Override
	public void entry(SignalProcessor p) {
		TareProcessor tp = (TareProcessor) p;
		this.setSignalsToSkip(tp.TARE_SIGNALS_TO_SKIP);
		super.entry(p);
	}
	
	@Override
	protected void onProceed(SignalProcessor p) {
		TareProcessor tp = (TareProcessor) p;
		tp.startTare();
	}
}
