/*
 * Tests for the dashboard on MainActivity's first page. withHistory logs in, adds records on four
 * different days through Records and fetches them, so each test starts from a known history. The
 * tests then read the list as text rows, move between days, collapse sections and relaunch, or add
 * a diaper with the backend stopped. The row indices follow the order that the first test shows:
 * day navigation, the day's summary, tips and polls, the Daily activity header, then one row per
 * entry.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Session;
import com.lornerel.host.StandIns;
import com.lornerel.ui.EntryActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SecondaryActivity;
import com.lornerel.ui.poll.HatchPollActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard: a day's photo section, summary, tips and polls, and entries; its days and sections. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Today: a bottle, a nursing, a wet diaper and a sleep; yesterday a bottle; three days ago a diaper. */
    private static Session withHistory() throws Exception {
        Session s = Session.logIn("metric");
        // Only the bottle has an amount in millilitres, so today's total below is 120ml although
        // there are two feedings.
        Records.feeding(s, 0, "07:00:00", 120, 0);
        Records.feeding(s, 0, "09:30:00", 0, 600);
        Records.diaper(s, 0, "08:00:00", "Wet");
        // 5400 seconds is the 1h 30m the summary shows.
        Records.sleep(s, 0, "10:00:00", 5400);
        // One second before midnight, so it belongs to yesterday and not to today.
        Records.feeding(s, 1, "23:59:59", 90, 0);
        // Exactly midnight three days ago, so it counts toward that day.
        Records.diaper(s, 3, "00:00:00", "Dirty");
        Records.fetch(s);
        return s;
    }

    @Test
    public void dashboardShowsTheDaysSummaryPollsAndEntries() throws Exception {
        Session s = withHistory();
        List<String> rows = s.rows();
        assertTrue(rows.get(0), rows.get(0).contains("Previous"));
        assertFalse(rows.get(0), rows.get(0).contains("Next"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Today - "));
        assertTrue(rows.get(1), rows.get(1).contains("Feedings | 2 | 120ml total"));
        assertTrue(rows.get(1), rows.get(1).contains("Sleep | 1 | 1h 30m total"));
        assertTrue(rows.get(1), rows.get(1).contains("Diapers | 1 |  1w "));
        assertTrue(rows.get(2), rows.get(2).contains("How many hours does your baby usually sleep at night?"));
        assertTrue(rows.get(2), rows.get(2).contains("Who helps with night feedings?"));
        assertEquals("Daily activity", rows.get(3));
        // Eight rows: the four header rows plus today's four entries.
        assertEquals(8, rows.size());
        // Entries are listed newest first: the 10:00 sleep is row 4 and the 07:00 bottle is row 7.
        assertTrue(rows.get(4), rows.get(4).contains("10:00"));
        assertTrue(rows.get(7), rows.get(7).contains("120ml"));

        // The poll row is scrolled into view before its text is tapped.
        Records.scrollTo(s, 2);
        s.tap("Who helps with night feedings?");
        s.host.waitForActivity(HatchPollActivity.class);
    }

    @Test
    public void previousNextAndTheCalendarChangeTheShownDay() throws Exception {
        Session s = withHistory();
        s.tap("Previous");
        List<String> rows = Records.page(s, "Yesterday");
        assertTrue(rows.get(1), rows.get(1).startsWith("Yesterday - "));
        assertTrue(rows.get(1), rows.get(1).contains("Feedings | 1 | 90ml total"));
        // Next shows on past days but not on today's page.
        assertTrue(rows.get(0), rows.get(0).contains("Next"));
        // Five rows: the four header rows plus yesterday's single bottle.
        assertEquals(5, rows.size());

        s.tap("Next");
        Records.page(s, "Today");

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        Records.menu(s, R.id.action_jump_date);
        s.pickDate(threeDaysAgo);
        // Days before yesterday are titled with the short date format.
        rows = Records.page(s, DateFormat.getDateInstance(DateFormat.SHORT).format(threeDaysAgo.getTime()));
        // The midnight diaper counts on that day, and a day with no feedings shows -- for them.
        assertTrue(rows.get(1), rows.get(1).contains("Diapers | 1 |  1d "));
        assertTrue(rows.get(1), rows.get(1).contains("Feedings | 0 | --"));
    }

    @Test
    public void collapsedSectionsStayCollapsedAfterARestart() throws Exception {
        Session s = withHistory();
        // Each tap on a section header collapses it, starting with the summary titled by today's
        // date and diaper counts.
        s.tap("Today - 1m 1w");
        s.tap("Tips and polls");
        s.tap("Daily activity");
        List<String> rows = s.rows();
        // With all three sections collapsed, only four rows remain.
        assertEquals(4, rows.size());
        assertFalse(rows.get(1), rows.get(1).contains("Feedings"));
        assertFalse(rows.get(2), rows.get(2).contains("Who helps"));

        AppHost again = AppHost.launch();
        again.waitForActivity(MainActivity.class);
        again.waitFor("the dashboard's page", () -> Records.pageShown(again.top()));
        Records.closeAdvice(s);
        // the entries stay hidden, and so do the summary's and the tips' contents
        assertEquals(4, ((RecyclerView) again.top().findViewById(android.R.id.list)).getAdapter().getItemCount());
        assertNull(again.top().findViewById(R.id.summary_container));
        assertNull(again.top().findViewById(R.id.items));
    }

    @Test
    public void aDiaperAddedFromTheSummaryShowsOnTheDashboardWhileOffline() throws Exception {
        Session s = withHistory();
        // The backend stops before the diaper is added, so the new entry exists only in the app's
        // local data.
        StandIns.stopBackend();
        s.host.top().findViewById(R.id.add_diaper_btn).performClick();
        s.host.waitForActivity(SecondaryActivity.class);
        Records.closeAdvice(s);
        s.tap("Add");
        s.host.waitForActivity(EntryActivity.class);
        s.tap("Dirty");
        s.tap("Save");
        s.host.waitForActivity(SecondaryActivity.class);
        s.host.back();
        s.host.waitForActivity(MainActivity.class);
        Records.page(s, "Today");
        // Today now shows two diapers: the earlier wet one and the new dirty one.
        assertTrue(s.rows().get(1), s.rows().get(1).contains("Diapers | 2 |  1w  1d "));
        // Nine rows: the eight from before plus the new diaper's entry.
        assertEquals(9, s.rows().size());
    }
}
