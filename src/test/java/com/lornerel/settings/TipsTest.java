/*
 * Checks the in-app tip that follows three feedings and the alert for a feeding timer left running
 * half a day. Pulls clear the advices first, three manual feedings added on the server bring the
 * tip, and a timer whose start is set 12 hours 5 minutes back brings the alert; removing the timer
 * clears it without sending a feeding.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.model.EntryType;
import com.lornerel.ui.MainActivity;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app tips and timer timeouts. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Test
    public void growAdAfterThreeFeedingsThenAForgottenTimerIsRemoved() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_FEEDING);
        s.pull(); // the two advices for the baby's age, closed
        // Each pull closes one of the two advices shown for the baby's age, so the tip can take
        // their place.
        s.pull();
        for (int i = 1; i <= 3; i++) {
            JsonObject feeding = new JsonObject();
            feeding.addProperty("babyId", s.baby.id());
            feeding.addProperty("source", "Bottle");
            feeding.addProperty("method", "Formula");
            feeding.addProperty("amount", 90);
            feeding.addProperty("manualEntry", true);
            feeding.addProperty("category", "Manual");
            // Hours are written as "0" plus i, giving 01:00, 02:00 and 03:00, each feeding lasting
            // ten minutes.
            feeding.addProperty("startTime", LocalDate.now() + " 0" + i + ":00:00");
            feeding.addProperty("endTime", LocalDate.now() + " 0" + i + ":10:00");
            s.serverCreates("feeding/v3/create", feeding);
        }
        // With three feedings synced and nothing else to show, this pull brings the tip.
        s.pull(); // no advice or alert left: after 3 feedings, a tip
        s.host.waitFor("the tip", () -> s.shows("Meet the smart changing pad"));
        s.tap("Learn more");
        assertTrue(Shown.started().getDataString().startsWith("https://www.vendor.example/pages/grow?"));

        // a screen from More and back, then a feeding timer forgotten for half a day
        Shown.more(s, "Share");
        s.host.back();

        s.tab(MainActivity.SECTION_FEEDING);
        s.tap("Show timer");
        s.tap("Bottle");
        s.tap("Start");
        Calendar halfADayAgo = Calendar.getInstance();
        // 12 × 60 + 5 = 725 minutes back, so the timer has run just over 12 hours when its start
        // is edited.
        halfADayAgo.add(Calendar.MINUTE, -(12 * 60 + 5));
        Screen.tap(s.host.top(), R.id.edit_timer_btn);
        // The edit button's date picker and then its time picker move the timer's start back.
        s.pickDate(halfADayAgo);
        s.pickTime(halfADayAgo);
        assertTrue(s.shows("The feeding timer for Bo has been running for 12 hours. Edit or remove this feeding."));
        assertTrue(s.shows("Edit"));
        s.tap("Remove");
        // Remove clears the stored timer and hides the toolbar's timer action.
        assertNull(HBPreferences.INSTANCE.getTimer(s.baby.id(), EntryType.FEEDING));
        Menu menu = ((Toolbar) Screen.view(s.host.top(), R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_timer).isVisible());
        // Removing the timer sends no feeding: the server still has only the three manual ones.
        assertEquals(3, s.server("feedings").size());
    }
}
