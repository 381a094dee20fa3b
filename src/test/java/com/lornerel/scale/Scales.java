package com.lornerel.scale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.ScaleActivity;

import org.robolectric.RuntimeEnvironment;

import standin.ble.ScaleStandIn;

/** Set-up shared by the scale tests: a member who owns a Grow, logged in, and the scale screen. */
final class Scales {

    private Scales() {
    }

    /**
     * A metric member with a baby, logged in on a phone whose Bluetooth is on and allowed, who
     * registered a Grow (the stand-in scale, paired as the default) and refreshed; shows the dashboard.
     */
    static Session loggedIn() throws Exception {
        Session session = Session.logIn("metric");
        // registered on another phone: the next refresh brings the product
        session.member.products.add("grow");
        session.tab(MainActivity.SECTION_FEEDING);
        session.pull();
        session.tab(MainActivity.SECTION_DASHBOARD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // paired earlier: the scale list stores the picked scale so
        ScaleManager.getInstance().setDefault(ScaleStandIn.MAC);
        return session;
    }

    /** Taps the dashboard's Grow action and waits until the run is prepared and the live weight shows. */
    static ScaleActivity open(AppHost host) throws InterruptedException {
        Menu menu = ((Toolbar) Screen.view(host.top(), R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_grow).isVisible());
        menu.performIdentifierAction(R.id.action_grow, 0);
        ScaleActivity scale = host.waitForActivity(ScaleActivity.class);
        host.waitFor("the live weight", () -> !Screen.text(scale, R.id.measurement_text).isEmpty());
        return scale;
    }

    static boolean shown(ScaleActivity scale, int id) {
        View view = scale.findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps an item of the scale screen's toolbar menu. */
    static void menu(AppHost host, int id) {
        ((Toolbar) Screen.view(host.top(), R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        host.settle();
    }

    /** Leaves the scale screen if it is still open (its onPause lets the scale go). */
    static void leave(Session session) {
        if (session != null && session.host.top() instanceof ScaleActivity) {
            session.host.back();
        }
    }
}
