/*
 * Scales tare-adjusted ADC counts by one fixed factor to get grams, and divides grams by that
 * factor for a rough reverse conversion.
 */
package com.lornerel.weightlib.calibrations;

public class StandardCalibrations implements ICalibrations {

  public static final double STANDARD_CALIBRATION = 8.55e-3;

  private double tare = 0.0;

  public StandardCalibrations() {}

  public StandardCalibrations(double tare) {
    this.tare = tare;
  }

  public double convertAdcToGrams(int adcCount) {
    // For example, 1000 counts with zero tare give 8.55 grams.
    return (adcCount - tare) * STANDARD_CALIBRATION;
  }

  public static double backConvertGramsToRoughAdcCount(double grams) {
    return grams / STANDARD_CALIBRATION;
  }

  public double convertTareToGrams(double tare) {
    return tare * STANDARD_CALIBRATION;
  }
}
