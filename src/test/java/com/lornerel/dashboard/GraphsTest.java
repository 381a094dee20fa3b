/*
 * Tests for the five graph screens. Each test logs in, adds records dated relative to today
 * through Records, fetches them, opens a graph from a list's menu or from Stats, and reads the
 * marker text for one point. The day helper builds the expected date label with DateUtil, so the
 * checks hold on any run date. Several records sit exactly on day edges, 00:00:00 and 23:59:59, to
 * check which day each one counts toward.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;

import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.DiapersGraphActivity;
import com.lornerel.ui.FeedingsGraphActivity;
import com.lornerel.ui.LengthsGraphActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SleepsGraphActivity;
import com.lornerel.ui.WeightsGraphActivity;
import com.lornerel.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The graphs, opened from the lists' graph item and from Stats; a tap on a bar or point shows the marker. */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest {

    @Test
    public void feedingGraphsPlotEachDaysAmountAndCount() throws Exception {
        Session s = Session.logIn("metric");
        Records.feeding(s, 1, "23:59:59", 90, 0);
        Records.feeding(s, 0, "00:00:00", 120, 0);
        Records.feeding(s, 0, "12:00:00", 60, 0);
        Records.fetch(s);
        s.tab(MainActivity.SECTION_FEEDING);
        Records.menu(s, R.id.action_feeding_amount);
        s.host.waitForActivity(FeedingsGraphActivity.class);
        // In each call in this file the last number equals the graph's point count, here two days.
        assertEquals("90ml | " + day(1), Records.marker(s, 0, 2));
        // Today's point sums 120 and 60 into 180ml; the 23:59:59 feeding stays on yesterday's 90ml
        // point.
        assertEquals("180ml | " + day(0), Records.marker(s, 1, 2));

        s.host.back();
        Records.menu(s, R.id.action_feeding_count);
        s.host.waitForActivity(FeedingsGraphActivity.class);
        // The count graph shows today's two feedings at the same point index.
        assertEquals("2 Feedings | " + day(0), Records.marker(s, 1, 2));
    }

    @Test
    public void sleepGraphPlotsEachDaysSleepTime() throws Exception {
        Session s = Session.logIn("metric");
        Records.sleep(s, 2, "13:00:00", 3600);
        Records.sleep(s, 0, "01:00:00", 5400);
        Records.sleep(s, 0, "13:00:00", 1800);
        Records.fetch(s);
        s.tab(MainActivity.SECTION_SLEEP);
        Records.menu(s, R.id.action_sleep_amount);
        s.host.waitForActivity(SleepsGraphActivity.class);
        // 3600 seconds on day 2 is plotted as 1 hr.
        assertEquals("1 hr | " + day(2), Records.marker(s, 0, 2));
        // Today's 5400 and 1800 seconds add up to 7200, plotted as 2 hr.
        assertEquals("2 hr | " + day(0), Records.marker(s, 1, 2));
    }

    @Test
    public void diapersGraphPlotsEachDaysCount() throws Exception {
        Session s = Session.logIn("metric");
        Records.diaper(s, 3, "00:00:00", "Wet");
        Records.diaper(s, 3, "23:59:59", "Dirty");
        Records.diaper(s, 1, "08:00:00", "Wet");
        Records.diaper(s, 1, "09:00:00", "Both");
        Records.diaper(s, 1, "10:00:00", "Wet");
        Records.diaper(s, 0, "00:00:00", "Wet");
        Records.fetch(s);
        Records.more(s, "Stats");
        Screen.tap(s.host.top(), R.id.diapers_per_day_box);
        s.host.waitForActivity(DiapersGraphActivity.class);
        // Both day-3 diapers, at 00:00:00 and 23:59:59, count toward that day; the graph has three
        // points for days 3, 1 and 0.
        assertEquals("2 Diapers | " + day(3), Records.marker(s, 0, 3));
        assertEquals("3 Diapers | " + day(1), Records.marker(s, 1, 3));
        assertEquals("1 Diapers | " + day(0), Records.marker(s, 2, 3));
    }

    @Test
    public void weightGraphShowsEachWeightWithItsPercentile() throws Exception {
        Session s = Session.logIn("metric");
        // The weight is given in grams, and the marker below shows it as 3.500kg.
        Records.weight(s, 10, 3500);
        Records.weight(s, 0, 4500);
        Records.fetch(s);
        Records.more(s, "Weight");
        Records.menu(s, R.id.action_graph);
        s.host.waitForActivity(WeightsGraphActivity.class);
        // one point a day from the first weight (day 30 of age) to the last (day 40)
        assertEquals("3.500kg | " + day(10) + " | 10th%", Records.marker(s, 0, 11));
        // The last of the eleven daily points is today's weight.
        assertEquals("4.500kg | " + day(0) + " | 49th%", Records.marker(s, 10, 11));
    }

    @Test
    public void lengthGraphShowsEachLengthWithItsPercentile() throws Exception {
        Session s = Session.logIn("metric");
        Records.length(s, 10, 52);
        Records.length(s, 0, 55);
        Records.fetch(s);
        Records.more(s, "Stats");
        Screen.tap(s.host.top(), R.id.length_box);
        s.host.waitForActivity(LengthsGraphActivity.class);
        // Length takes one point a day, like weight, giving eleven points from day 10 to today.
        assertEquals("52cm | " + day(10) + " | 20th%", Records.marker(s, 0, 11));
        assertEquals("55cm | " + day(0) + " | 53rd%", Records.marker(s, 10, 11));
    }

    /** The marker's day label of daysAgo. */
    static String day(int daysAgo) {
        // Today moved back by daysAgo calendar days, formatted by DateUtil the same way the
        // markers are.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return DateUtil.readableDateFormat(DateUtil.getDay(c.getTime()));
    }
}
