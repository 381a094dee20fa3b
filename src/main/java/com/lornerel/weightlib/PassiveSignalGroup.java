/*
 * Pairs a list of ADC readings with their secondsAgo value. isEmpty assumes the list is non-null,
 * and isNewerThan compares strictly, so equal ages are not newer.
 */
package com.lornerel.weightlib;

import java.util.List;

public class PassiveSignalGroup {

	private int secondsAgo;
	private List<AdcTuple> adcSignals;

	public PassiveSignalGroup(int secondsAgo, List<AdcTuple> adcSignals) {
		this.secondsAgo = secondsAgo;
		this.adcSignals = adcSignals;
	}

	public int getSecondsAgo() {
		return secondsAgo;
	}

	public List<AdcTuple> getAdcSignals() {
		return adcSignals;
	}

	public boolean isEmpty() {
		return (adcSignals.size() == 0);
	}

	public boolean isNewerThan(int seconds) {
		return (secondsAgo < seconds);
	}

}
