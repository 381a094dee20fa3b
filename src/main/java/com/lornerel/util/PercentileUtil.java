package com.lornerel.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lornerel.dao.Baby;
import com.lornerel.dao.PercentileDataBase;
import com.lornerel.model.Gender;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.math4.special.Erf;

/**
 * An util to calculate the percentile of growth metrics.
 */
public class PercentileUtil {

    /**
     * Calculates the weight percentile.
     *
     * @param baby      the baby
     * @param newDate   the new date
     * @param newWeight the new weight value
     * @return weight percentile or -1 if not available
     */
    public static int calcWeightPercentile(Baby baby, Date newDate, double newWeight) {
        // Age in whole days from birth to the measurement date. The tables are keyed by day, so it
        // is passed as the query argument.
        String days = String.valueOf(DateUtil.countDays(baby.getBirthDate(), newDate));
        // Gender.valueOf throws for a stored gender that names no constant. Constants other than
        // MALE and FEMALE return -1.
        switch (Gender.valueOf(baby.getGender())) {
            case MALE:
                return calc(PercentileType.WEIGHT_BOY.mTableName, days, newWeight);
            case FEMALE:
                return calc(PercentileType.WEIGHT_GIRL.mTableName, days, newWeight);
        }
        return -1;
    }

    /**
     * Calculates the length percentile.
     *
     * @param baby      the baby
     * @param newDate   the new date
     * @param newLength the new length value
     * @return length percentile or -1 if not available
     */
    public static int calcLengthPercentile(Baby baby, Date newDate, double newLength) {
        String days = String.valueOf(DateUtil.countDays(baby.getBirthDate(), newDate));
        switch (Gender.valueOf(baby.getGender())) {
            case MALE:
                return calc(PercentileType.LENGTH_BOY.mTableName, days, newLength);
            case FEMALE:
                return calc(PercentileType.LENGTH_GIRL.mTableName, days, newLength);
        }
        return -1;
    }

    /**
     * Queries the percentile data from the database.
     *
     * @param tableName the table name
     * @param days      the days to the query
     * @param newVal    the new value
     * @return The percentile value or -1 if not available
     */
    public static int calc(String tableName, String days, double newVal) {
        // Stays -1 when the table has no row for that day, for example for an age the table does
        // not cover.
        int percentileVal = -1;

        SQLiteDatabase db = PercentileDataBase.getInstance().getReadableDatabase();

        // Column
        final String[] columns = {"l", "m", "s"};

        // Selection
        final String selection = "day=?";
        final String[] selectionArgs = {days};
        Cursor cursor = null;
        try {
            // Limit "1": only the first row for the day is used.
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null, "1");

            if (cursor != null && cursor.moveToNext()) {
                final double ldata = cursor.getDouble(cursor.getColumnIndex("l"));
                final double mdata = cursor.getDouble(cursor.getColumnIndex("m"));
                final double sdata = cursor.getDouble(cursor.getColumnIndex("s"));
                // LMS method: the row's l, m and s give a z-score, which is then turned into a
                // normal percentile.
                final double d = getPercentile(newVal, ldata, mdata, sdata);
                // Turns the [0, 1] fraction into a whole percent from 0 to 100 using half-even
                // rounding. For example, 0.125 gives 12.5 and then 12, while 0.375 gives 37.5 and
                // then 38.
                percentileVal = new BigDecimal(d * 100).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return percentileVal;
    }

    /**
     * Calculates the Z Score.
     * <p>
     * <pre>
     *     Z = [ (X / M)^L - 1 ] / (L * S )
     * </pre>
     * </p>
     *
     * @param x the new value
     * @param l the ldata
     * @param m the mdata
     * @param s the sdata
     * @return the Z Score.
     */
    public static double zScore(double x, double l, double m, double s) {
        // l must not be zero, since it divides. When x equals m the z-score is 0, which becomes
        // the 50th percentile.
        return (Math.pow(x / m, l) - 1.0) / (l * s);
    }

    /**
     * Calculates the Percentile by the Z Score.
     * <p>
     * <pre>
     *     percentile = 1/2 * [1 + erf( Z/sqrt( 2 ) )]
     * </pre>
     * </p>
     *
     * @param z the Z Score
     * @return the percentile value
     */
    public static double zScoreToPercentile(double z) {
        // Standard normal cumulative distribution: z = 0 gives 0.5, and z = 1 gives about 0.84.
        return (1 + Erf.erf(z / Math.sqrt(2.0))) / 2;
    }

    /**
     * Gets the percentile
     *
     * @param x the new value
     * @param l the ldata
     * @param m the mdata
     * @param s the sdata
     * @return the percentile value within the interval [0, 1]
     */
    public static double getPercentile(double x, double l, double m, double s) {
        // The result is clamped to [0, 1] before the caller scales it by 100.
        return Math.min(1.0, Math.max(0.0, zScoreToPercentile(zScore(x, l, m, s))));
    }

    /**
     * The percentile table type.
     */
    public enum PercentileType {
        /**
         * These names must match tables in PercentileDataBase that have day, l, m and s columns.
         */
        WEIGHT_BOY("weight_boy"), LENGTH_BOY("length_boy"), WEIGHT_GIRL("weight_girl"), LENGTH_GIRL("length_girl");

        /**
         * The table name.
         */
        public final String mTableName;

        /**
         * Enum constructor.
         *
         * @param n the table name
         */
        PercentileType(String n) {
            mTableName = n;
        }
    }
}
