/*
 * Checks two rules the dashboard and graphs depend on: the LMS percentile that a growth table's
 * row gives for a measurement, and how DateUtil cuts a moment to its local day and counts age in
 * whole days.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;

import com.lornerel.util.DateUtil;
import com.lornerel.util.PercentileUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the dashboard and graphs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void lmsPercentileFromTheTablesRow() {
        // WHO weight-for-age, girls, day 40: L 0.1446, M 4.5148 kg, S 0.13444
        assertEquals(50, PercentileUtil.calc("weight_girl", "40", 4.5148));
        // At z = 1, about 84.13% of a normal curve lies below, which rounds to 84.
        assertEquals(84, PercentileUtil.calc("weight_girl", "40", 5.1578)); // z = 1
        // 5.0 kg lies between the median and the z = 1 value, so the result falls between 50 and
        // 84.
        assertEquals(78, PercentileUtil.calc("weight_girl", "40", 5.0));
        // length-for-age, girls, day 40: L 1, M 54.8348 cm, S 0.03614
        assertEquals(53, PercentileUtil.calc("length_girl", "40", 55));
        // no row past the tables' last day (1856)
        assertEquals(-1, PercentileUtil.calc("weight_girl", "1857", 15));
    }

    @Test
    public void aDateFallsOnItsLocalDayAndAgeCountsWholeDays() {
        // getDay cuts a moment to the midnight that starts its local day, so the day's last second
        // still belongs to 7 March.
        Date lastSecond = new GregorianCalendar(2026, Calendar.MARCH, 7, 23, 59, 59).getTime();
        Date midnight = new GregorianCalendar(2026, Calendar.MARCH, 8, 0, 0, 0).getTime();
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 7).getTime(), DateUtil.getDay(lastSecond));
        assertEquals(midnight, DateUtil.getDay(midnight));

        Date birth = new GregorianCalendar(2026, Calendar.JANUARY, 26).getTime();
        // From 26 January to 7 March 2026 is 31 + 9 = 40 days, since February has 28 days. The
        // last second of the 40th day does not round up to 41; only midnight of 8 March counts as
        // 41.
        assertEquals(40, DateUtil.countDays(birth, lastSecond));
        assertEquals(41, DateUtil.countDays(birth, midnight));
    }
}
