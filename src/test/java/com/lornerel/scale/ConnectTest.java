/*
 * Checks what opening the scale screen does, with Scales logging in a member who owns a Grow and
 * opening the screen, and ScaleStandIn reporting the commands the app sent. Each test starts from
 * Scales.loggedIn, and the @After method backs out of a scale screen left open. Assertions read
 * the screen's views, HBPreferences and the records the backend store received under ble, runs and
 * registrations.
 */
package com.lornerel.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.ScaleActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Store;
import standin.ble.ScaleStandIn;

/**
 * Opening the scale screen: connecting and preparing a run zeroed by the scale's stored tares,
 * reported to the product API; a factory-new scale is registered first.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private Session session;

    @After
    public void leaveTheScale() {
        // leave checks for null, so a test that failed before logging in still tears down.
        Scales.leave(session);
    }

    @Test
    public void openingTheScaleConnectsZeroesItWithItsStoredTaresAndReportsTheRun() throws Exception {
        session = Scales.loggedIn();
        ScaleActivity scale = Scales.open(session.host);

        // zeroed by the three stored tares: no taring, the empty scale reads 0
        assertEquals(List.of("GT01", "GT02", "GT03"), ScaleStandIn.commands());
        assertEquals("0.000kg", Screen.text(scale, R.id.measurement_text));
        assertEquals(scale.getString(R.string.what_to_do), Screen.text(scale, R.id.info_message));
        assertTrue(Scales.shown(scale, R.id.weight_btn) && Scales.shown(scale, R.id.feeding_btn));
        assertTrue(HBPreferences.INSTANCE.getProducts().contains("grow"));

        Store store = session.backend.store();
        // Takes the first ble record of type connection; orElseThrow fails the test if none was
        // sent.
        JsonObject connection = store.received("ble").stream()
                .filter(ble -> ble.get("type").getAsString().equals("connection")).findFirst().orElseThrow();
        assertEquals(ScaleStandIn.MAC, connection.get("macAddress").getAsString());
        assertEquals("success", connection.get("result").getAsString());
        assertEquals(ScaleStandIn.FIRMWARE, connection.get("firmwareVersion").getAsString());
        JsonObject run = store.received("runs").get(0);
        // The run reports the tare action used and a tare equal to ScaleStandIn.EMPTY_COUNTS, the
        // empty scale's raw reading.
        assertEquals("TPG", run.get("tareAction").getAsString());
        assertEquals(ScaleStandIn.EMPTY_COUNTS, run.get("tare").getAsInt());
    }

    @Test
    public void withConnectWithdrawnTheScaleScreenAsksInsteadOfConnecting() throws Exception {
        session = Scales.loggedIn();
        // Denied after login, so the check made when the scale screen opens finds the permission
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ((Toolbar) Screen.view(session.host.top(), R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_grow, 0);
        session.host.settle(); // the scale screen opens
        // A permission request shows up as an activity started for result; its extra lists the
        // names asked for.
        ShadowActivity.IntentForResult ask = shadowOf(session.host.top()).peekNextStartedActivityForResult();
        assertNotNull("nothing was asked", ask);
        assertEquals(List.of(Manifest.permission.BLUETOOTH_CONNECT), List.of(ask.intent.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
    }

    @Test
    public void aFactoryNewScaleIsRegisteredAndItsFactoryBitCleared() throws Exception {
        session = Scales.loggedIn();
        // Set before opening so the connection finds the factory bit on.
        ScaleStandIn.setFactoryNew(true);
        Scales.open(session.host);

        // The factory command goes first, ahead of the tare reads.
        assertEquals("SF00", ScaleStandIn.commands().get(0));
        assertFalse(ScaleStandIn.isFactoryNew());
        Store store = session.backend.store();
        // The registration reaches the backend later than the screen opens, so the test waits for
        // it.
        session.host.waitFor("the registration", () -> !store.received("registrations").isEmpty());
        assertEquals(ScaleStandIn.MAC, store.received("registrations").get(0).get("macAddress").getAsString());
    }
}
