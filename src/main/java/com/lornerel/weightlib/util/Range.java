/*
 * Looks up an allowed rangeUp for a value g from ascending cutoff rows of upper limit and
 * allowance, chosen per mode or passed in.
 */
package com.lornerel.weightlib.util;

import com.lornerel.weightlib.Mode;

public class Range {

    private double[][] cutoffs;

    public Range(Mode mode) {
      switch (mode) {
        case CONSUMER:
        case PASSIVE:
          this.cutoffs = new double[][]{
            {7000, 20},
            {12000, 30},
            {25000, 30}
          };
          break;
        case CALIBRATION:
        case VERIFICATION:
            // A final limit of Double.MAX_VALUE lets any g below it match the last row.
            this.cutoffs = new double[][]{
                    {7000, 20},
                    {12000, 30},
                    {Double.MAX_VALUE, 30}
            };
          break;
        case DEMO:
          this.cutoffs = new double[][]{
            {7000, 80},
            {12000, 80},
            {25000, 80}
          };
          break;
        case TESTING:
          this.cutoffs = new double[][]{
            {7000, 20},
            {12000, 20},
            {25000, 20}
          };
          break;
      }
    }

    public Range(double[][] cutoffs) {
        this.cutoffs = cutoffs;
    }

    /**
     * Uses the first row whose limit exceeds g, so rows must ascend; e.g. CONSUMER with g 10000
     * needs rangeUp at most 30, while g 25000 or more matches no row and returns false.
     */
    public boolean isInRange(final double g, final double rangeUp) {
        for(double[] c : this.cutoffs) {
            if(c[0] > g) {
                return (rangeUp <= c[1]);
            }
        }
        return false;
    }
}
