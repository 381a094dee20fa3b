/*
 * Treats ADC counts as grams after subtracting the tare, and offers a variant that flips the sign
 * of both conversions.
 */
package com.lornerel.weightlib.calibrations;

public class IdentityCalibrations implements ICalibrations {

  public final static double[][] IDENTITY_POINTS = new double[][]{{0.0, 0.0}, {10000000.0, 10000000.0}};
  private double tare = 0.0;

  public IdentityCalibrations() {}

  public IdentityCalibrations(double tare) {
    this.tare = tare;
  }

  public double convertAdcToGrams(int adcCount) {
    return adcCount - tare;
  }

  /**
   * The variant starts with zero tare, and both overrides negate the base results, so an ADC count
   * of 150 gives -150 grams.
   */
  public static IdentityCalibrations negativeSlope() {
    return new IdentityCalibrations() {
      @Override public double convertAdcToGrams(int adcCount) {
        return -super.convertAdcToGrams(adcCount);
      }

      @Override public double convertTareToGrams(double tare) {
        return -super.convertTareToGrams(tare);
      }
    };
  }

  public double convertTareToGrams(double tare) {
    return tare;
  }

}
