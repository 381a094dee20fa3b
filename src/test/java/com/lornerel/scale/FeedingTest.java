/*
 * Walks one feeding through two visits to the scale screen: the first stores a start weight in
 * HBPreferences, the second weighs again, shows the difference and saves it. After that the
 * preference is cleared and the test syncs to check the feedings record the server received.
 * ScaleStandIn.setWeight sets what lies on the scale between taps. The @After method leaves the
 * screen if a failure kept it open.
 */
package com.lornerel.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.ScaleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ble.ScaleStandIn;

/** Feeding intake: the baby weighed before and after a feeding, what it drank saved. */
@RunWith(RobolectricTestRunner.class)
public class FeedingTest {

    private Session session;

    @After
    public void leaveTheScale() {
        Scales.leave(session);
    }

    @Test
    public void weighingBeforeAndAfterAFeedingSavesWhatTheBabyDrank() throws Exception {
        session = Scales.loggedIn();
        AppHost host = session.host;
        ScaleActivity before = Scales.open(host);
        // Set before the tap so the start weight read is 3500 g, shown as 3.500kg.
        ScaleStandIn.setWeight(3500);
        Screen.tap(before, R.id.feeding_btn);
        host.waitFor("the start weight", () -> Scales.shown(before, R.id.finish_btn));
        assertEquals("3.500kg", Screen.text(before, R.id.measurement_text));
        // The start weight is kept as a raw weight in grams, outliving the screen.
        assertEquals(3500, HBPreferences.INSTANCE.getFeedingStartWeight().getRawWeight().intValue());
        Screen.tap(before, R.id.finish_btn);
        host.waitForActivity(MainActivity.class);

        // after the feeding the scale screen asks to weigh again and calculate the feeding
        ScaleActivity after = Scales.open(host);
        // The stored start weight is what turns the save button into the calculate-feeding button
        // on the second visit.
        assertEquals(after.getString(R.string.calc_feeding), Screen.text(after, R.id.save_btn));
        ScaleStandIn.setWeight(3620);
        Screen.tap(after, R.id.save_btn);
        host.waitFor("the intake", () -> Screen.text(after, R.id.save_btn).equals(after.getString(R.string.save)));
        // 3620 minus 3500 gives 120 g, shown as 120ml.
        assertEquals("Baby ate 120ml", Screen.text(after, R.id.measurement_text));
        Screen.tap(after, R.id.save_btn);
        host.waitForActivity(MainActivity.class);
        // Cleared once the feeding is saved, so no start weight is left over.
        assertNull(HBPreferences.INSTANCE.getFeedingStartWeight());

        session.sync();
        JsonObject feeding = session.server("feedings").get(0);
        // Amount, start and end are sent in grams: 120, 3500 and 3620.
        assertEquals(120, feeding.get("amount").getAsDouble(), 0);
        assertEquals(3500, feeding.get("startWeight").getAsDouble(), 0);
        assertEquals(3620, feeding.get("endWeight").getAsDouble(), 0);
        assertEquals("Nursing", feeding.get("method").getAsString());
        assertEquals("Grow", feeding.get("category").getAsString());
    }
}
