/*
 * Opens the devices list from More and checks it has two device rows, one per product list, then
 * works the list of paired scales: showing both, deleting the default one, tapping the other to
 * use it, and adding one through the tutorial. Each list row opens its own activity, checked by
 * the class on top.
 */
package com.lornerel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.DeviceListActivity;
import com.lornerel.ui.GrowListActivity;
import com.lornerel.ui.GrowOnboardingActivity;
import com.lornerel.ui.SCPListActivity;
import com.lornerel.ui.ScaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My devices and My Grow scales, from More's Devices row. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Test
    public void myDevicesListsTheGrowAndThePadAndOpensTheirLists() throws Exception {
        Session s = Session.logIn("metric");
        Setup.openDevices(s);
        assertTrue(s.host.top() instanceof DeviceListActivity);
        assertEquals("My devices", s.title());
        // Two device rows, one opening the scales list and one the pad list.
        assertEquals(2, ((RecyclerView) Screen.view(s.host.top(), R.id.devices_list)).getAdapter().getItemCount());
        // Adding a scale is offered on the scales list, not here.
        assertFalse(s.shows("Add a Grow"));

        s.tap("Hatch Baby Grow");
        assertTrue(s.host.top() instanceof GrowListActivity);
        assertEquals("My Grow scales", s.title());
        s.host.back();
        s.tap("Smart Changing Pad");
        assertTrue(s.host.top() instanceof SCPListActivity);
    }

    @Test
    public void myScalesListsThePairedGrowsAndUsesDeletesOrAddsOne() throws Exception {
        Session s = Session.logIn("metric");
        Setup.paired("Kitchen", "C4:7F:51:00:00:02");
        // Paired second, this scale becomes the default.
        Setup.paired("Nursery", "C4:7F:51:00:00:01"); // the default
        Setup.openDevices(s);
        s.tap("Hatch Baby Grow");
        assertTrue(s.shows("Kitchen") && s.shows("Nursery"));

        RecyclerView list = Screen.view(s.host.top(), R.id.devices_list);
        // The second row is the default scale's; deleting it leaves no default, while the other
        // scale stays listed.
        list.getChildAt(1).findViewById(R.id.grow_delete).performClick(); // Nursery's
        s.host.settle();
        assertTrue(s.shows("Kitchen") && !s.shows("Nursery"));
        assertFalse(ScaleManager.getInstance().hasDefault());

        s.tap("Kitchen");
        assertTrue(s.host.top() instanceof ScaleActivity);
        // Tapping a scale makes it the default and opens the scale screen.
        assertEquals("C4:7F:51:00:00:02", ScaleManager.getInstance().getDefaultMacAddress());
        s.host.back();
        s.tap("Add a Grow");
        assertTrue(s.host.top() instanceof GrowOnboardingActivity);
    }
}
