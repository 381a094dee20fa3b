/*
 * Covers feedings recorded by the nursing and bottle timers, entered by hand, edited and deleted,
 * and created on the server then pulled in. Timer tests let real time pass with Thread.sleep and
 * read the total duration HBPreferences keeps for the baby's feeding timer. Each test syncs and
 * inspects the JSON the fake server received, or, in the pull test, what the server creates and
 * how the list shows it. That test also registers an Otto subscriber to record whether the
 * database was inside a transaction whenever OnRefresh was posted.
 */
package com.lornerel.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.lornerel.host.Session;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.HBDataBase;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.refresh.OnRefresh;
import com.lornerel.host.Screen;
import com.lornerel.model.EntryType;
import com.lornerel.ui.FeedingEntryActivity;
import com.lornerel.ui.MainActivity;

import com.squareup.otto.Subscribe;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedings: the timer, by hand, edit and delete, and rows the server sends. */
@RunWith(RobolectricTestRunner.class)
public class FeedingsTest {

    @Test
    public void nursingTimerSwitchesSidesAndSavesTheFeeding() throws Exception {
        Session s = Session.logIn("imperial");
        s.tab(MainActivity.SECTION_FEEDING);
        s.tap("Show timer");
        s.tap("Nursing");
        s.tap("Left");
        // Real sleeps give each side about 1.1 seconds; the row then shows 1m per side and the
        // server receives 60 seconds for each.
        Thread.sleep(1100);
        s.tap("Switch to right");
        // After switching to the right, the left button offers to switch back.
        assertEquals("Switch to left", Screen.text(s.host.top(), R.id.primary_left_label));
        Thread.sleep(1100);
        s.tap("Pause");
        assertEquals("Resume", Screen.text(s.host.top(), R.id.primary_middle_label));
        s.tap("Save");
        s.host.waitFor("the feeding's row", () -> s.rows().size() == 2);
        assertEquals("Nursing", Screen.text(s.host.top(), R.id.primary_left_label));
        assertTrue(s.rows().get(0), s.rows().get(0).contains("1 feedings"));
        // Both sides were used, so the source is Both; the sent value also records that the right
        // side came last.
        assertTrue(s.rows().get(1), s.rows().get(1).endsWith("L: 1m R: 1m | Both"));

        s.sync();
        JsonObject sent = s.server("feedings").get(0);
        assertEquals("Both_Ending_Right", sent.get("source").getAsString());
        assertEquals("Nursing", sent.get("method").getAsString());
        assertEquals("Timed", sent.get("category").getAsString());
        assertEquals(60, sent.get("durationLeft").getAsInt());
        assertEquals(60, sent.get("durationRight").getAsInt());
    }

