/*
 * Stores every added value and computes average and spread statistics over the newest window
 * values, or over the tightest span of that length via getBestWindowStats. Subclasses swap the
 * storage by overriding getValues.
 */
package com.lornerel.weightlib.util;

import java.util.ArrayList;
import java.util.List;

public class FifoQueue<E extends Number> {

    private final List<E> values = new ArrayList<E>();
    /**
     * Index of the first value in the current window; once full, each add moves it on, e.g. window
     * 3 after 1,2,3,4 gives offset 1 and stats over 2,3,4.
     */
    private int offset = 0;

    private final int window;

    public FifoQueue(int window) {
        this.window = window;
    }

    public void add(E number) {
        if (getValues().size() >= window) {
            offset++;
        }
        getValues().add(number);
    }

    public E get(int index) {
        return getValues().get(index);
    }

    public Stats getStats() {
        return getStats(offset, getValues().size());
    }

    /**
     * Covers indexes start to end-1; rangeUp and rangeDown measure max and min against the
     * average, so 7, 8, 12 gives average 9, rangeUp 3, rangeDown 2.
     */
    private Stats getStats(int start, int end) {
        double avg = 0;
        double rangeUp = 0;
        double rangeDown = 0;
        double runningTotal = 0;
        double maxVal = Integer.MIN_VALUE;
        double minVal = Integer.MAX_VALUE;
        for (int i = start; i < end; i++) {
            double value = get(i).doubleValue();
            runningTotal += value;
            if (value > maxVal) {
                maxVal = value;
            }
            if (value < minVal) {
                minVal = value;
            }
        }

        int numSamples = end-start;
        if (numSamples > 0) {
            avg = (runningTotal * 1.0) / numSamples;
            rangeUp = maxVal - avg;
            rangeDown = avg - minVal;
        } else {
            rangeUp = Double.MAX_VALUE;
            rangeDown = Double.MIN_VALUE;
        }
        Stats stats = new Stats();
        stats.average = avg;
        stats.numSamples = numSamples;
        stats.rangeDown = rangeDown;
        stats.rangeUp = rangeUp;
        stats.totalRange = maxVal - minVal;
        return stats;
    }

    /**
     * Slides a window-length span over all stored values and keeps the lowest totalRange, the
     * earliest winning ties; with fewer values than window it returns null.
     */
    public Stats getBestWindowStats() {
		List<Stats> statsList = new ArrayList<Stats>();
		for (int startIndex = 0; startIndex < getValues().size()-window+1; startIndex++) {
			Stats stats = getStats(startIndex, startIndex + window);
			statsList.add(stats);
		}
		Stats lowestRangeStats = null;
		for (Stats stats : statsList) {
			if (lowestRangeStats == null || stats.totalRange < lowestRangeStats.totalRange) {
				lowestRangeStats = stats;
			}
		}
		return lowestRangeStats;
    }

	protected List<E> getValues() {
		return values;
	}
	
	protected int getWindow() {
		return window;
	}
}
