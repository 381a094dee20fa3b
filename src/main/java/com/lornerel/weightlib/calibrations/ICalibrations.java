/*
 * Declares how raw ADC counts and tare values are converted to grams.
 */
package com.lornerel.weightlib.calibrations;

public interface ICalibrations {
  double convertAdcToGrams(int adcCount);
  double convertTareToGrams(double tare);
}
