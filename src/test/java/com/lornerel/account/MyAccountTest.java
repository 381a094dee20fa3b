/*
 * Tests for My Account, opened with MyAccountActivity.makeIntent on top of the logged-in main
 * screen. They check the form's initial contents. They check that Update sends the edited name and
 * unit and returns to MainActivity, and that opening and leaving without a change keeps the stored
 * unit. They also check that a member whose saved zone differs from the device's can take the
 * device's zone. Results are read from the Store.Member the backend holds, so each check sees what
 * the update changed there.
 */
package com.lornerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.MyAccountActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** Edit the account and its time zone: My Account opened as the Settings row opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Test
    public void updateSendsTheNameAndUnitAndCloses() throws Exception {
        Backend backend = Accounts.start();
        Store.Member ann = Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = Accounts.loggedIn("ann@example.com", "secret1");
        MyAccountActivity account = Accounts.open(host, MyAccountActivity.makeIntent(host.top()), MyAccountActivity.class);
        assertEquals("Ann", Screen.text(account, R.id.first_name_input));
        assertEquals("ann@example.com", Screen.text(account, R.id.email_input));
        // The password field is hidden when an existing account is edited.
        assertEquals(View.GONE, Screen.view(account, R.id.password_input).getVisibility());

        Screen.type(account, R.id.first_name_input, "Anna");
        Screen.tap(account, R.id.desired_unit);
        host.settle();
        AlertDialog units = (AlertDialog) Screen.dialog();
        // Item 1 is imperial, the same index SignUpTest.fillAccount uses, and it matches the
        // assertions below.
        shadowOf(units).clickOnItem(1);
        // The neutral button confirms the chosen unit and closes the list.
        units.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screen.tap(account, R.id.action_btn);
        host.waitForActivity(MainActivity.class);

        assertEquals(account.getString(R.string.member_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", ann.firstName);
        assertEquals("imperial", ann.defaultUnitOfMeasure);
        assertEquals("ann@example.com", ann.email);
        // Only the name and the unit change; the e-mail and password on the server are left as
        // they were.
        assertEquals("secret1", ann.password);
        // The local preference follows the new unit as well as the server.
        assertEquals(UnitOfMeasure.imperial, HBPreferences.INSTANCE.getPreferredUnit());
    }

    @Test
    public void openingAndLeavingKeepsTheMembersUnit() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = Accounts.loggedIn("ann@example.com", "secret1");
        // The member starts with the metric unit, so the check after leaving shows that nothing
        // overwrote it.
        assertEquals(UnitOfMeasure.metric, HBPreferences.INSTANCE.getPreferredUnit());

        Accounts.open(host, MyAccountActivity.makeIntent(host.top()), MyAccountActivity.class);
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // Opening My Account and leaving with Back does not change the stored unit.
        assertEquals(UnitOfMeasure.metric, HBPreferences.INSTANCE.getPreferredUnit());
    }

    @Test
    public void aMemberInAnotherTimeZoneCanTakeTheDevicesZone() throws Exception {
        Backend backend = Accounts.start();
        String device = TimeZone.getDefault().getID();
        // The other zone always differs from the device's default: New York when the device is
        // already on Auckland, Auckland otherwise.
        String other = device.equals("Pacific/Auckland") ? "America/New_York" : "Pacific/Auckland";
        Store.Member ann = Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        ann.timezone = other;
        AppHost host = Accounts.loggedIn("ann@example.com", "secret1");
        MyAccountActivity account = Accounts.open(host, MyAccountActivity.makeIntent(host.top()), MyAccountActivity.class);

        assertEquals(View.VISIBLE, Screen.view(account, R.id.timezone_box).getVisibility());
        assertEquals(other, Screen.text(account, R.id.account_timezone));
        // The button label is the update_timezone string formatted with the device's zone ID.
        assertEquals(account.getString(R.string.update_timezone, device), Screen.text(account, R.id.update_timezone_btn));
        Screen.tap(account, R.id.update_timezone_btn);
        host.waitForActivity(MainActivity.class);
        assertEquals(device, ann.timezone);
        // Taking the device's zone leaves the member's unit unchanged.
        assertEquals("metric", ann.defaultUnitOfMeasure);
    }
}
