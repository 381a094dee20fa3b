/*
 * Exercises the scale screen once it is open: the live reading following ScaleStandIn.setWeight,
 * zeroing from the menu, weighing the baby with weigh, and the stats item. waitForWeight polls the
 * measurement text until it matches exactly, such as "1.250kg" for 1250 g. Saved weights are
 * checked in the weight list, in the synced weights records and in the WVW run the backend store
 * received.
 */
package com.lornerel.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.ScaleActivity;
import com.lornerel.ui.SecondaryActivity;
import com.lornerel.ui.WeightsGraphActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ble.ScaleStandIn;

/** The scale screen's live weight, zeroing, weighing the baby and its stats. */
@RunWith(RobolectricTestRunner.class)
public class WeighTest {

    private Session session;

    @After
    public void leaveTheScale() {
        Scales.leave(session);
    }

    @Test
    public void theLiveWeightFollowsWhatLiesOnTheScale() throws Exception {
        session = Scales.loggedIn();
        ScaleActivity scale = Scales.open(session.host);

        // The reading is shown in kilograms with three decimals, so 1250 g reads 1.250kg and 0 g
        // reads 0.000kg.
        ScaleStandIn.setWeight(1250);
        waitForWeight(scale, "1.250kg");
        ScaleStandIn.setWeight(0);
        waitForWeight(scale, "0.000kg");
    }

    @Test
    public void zeroingFromTheMenuTaresWhatLiesOnTheScale() throws Exception {
        session = Scales.loggedIn();
        // Placed before opening, so the run zeroed by the stored tares still reads 0.300kg.
        ScaleStandIn.setWeight(300);
        ScaleActivity scale = Scales.open(session.host);
        waitForWeight(scale, "0.300kg");

        Scales.menu(session.host, R.id.active_tare_btn);
        // Confirms the zeroing in the dialog the menu item opens.
        session.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The progress bar is checked right after confirming, while the tare is still running.
        assertTrue(Scales.shown(scale, R.id.progress_bar));
        waitForWeight(scale, "0.000kg");
        session.host.waitFor("the weigh button", () -> Scales.shown(scale, R.id.weight_btn));

        // With 300 g tared, 2300 g on the scale reads 2.000kg.
        ScaleStandIn.setWeight(300 + 2000);
        waitForWeight(scale, "2.000kg");
    }

    @Test
    public void weighingTheBabySavesTheWeightWhichIsListedAndSynced() throws Exception {
        session = Scales.loggedIn();
        AppHost host = session.host;
        ScaleActivity scale = weigh(3500);
        assertEquals("3.500kg", Screen.text(scale, R.id.measurement_text));
        assertEquals(scale.getString(R.string.weight_saved), Screen.text(scale, R.id.info_message));

        Screen.tap(scale, R.id.finish_btn);
        // The dashboard's add-weight button opens the weight list, where the saved weight must
        // appear.
        Screen.tap(host.waitForActivity(MainActivity.class), R.id.add_weight_btn);
        host.waitForActivity(SecondaryActivity.class);
        // The failure message lists all rows shown.
        assertTrue(session.rows().toString(), session.rows().stream().anyMatch(row -> row.contains("3.500kg")));

        session.sync();
        List<JsonObject> synced = session.server("weights");
        assertEquals(1, synced.size());
        assertEquals(3500, synced.get(0).get("weight").getAsDouble(), 0);
        assertEquals("Grow", synced.get(0).get("category").getAsString());
        JsonObject run = session.backend.store().received("runs").stream()
                .filter(r -> r.has("action") && r.get("action").getAsString().equals("WVW")).findFirst().orElseThrow();
        // The run's raw weight is the grams set on the scale.
        assertEquals(3500, run.get("rawWeight").getAsInt());
    }

    @Test
    public void statsAfterWeighingOpenTheWeightGraph() throws Exception {
        session = Scales.loggedIn();
        ScaleActivity scale = weigh(4200);

        // The stats item is checked only after a weight has been saved.
        assertTrue(((Toolbar) Screen.view(scale, R.id.toolbar)).getMenu().findItem(R.id.stats_btn).isVisible());
        Scales.menu(session.host, R.id.stats_btn);
        session.host.waitForActivity(WeightsGraphActivity.class);
        // Opening the graph also finishes the scale screen.
        assertTrue(scale.isFinishing());
    }

    /** Opens the scale, lays the baby on it and taps Weigh baby; returns once the weight is saved. */
    private ScaleActivity weigh(int grams) throws InterruptedException {
        ScaleActivity scale = Scales.open(session.host);
        // Set before the tap so the saved weight is exactly these grams.
        ScaleStandIn.setWeight(grams);
        Screen.tap(scale, R.id.weight_btn);
        session.host.waitFor("the saved weight", () -> Scales.shown(scale, R.id.finish_btn));
        return scale;
    }

    private void waitForWeight(ScaleActivity scale, String shown) throws InterruptedException {
        // The expected text is also the name the wait reports if it times out.
        session.host.waitFor(shown, () -> Screen.text(scale, R.id.measurement_text).equals(shown));
    }
}
