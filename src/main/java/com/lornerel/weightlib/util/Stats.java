/*
 * Plain holder for window statistics from FifoQueue: sample count, average, the spread above and
 * below the average, and max minus min; fields are public and set directly.
 */
package com.lornerel.weightlib.util;

public class Stats {
    public int numSamples;
    public double average;
    public double rangeUp;
    public double rangeDown;
	public double totalRange;
	
	public double getTotalRange() {
		return totalRange;
	}
	
	@Override
    public String toString() {
        return String.format("Stats:" + 
                             "\n samples: %d" + 
                             "\n avg: %.1f" + 
                             "\n rangeUp: %.1f" + 
                             "\n rangeDown: %.1f", 
                numSamples, average, rangeUp, rangeDown);
	}
	
	/**
	 * Numbers use Java's default double text, e.g. 9.0 for an average of nine.
	 */
	public String toJson() {
		StringBuilder result = new StringBuilder();
		result.append("{\n");
		result.append("  \"samples\": ").append(numSamples).append(",\n");
		result.append(" \"average\": ").append(average).append(",\n");
		result.append(" \"rangeUp\": ").append(rangeUp).append(",\n");
		result.append(" \"rangeDown\": ").append(rangeDown).append(",\n");
		result.append(" \"totalRange\": ").append(totalRange).append("\n");
		result.append("}");
		return result.toString();
	}
}
