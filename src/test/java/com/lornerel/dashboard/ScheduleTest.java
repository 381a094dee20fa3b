/*
 * Checks that a synced bottle and sleep appear as week-view events. The records go to the server,
 * the feeding list is pulled to sync them, Schedule is opened from More, and the fragment's events
 * for the current month are written out as start-end times and a colour name.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;

import com.alamkanak.weekview.WeekViewEvent;
import com.lornerel.R;
import com.lornerel.host.Session;
import com.lornerel.ui.DailyScheduleFragment;
import com.lornerel.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily schedule: the week view of the synced feedings and sleeps. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void weekViewDrawsFeedingsGreenAndSleepsPurpleFromStartToEnd() throws Exception {
        Session s = Session.logIn("metric");
        Records.feeding(s, 0, "07:00:00", 120, 0);
        Records.sleep(s, 0, "10:00:00", 5400);
        Records.fetch(s);
        Records.more(s, "Schedule");
        // The fragment is found by its tag through the top activity's framework FragmentManager.
        DailyScheduleFragment schedule = (DailyScheduleFragment) s.host.top().getFragmentManager()
                .findFragmentByTag(DailyScheduleFragment.TAG);
        // The events load after the fragment opens, so the test waits until the current month has
        // at least one event.
        s.host.waitFor("the schedule's events", () -> !events(schedule).isEmpty());

        List<String> shown = new ArrayList<>();
        for (WeekViewEvent e : events(schedule)) {
            // %tR prints HH:mm. Any colour other than the two expected ones becomes "?", so a
            // wrong colour shows up in the failure message.
            shown.add(String.format("%tR-%tR %s", e.getStartTime(), e.getEndTime(),
                    e.getColor() == s.host.top().getColor(R.color.pastel_green) ? "feeding"
                            : e.getColor() == s.host.top().getColor(R.color.heliotrope) ? "sleep" : "?"));
        }
        // The 120 ml bottle ends 600 seconds after 07:00, as Records.feeding sets it. The
        // 5400-second sleep from 10:00 ends at 11:30.
        assertEquals(List.of("07:00-07:10 feeding", "10:00-11:30 sleep"), shown);
    }

    /** What the week view is given for this month (it asks month by month, numbered from 1). */
    @SuppressWarnings("unchecked")
    private static List<WeekViewEvent> events(DailyScheduleFragment schedule) {
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 number that onMonthChange
        // takes. Both records fall on today, so they fall in this month.
        Calendar now = Calendar.getInstance();
        return (List<WeekViewEvent>) schedule.onMonthChange(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }
}