    @Test
    public void bottleTimerStopsCountingWhilePaused() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_FEEDING);
        s.tap("Show timer");
        s.tap("Bottle");
        s.tap("Start");
        Thread.sleep(300);
        s.tap("Pause");
        // The total comes from HBPreferences, so it reflects the stored timer rather than the
        // label on screen.
        long paused = timer(s);
        Thread.sleep(300);
        assertEquals(paused, timer(s));
        s.tap("Resume");
        Thread.sleep(300);
        // After resuming, the total must grow by at least the 300 ms slept.
        assertTrue(timer(s) >= paused + 300);
        s.tap("Save");
        s.host.waitFor("the feeding's row", () -> s.rows().size() == 2);
        assertTrue(s.rows().get(1), s.rows().get(1).endsWith("| Bottle"));

        s.sync();
        JsonObject sent = s.server("feedings").get(0);
        assertEquals("Bottle", sent.get("method").getAsString());
        // About 600 ms were counted, yet 60 seconds are sent.
        assertEquals(60, sent.get("durationInSeconds").getAsInt());
    }

    @Test
    public void feedingAddedByHandShowsAndReachesTheServer() throws Exception {
        Session s = Session.logIn("imperial");
        addBottle(s, 3, 5, 0);
        // The digits 3,5,0 give 3.50 oz; 3.5 × 28.35 ≈ 99.22, the amount checked below.
        assertTrue(s.rows().get(1), s.rows().get(1).startsWith("3.50oz | at "));
        assertTrue(s.rows().get(1), s.rows().get(1).endsWith("Formula | Bottle"));

        s.sync();
        JsonObject sent = s.server("feedings").get(0);
        assertEquals(99.22, sent.get("amount").getAsDouble(), 0.01);
        assertEquals("Formula", sent.get("source").getAsString());
        assertEquals("Manual", sent.get("category").getAsString());
    }

    @Test
    public void feedingIsEditedThenDeleted() throws Exception {
        Session s = Session.logIn("imperial");
        addBottle(s, 3, 5, 0);
        s.sync();

        // Opens the entry by tapping its row's first field, the amount text.
        s.tap(s.rows().get(1).split(" \\| ")[0]);
        s.host.waitForActivity(FeedingEntryActivity.class);
        // The amount button is labelled with the current amount.
        s.tap("3.50oz");
        s.pickNumbers(4, 0, 0);
        s.tap("Save");
        s.host.waitFor("the edited row", () -> s.rows().get(1).startsWith("4.00oz"));
        s.sync();
        assertEquals(1, s.server("feedings").size());
        // 4.00 oz × 28.35 ≈ 113.40.
        assertEquals(113.40, s.server("feedings").get(0).get("amount").getAsDouble(), 0.05);

        s.tap(s.rows().get(1).split(" \\| ")[0]);
        s.tap("Delete");
        s.host.waitFor("an empty list", () -> s.rows().isEmpty());
        s.sync();
        assertTrue(s.server("feedings").get(0).get("deleted").getAsBoolean());
    }

    @Test
    public void feedingsTheServerHoldsShowByDayAfterPullToRefresh() throws Exception {
        Session s = Session.logIn("metric");
        // One formula feeding of 120 a day ago and one left-side feeding of 600 seconds two days
        // ago, both at 8:00.
        s.serverCreates("feeding/v3/create", feeding(s, 1, "Formula", "amount", 120));
        s.serverCreates("feeding/v3/create", feeding(s, 2, "Left", "durationLeft", 600));

        // the lists reload on OnRefresh from other threads, which see only committed rows
        List<Boolean> inTransaction = new ArrayList<>();
        HBEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onRefresh(OnRefresh refresh) {
                // Records, for each refresh, whether the database is still inside a transaction.
                inTransaction.add(HBDataBase.getInstance().getSession().getDatabase().inTransaction());
            }
        });

        s.tab(MainActivity.SECTION_FEEDING);
        // The server's feedings stay hidden until the pull.
        assertTrue(s.rows().isEmpty());
        s.pull();
        // Exactly one refresh must be posted, after the pulled rows are committed.
        assertEquals(List.of(false), inTransaction);
        // Four rows: a divider and an entry for each day, with the newer day first.
        s.host.waitFor("the server's feedings", () -> s.rows().size() == 4);
        assertTrue(s.rows().get(0), s.rows().get(0).contains(" | 1 feedings | 120ml"));
        assertTrue(s.rows().get(1), s.rows().get(1).matches("120ml \\| at 8:00 AM \\| Formula \\| Bottle"));
        assertTrue(s.rows().get(2), s.rows().get(2).endsWith(" | 1 feedings | for 10 minutes"));
        assertTrue(s.rows().get(3), s.rows().get(3).matches(".* \\| at 8:00 AM \\| L: 10m \\| Left"));
    }

    /** A feeding another caregiver recorded, daysAgo at 8:00. */
    private static JsonObject feeding(Session s, int daysAgo, String source, String field, int value) {
        JsonObject feeding = new JsonObject();
        feeding.addProperty("babyId", s.baby.id());
        feeding.addProperty("source", source);
        feeding.addProperty(field, value);
        feeding.addProperty("manualEntry", true);
        feeding.addProperty("category", "Manual");
        // The ISO date plus a fixed 08:00:00 time; the end ten minutes later matches the "L: 10m"
        // row.
        feeding.addProperty("startTime", LocalDate.now().minusDays(daysAgo) + " 08:00:00");
        feeding.addProperty("endTime", LocalDate.now().minusDays(daysAgo) + " 08:10:00");
        return feeding;
    }

    /** Adds a formula bottle through the form, oz picked as (whole, tenths, hundredths). */
    private static void addBottle(Session s, int... oz) throws Exception {
        s.tab(MainActivity.SECTION_FEEDING);
        s.tap("Add");
        s.host.waitForActivity(FeedingEntryActivity.class);
        s.tap("Bottle");
        s.tap("Set amount");
        s.pickNumbers(oz);
        s.tap("Formula");
        s.tap("Save");
        // Waits for MainActivity, then for two rows: the day divider and the new feeding.
        s.host.waitForActivity(MainActivity.class);
        s.host.waitFor("the feeding's row", () -> s.rows().size() == 2);
    }

    private static long timer(Session s) {
        // The same stored total the bottle test compares while paused and resumed.
        return HBPreferences.INSTANCE.getTimer(s.baby.id(), EntryType.FEEDING).getTotalDuration();
    }
}
