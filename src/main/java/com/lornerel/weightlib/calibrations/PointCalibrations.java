package com.lornerel.weightlib.calibrations;

import java.util.Arrays;

public class PointCalibrations implements ICalibrations {

  private double tare;
  // slope, y-intercept, x-value which switches to next one
  private double[][] slopes;
  private int slopeSign;

  /**
   * Points are sorted ascending by x. If the first point is not at x = 0, a segment from the
   * origin to the first point is added in front.
   * <p>
   *
   * @param tare    the tare subtracted from adc counts before interpolation
   * @param points  a set of (x, y) points to interpolate between
   */
  public PointCalibrations(double tare, double[][] points) {
    this.tare = tare;
    processPoints(points);
    // The sign of the first segment sets the search direction for every segment. A flat first
    // segment gives 0, so the test in interpolatePoint never passes and the last segment is always
    // used.
    slopeSign = (int)Math.signum(slopes[0][0]);
  }

  protected void processPoints(double[][] points) {
    int currPoint = 0;
    // Expects at least one point, given in order of x.
    if (points[0][0] == 0) {
      // With the first point at the origin, n points give n-1 segments.
      slopes = new double[points.length - 1][];
    } else {
      // the first point is not at 0, so add a segment starting at the origin
      slopes = new double[points.length][];
      // With the origin added, n points give n segments. Segment 0 ends at the first point's x.
      slopes[0] = calculateSlopeAndYIntercept(
          new double[] {0.0,0.0},
          points[0]
          );
      currPoint = 1;
    }
    // set up the rest of the slopes
    for (int i=0; i<points.length-1; i++) {
      slopes[i+currPoint] = calculateSlopeAndYIntercept(points[i], points[i+1]);
    }
  }

  /**
   * Use point-slope equation to find the slope and y-intercept between a point and another point
   * <p>
   * @param A (x0, y0)
   * @param B (x1, y1)
   */
  private double[] calculateSlopeAndYIntercept(double[] A, double[] B) {
    // Two points with equal x give an infinite or NaN slope. For example, (0,0) to (1000,8.55)
    // gives {0.00855, 0, 1000}.
    double m = (B[1] - A[1]) / (B[0] - A[0]);
    double y_intercept = A[1] - (m * A[0]);
    return new double[] {m, y_intercept, B[0]};
  }

  @Override
  public double convertAdcToGrams(int adcCount) {
    return interpolatePoint(adcCount, tare);
  }

  @Override
  public double convertTareToGrams(double tare) {
    // The tare value itself is looked up with nothing subtracted.
    return interpolatePoint(tare, 0.0);
  }

  private double interpolatePoint(double adcCount, double tare) {
    double grams = 0.0;
    boolean ceilingFound = false;
    double adc = adcCount - tare;
    for (double[] slopeEntry : slopes) {
      // Multiplying by slopeSign flips the comparison for falling curves, so the first cutoff not
      // yet passed in that direction wins.
      if (slopeSign * adc < slopeSign * slopeEntry[2]) {
        grams = slopeEntry[0] * adc + slopeEntry[1];
        ceilingFound = true;
        break;
      }
    }

    // Values past the last cutoff extrapolate along the last segment.
    if (!ceilingFound) {
      double[] lastSlope = slopes[slopes.length - 1];
      grams = lastSlope[0] * adc + lastSlope[1];
    }

    return grams;
  }

  public String toString() {
    String slopeName;
    switch (slopeSign) {
      case 1:
        slopeName = "positive";
        break;
      case -1:
        slopeName = "negative";
        break;
      default:
        slopeName = "unknown";
        break;
    }
    return "PointCalibrations (slope, y-intercept, cutoff adc count): " + Arrays.deepToString(slopes) + "; " + slopeName + " slope";
  }
}
