/*
 * Checks the Stats screen against records spread over several days. Feedings, a sleep, diapers, a
 * weight and a length are created on the server and fetched through a pull, and Stats is opened
 * from More. Each shown text is then compared: per-day averages, per-feeding amounts and the
 * latest growth values with their percentiles.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;

import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stats: the server's averages and the latest weight and length with their percentiles. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void statsShowTheServersAveragesAndTheLatestGrowthWithPercentiles() throws Exception {
        Session s = Session.logIn("metric");
        Records.feeding(s, 0, "07:00:00", 120, 0);
        Records.feeding(s, 0, "09:30:00", 0, 600);
        Records.feeding(s, 1, "08:00:00", 90, 0);
        Records.sleep(s, 0, "10:00:00", 5400);
        Records.diaper(s, 0, "08:00:00", "Wet");
        Records.diaper(s, 3, "08:00:00", "Wet");
        Records.weight(s, 0, 4500);
        Records.length(s, 0, 55);
        Records.fetch(s);
        Records.more(s, "Stats");
        // three days hold records: 3 feedings, 1 sleep of 90 minutes and 2 diapers over 3 days
        assertEquals("1.0", text(s, R.id.f_count_per_day));
        // This matches the mean of the two bottles, (120 + 90) / 2 = 105 ml.
        assertEquals("105ml", text(s, R.id.f_sum_amount));
        // Both bottles last 600 seconds as Records.feeding sets them, and the nursing lasts 600
        // seconds, so every feeding takes 10 minutes.
        assertEquals("10m", text(s, R.id.time_per_f));
        // 1 sleep over 3 days gives 0.33, shown as 0.3.
        assertEquals("0.3", text(s, R.id.num_sleeps));
        // 90 minutes of sleep over 3 days gives 30 minutes a day.
        assertEquals("30m", text(s, R.id.sleep_amount));
        // 2 diapers over 3 days gives 0.67, shown as 0.7.
        assertEquals("0.7", text(s, R.id.num_diapers));
        // 4500 g is shown in kilograms with three decimals for a metric member.
        assertEquals("4.500kg", text(s, R.id.weight));
        assertEquals("49th%", percentile(s, R.id.weight_percentile));
        assertEquals("55cm", text(s, R.id.length));
        assertEquals("53rd%", percentile(s, R.id.length_percentile));
    }

    /** The shown percentile label of a PercentileView. */
    static String percentile(Session s, int id) {
        // Returns an empty string when the view is not shown, so a hidden percentile fails against
        // the expected label instead of matching hidden text.
        android.view.View view = Screen.view(s.host.top(), id);
        return view.isShown() ? ((android.widget.TextView) view.findViewById(R.id.value)).getText().toString() : "";
    }

    private static String text(Session s, int id) {
        return Screen.text(s.host.top(), id);
    }
}
