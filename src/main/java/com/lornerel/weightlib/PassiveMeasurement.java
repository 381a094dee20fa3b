/*
 * Collects tare signal groups, kept ordered by age, plus one weight group, and answers timing
 * questions about them. PassiveMeasurementGatherer feeds each completed tare through addTare.
 */
package com.lornerel.weightlib;

import com.lornerel.weightlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PassiveMeasurement {

	private List<PassiveSignalGroup> tares = new ArrayList<PassiveSignalGroup>();
	private PassiveSignalGroup weight;

	public PassiveMeasurement() {}

	public PassiveMeasurement(List<PassiveSignalGroup> tares, PassiveSignalGroup weight) {
		this.tares = tares;
		this.weight = weight;
	}

	/**
	 * Null and empty groups are dropped. The list is re-sorted by ascending secondsAgo after every
	 * insert, so index 0 holds the newest tare and the last index the oldest.
	 */
	public void addTare(PassiveSignalGroup tare) {
		if (tare == null) return;
		if (tare.isEmpty()) return;
		this.tares.add(tare);
		Collections.sort(this.tares, new Comparator<PassiveSignalGroup>() {
			@Override
			public int compare(PassiveSignalGroup o1, PassiveSignalGroup o2) {
				return o1.getSecondsAgo() - o2.getSecondsAgo();
			}
		});
	}

	/**
	 * Oldest tare age minus newest; for tares 5 and 40 seconds ago this gives 35. It throws
	 * IndexOutOfBoundsException while no tare has been added.
	 */
	public int getTareTimeSpan() {
		return tares.get(tares.size() - 1).getSecondsAgo()
				- tares.get(0).getSecondsAgo();
	}

	public List<PassiveSignalGroup> getTares() {
		return tares;
	}

	public PassiveSignalGroup getWeight() {
		return weight;
	}

	public int getNumTares() {
		if (tares == null) {
			return 0;
		} else {
			return tares.size();
		}
	}

	public void addWeight(PassiveSignalGroup weight) {
		this.weight = weight;
	}

	/**
	 * Newest tare age minus weight age: a tare 30s ago and a weight 10s ago give 20. A tare and a
	 * weight must both be present.
	 */
	public int getWeightToTareTimeDifference() {
		return getTares().get(0).getSecondsAgo() - weight.getSecondsAgo();
	}

	/**
	 * Returns true for an empty list; isNewerThan is strict, so a tare exactly secondsAgo old
	 * makes this false.
	 */
	public boolean allTaresNewerThan(int secondsAgo) {
		for (PassiveSignalGroup signalGroup : tares) {
			if (!signalGroup.isNewerThan(secondsAgo)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		List<Integer> tareTimes = new ArrayList<Integer>(tares.size());
		for (PassiveSignalGroup tare : this.tares) {
			tareTimes.add(tare.getSecondsAgo());
		}
		String tareValues = StringUtils.joinNumbers(tareTimes);
		StringBuilder builder = new StringBuilder();
		builder.append("PassiveMeasurement with [").append(tares.size());
		builder.append("] tares [");
		builder.append(tareValues);
		builder.append("] seconds ago and [");
		builder.append(weight == null ? 0 : 1).append("] weight");
		return builder.toString();
	}

}
