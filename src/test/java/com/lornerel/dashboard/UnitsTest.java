/*
 * Checks that switching a metric member to imperial changes what the app shows. A bottle, a weight
 * and a length are synced first. The unit is then changed through the account form's list dialog
 * and saved. After that, the dashboard summary and cards, the Stats fields and the weight graph's
 * marker are read in imperial. Percentiles do not change with the unit.
 */
package com.lornerel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.MyAccountActivity;
import com.lornerel.ui.SecondaryActivity;
import com.lornerel.ui.WeightsGraphActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching from metric to imperial units in the account, and what the screens then show. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @Test
    public void switchingToImperialShowsOuncesPoundsAndInches() throws Exception {
        Session s = Session.logIn("metric");
        Records.feeding(s, 0, "07:00:00", 120, 0);
        Records.weight(s, 0, 4500);
        Records.length(s, 0, 55);
        Records.fetch(s);
        // Row 1 is the summary row. Passing it as the message shows the actual row when the check
        // fails.
        assertTrue(s.rows().get(1), s.rows().get(1).contains("Feedings | 1 | 120ml total"));

        Records.more(s, "Settings");
        s.tap("Account info");
        s.host.waitForActivity(MyAccountActivity.class);
        Screen.tap(s.host.top(), R.id.desired_unit);
        s.host.settle();
        AlertDialog units = (AlertDialog) Screen.dialog();
        // Item 1 of the unit list is chosen, and the neutral button confirms the choice.
        // action_btn then saves, and the app returns to SecondaryActivity before going back.
        shadowOf(units).clickOnItem(1);
        units.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screen.tap(s.host.top(), R.id.action_btn);
        s.host.waitForActivity(SecondaryActivity.class);
        s.host.back();
        assertEquals("imperial", s.member.defaultUnitOfMeasure);

        s.tab(MainActivity.SECTION_DASHBOARD);
        List<String> rows = Records.page(s, "Today");
        assertTrue(rows.get(1), rows.get(1).contains("Feedings | 1 | 4.23oz total"));
        // 4500 g is 158.73 oz, and 158.73 - 144 (9 × 16) leaves 9 lb 14.73 oz. 55 cm divided by
        // 2.54 is 21.65 in, shown as 21.7.
        assertTrue(rows.get(1), rows.get(1).contains("Weight | 1 | 9lb 14.73oz"));
        assertTrue(rows.get(1), rows.get(1).contains("Length | 1 | 21.7in"));
        // Rows 4 and 6 are the weight and length cards. The weight carries the 09:00 time that
        // Records.weight sets. The length has only a date, so it shows midnight as 12:00 AM.
        assertEquals("WEIGHT | 9lb 14.73oz | 49th% | 9:00 AM", rows.get(4));
        assertEquals("LENGTH | 21.7in | 53rd% | 12:00 AM", rows.get(6));

        Records.more(s, "Stats");
        assertEquals("9lb 14.73oz", Screen.text(s.host.top(), R.id.weight));
        assertEquals("49th%", StatsTest.percentile(s, R.id.weight_percentile));
        assertEquals("21.7in", Screen.text(s.host.top(), R.id.length));
        Screen.tap(s.host.top(), R.id.weight_box);
        s.host.waitForActivity(WeightsGraphActivity.class);
        // The graph holds one point, so the tap targets index 0 of a count of 1.
        assertEquals("9lb 14.73oz | " + GraphsTest.day(0) + " | 49th%", Records.marker(s, 0, 1));
    }
}
