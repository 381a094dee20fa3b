/*
 * Converts stored metric weights, feed volumes and lengths into the user's preferred unit and
 * formats them as localized strings. The display methods read the preferred unit from preferences
 * and call convertWeight or convertLength with metric as the source. They then pass the result to
 * a metric or imperial formatter. Rounding is chosen per call: manual entries keep plain rounding,
 * while other values snap to fixed steps. All strings come from one Resources object taken from
 * the application instance.
 */
package com.lornerel.util;

import android.content.res.Resources;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.model.UnitOfMeasure;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UnitConversionUtil {

    private static final float KILOGRAMS = 1000f;
    private static final float METERS = 100f;
    private static final float OUNCES_PER_GRAM = 0.03527396f;
    private static final float CENTIMETERS_PER_INCH = 2.54f;

    /**
     * Fetched once when the class is initialized, so every formatter shares it.
     */
    private static final Resources sRes = HBApplication.getInstance().getResources();

    /**
     * manualEntry true means plain rounding: whole units if units match, 3 decimals for metric, 2 for
     * imperial. False snaps to steps of 10 or 0.25.
     */
    public static double convertWeight(double oldOunces, boolean manualEntry, UnitOfMeasure oldUnits, UnitOfMeasure targetUnits) {
        // With equal units no factor applies: for 1234.6, a manual entry rounds to 1235, while any
        // other entry snaps to 1230.
        if (oldUnits == targetUnits) {
            return manualEntry ? roundMetric(oldOunces).doubleValue() : roundSCPMetric(oldOunces).doubleValue();
        }
        switch (targetUnits) {
            case metric:
                // Dividing by the ounces-per-gram factor turns ounces into grams; manual entries
                // keep three decimals with half-even rounding.
                double newGrams = oldOunces / OUNCES_PER_GRAM;
                return manualEntry ? new BigDecimal(newGrams).setScale(3, RoundingMode.HALF_EVEN).doubleValue() :
                        roundSCPMetric(newGrams).doubleValue();
            default:
                // Any target other than metric multiplies by the factor, turning grams into
                // ounces: a manual 1000 g gives 35.27 oz.
                double newOz = oldOunces * OUNCES_PER_GRAM;
                return manualEntry ? roundImperial(newOz).doubleValue() : roundSCPImperial(newOz).doubleValue();
        }
    }

    private static BigDecimal roundImperial(double d) {
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);
    }

    private static Double roundSCPImperial(double d) {
        // Snaps to quarter steps and rounds up once the remainder reaches 0.125: 3.1 gives 3.0 and
        // 3.2 gives 3.25.
        return (d % 0.25 < 0.125 ? Math.floor(Math.abs(d / 0.25)) : Math.ceil(Math.abs(d / 0.25))) * 0.25;
    }

    private static BigDecimal roundMetric(double d) {
        return new BigDecimal(d).setScale(0, RoundingMode.HALF_EVEN);
    }

    private static Double roundSCPMetric(double d) {
        // Snaps to tens and rounds up only once the remainder reaches 5.5, so 35 gives 30 and 36
        // gives 40.
        return (d % 10 < 5.5 ? Math.floor(Math.abs(d / 10)) : Math.ceil(Math.abs(d / 10))) * 10;
    }

    public static double convertLength(double oldCentimeters, UnitOfMeasure oldUnits, UnitOfMeasure targetUnits) {
        if (oldUnits == targetUnits) {
            return oldCentimeters;
        }
        switch (targetUnits) {
            case metric:
                // Converting to metric multiplies by 2.54, so 10 inches gives 25.4; other targets
                // divide by 2.54.
                return oldCentimeters * CENTIMETERS_PER_INCH;
            default:
                return oldCentimeters / CENTIMETERS_PER_INCH;
        }
    }

    public static final String displayFeedingAsPreferred(Double oldMl, boolean manualEntry) {
        final UnitOfMeasure preferredUnit = HBPreferences.INSTANCE.getPreferredUnit();
        // Feed volumes go through the same weight rounding rules, with metric as the source.
        final Double newOz = convertWeight(oldMl, manualEntry, UnitOfMeasure.metric, preferredUnit);
        switch (preferredUnit) {
            case metric:
                return formatMetricFeeding(newOz);
            default:
                return extractOz(newOz);
        }
    }

    public static final String displayWeightAsPreferred(Double oldG, boolean manualEntry) {
        final UnitOfMeasure preferredUnit = HBPreferences.INSTANCE.getPreferredUnit();
        final Double newOz = convertWeight(oldG, manualEntry, UnitOfMeasure.metric, preferredUnit);
        switch (preferredUnit) {
            case metric:
                return formatMetricWeight(newOz);
            default:
                return extractLbOz(newOz);
        }
    }

    public static final String displayLengthAsPreferred(Double oldCentimeters) {
        final UnitOfMeasure preferredUnit = HBPreferences.INSTANCE.getPreferredUnit();
        final Double newLength = convertLength(oldCentimeters, UnitOfMeasure.metric, preferredUnit);
        switch (preferredUnit) {
            case metric:
                // Metric shows whole centimeters; imperial shows inches to one decimal.
                BigDecimal big = new BigDecimal(newLength).setScale(0, RoundingMode.HALF_EVEN);
                int newCentimetersInt = big.intValue();
                return sRes.getString(R.string.centimeters, newCentimetersInt);
            default:
                BigDecimal smallbig = new BigDecimal(newLength).setScale(1, RoundingMode.HALF_EVEN);
                return sRes.getString(R.string.inches, smallbig.doubleValue());
        }
    }

    public static String extractOz(double fluidOunces) {
        return sRes.getString(R.string.ounces, roundImperial(fluidOunces));
    }

    public static String extractLbOz(double totalOunces) {
        // 37 ounces gives 2 pounds and 5.00 ounces. Below 16 ounces only ounces are shown, and an
        // exact multiple of 16 shows only pounds.
        BigDecimal oz = roundImperial(totalOunces % 16.0);
        BigDecimal lbs = new BigDecimal(totalOunces / 16.0).setScale(0, RoundingMode.FLOOR);
        if (lbs.doubleValue() <= 0) {
            return sRes.getString(R.string.ounces, oz);
        }
        return oz.doubleValue() <= 0 ? sRes.getString(R.string.pounds, lbs)
                : sRes.getString(R.string.pounds, lbs) + " " + sRes.getString(R.string.ounces, oz);
    }

    public static String extractLb(double totalOunces) {
        // Truncates toward zero, so 31.9 ounces gives "1".
        return Integer.valueOf(new Double(totalOunces / 16.0).intValue()).toString();
    }

    public static String formatMetricWeight(double totalGrams) {
        BigDecimal kilo = new BigDecimal(totalGrams / KILOGRAMS);
        // 3456 grams formats as 3.456 kilograms, rounded half-up to three decimals.
        return sRes.getString(R.string.kilograms, kilo.setScale(3, RoundingMode.HALF_UP));
    }


    public static String formatMetricFeeding(double totalMilliliters) {
        return sRes.getString(R.string.milliliters, roundMetric(totalMilliliters).intValue());
    }

    public static String formatMetricLength(double lengthInCentimeters) {
        // now in centimeters
        Double length = new Double(lengthInCentimeters);
        if (length >= METERS) {
            // Fractional centimeters are dropped first, so 175.6 gives 1 meter and 75 centimeters.
            int meters = (int) (length.intValue() / METERS);
            int centimeters = (int) (length.intValue() - (meters * METERS));
            return sRes.getString(R.string.meters, meters) + " " + sRes.getString(R.string.centimeters, centimeters);
        }
        return sRes.getString(R.string.centimeters, length.intValue());
    }

    public static double toKilograms(double weightInGrams) {
        return weightInGrams / KILOGRAMS;
    }
}
