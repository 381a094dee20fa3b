/*
 * Rounds gram weights for display to the nearest quarter ounce or ten grams with BigDecimal
 * half-up rounding; the quarter-ounce paths convert back to grams afterwards.
 */
package com.lornerel.weightlib.util;

import com.lornerel.weightlib.UnitOfMeasure;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundingUtils {

    /**
     * Built from a double, so it holds that double's exact binary value rather than exactly
     * 0.03527396.
     */
    public final BigDecimal OUNCES_IN_A_GRAM = new BigDecimal(0.03527396);
	private final BigDecimal FOUR = new BigDecimal(4);
	private final BigDecimal TEN = new BigDecimal(10);

	/**
	 * Scales ounces by four, rounds to a whole number, then divides back, e.g. 100 g is 3.527 oz,
	 * 14.11 quarters, rounded to 14, giving 3.5.
	 */
	public BigDecimal roundToQuarterOunce(BigDecimal grams) {
		return grams.multiply(this.OUNCES_IN_A_GRAM)
			.multiply(FOUR)
			.setScale(0, RoundingMode.HALF_UP)
			.divide(FOUR);
	}

	/**
	 * Same quarter-ounce step, then back to grams at 8 decimals before the final scale; 100 g
	 * becomes 3.5 oz and about 99.223 g.
	 */
	public BigDecimal roundToQuarterOunceInGrams(BigDecimal grams) {
		return grams.multiply(this.OUNCES_IN_A_GRAM)
			.multiply(FOUR)
			.setScale(0, RoundingMode.HALF_UP)
			.divide(FOUR)
			.divide(this.OUNCES_IN_A_GRAM, 8, RoundingMode.HALF_UP)
			.setScale(3, RoundingMode.HALF_UP);
	}

    public BigDecimal roundToQuarterOunceInGrams(BigDecimal grams, int scale) {
        return grams.multiply(this.OUNCES_IN_A_GRAM)
			.multiply(FOUR)
			.setScale(0, RoundingMode.HALF_UP)
			.divide(FOUR)
			.divide(this.OUNCES_IN_A_GRAM, 8, RoundingMode.HALF_UP)
			.setScale(scale, RoundingMode.HALF_UP);
    }

	/**
	 * Division by ten always terminates, so no scale is needed; e.g. 1234.5 gives 123.45, rounds
	 * to 123, then 1230.
	 */
	public BigDecimal roundToNearestTenGrams(BigDecimal grams) {
		return grams.divide(TEN).setScale(0, RoundingMode.HALF_UP).multiply(TEN);
	}

	public BigDecimal roundAppropriately(double weightInGrams, UnitOfMeasure unit) {
		BigDecimal grams = new BigDecimal(weightInGrams);
		BigDecimal roundedGrams = null;
		switch(unit) {
			case imperial:
				roundedGrams = roundToQuarterOunceInGrams(grams);
				break;
			case metric:
			default:
				roundedGrams = roundToNearestTenGrams(grams);
				break;
		}
		return roundedGrams;
	}

    /**
     * Rounds the first feeding and the remainder separately and adds them, so the total can differ
     * from rounding weightGrams itself: metric 44 and 98 give 40 plus 50, 90, not 100. Units
     * without a case throw here rather than falling back to metric as roundAppropriately does.
     */
    public BigDecimal calculateSecondFeedingWeight(double consumedGrams, double weightGrams, UnitOfMeasure unit) {
		BigDecimal roundedSecondFeedingWeight = null;
        switch(unit) {
            case imperial:
                BigDecimal firstFeedingWeightGrams = roundToQuarterOunceInGrams(new BigDecimal(consumedGrams), 5);
                BigDecimal secondFeedingWeightGrams = roundToQuarterOunceInGrams(new BigDecimal(weightGrams-consumedGrams), 5);
                BigDecimal totalRoundedFeedingWeightGrams = firstFeedingWeightGrams.add(secondFeedingWeightGrams);
                roundedSecondFeedingWeight = totalRoundedFeedingWeightGrams.setScale(3, RoundingMode.HALF_UP);
            	break;
            case metric:
                BigDecimal firstFeedingWeightGramsMetric = roundToNearestTenGrams(new BigDecimal(consumedGrams));
                BigDecimal secondFeedingWeightGramsMetric = roundToNearestTenGrams(new BigDecimal(weightGrams-consumedGrams));
                BigDecimal totalRoundedFeedingWeightGramsMetric = firstFeedingWeightGramsMetric.add(secondFeedingWeightGramsMetric);
                roundedSecondFeedingWeight = totalRoundedFeedingWeightGramsMetric.setScale(3, RoundingMode.HALF_UP);
                break;
            default:
            throw new UnsupportedOperationException("Units [" + unit.toString() + "] not supported");
        }
		return roundedSecondFeedingWeight;
    }
}
