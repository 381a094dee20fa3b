/*
 * Drives the notification settings screen and push registration through the app's UI under
 * Robolectric. The first test switches two kinds off on the settings screen, checks the member's
 * push map is unchanged until a pull runs the data sync, then checks which server keys changed and
 * that the reopened screen agrees. The second checks that logging in names the Airship user after
 * the member id, turns user notifications on and creates the notifications channel, and that
 * signing out undoes both. The item helper finds a switch by its title in the preference
 * fragment's list and can click it first.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import android.content.Context;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lornerel.R;
import com.lornerel.host.Session;
import com.lornerel.ui.LandingActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.NotificationsActivity;
import com.urbanairship.UAirship;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notification preferences and push through Airship. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void switchedOffKindsReachTheServerWithTheNextSync() throws Exception {
        Session s = Session.logIn("metric");
        Shown.more(s, "Settings");
        s.tap("Notifications");
        s.host.waitForActivity(NotificationsActivity.class);
        // item is called with tap true, so the switch is read after its row was clicked and the
        // host settled: false here means the click turned it off.
        assertFalse(item(s, "Weight", true).isChecked());
        assertFalse(item(s, "Diapers", true).isChecked());
        // The first back leaves the notifications screen and the second leaves Settings, which is
        // why MainActivity must be on top next.
        s.host.back();
        s.host.back();
        assertTrue(s.host.top() instanceof MainActivity);
        // The switches changed only on the device: the member's push map still has Weight on
        // because nothing has been sent yet.
        assertTrue(s.member.push.get("ScpWeight")); // not sent yet

        s.tab(MainActivity.SECTION_FEEDING);
        // The pull runs the data sync, which carries the changed switches to the server.
        s.pull();
        Map<String, Boolean> push = s.member.push;
        // One switch covers two keys: Weight turned off both ScpWeight and ManualWeight, Diapers
        // both diaper keys. The key is the failure message, and a missing key fails with a
        // NullPointerException from unboxing the null Boolean.
        for (String off : new String[] {"ScpWeight", "ManualWeight", "ScpDiaper", "ManualDiaper"}) {
            assertFalse(off, push.get(off));
        }
        // Kinds nobody touched stay on, so the sync changed only the keys of the switched rows.
        for (String on : new String[] {"ScpFeeding", "TimedSleep", "ManualLength", "SleepTimerStarted"}) {
            assertTrue(on, push.get(on));
        }
        Shown.more(s, "Settings");
        s.tap("Notifications");
        s.host.waitForActivity(NotificationsActivity.class);
        // tap is false here, so the reopened screen is only read: Weight stays off and Feedings on
        // after the round trip.
        assertFalse(item(s, "Weight", false).isChecked());
        assertTrue(item(s, "Feedings", false).isChecked());
    }

    @Test
    public void pushNamesTheMemberAtLogInAndForgetsItAtSignOut() throws Exception {
        Session s = Session.logIn("metric");
        UAirship airship = UAirship.shared();
        // The named user is the member's numeric id written as a decimal string.
        assertEquals(String.valueOf(s.member.id), airship.getNamedUser().getId());
        assertTrue(airship.getPushManager().getUserNotificationsEnabled());
        NotificationManager notifications = (NotificationManager) s.host.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the id in Airship's config, and its shown name must be
        // "Notifications".
        assertEquals("Notifications", notifications
                .getNotificationChannel(airship.getAirshipConfigOptions().notificationChannel).getName());

        Shown.more(s, "Settings");
        s.tap("Sign out");
        s.host.waitForActivity(LandingActivity.class);
        // After sign-out the named user has no id and user notifications are off.
        assertNull(airship.getNamedUser().getId());
        assertFalse(airship.getPushManager().getUserNotificationsEnabled());
    }

    /** The switch with that title on the notifications screen; tap: taps its row as a finger does. */
    private static SwitchPreference item(Session s, String title, boolean tap) {
        // The notifications activity must be on top; the cast assumes the fragment at
        // notifications_fragment is a PreferenceFragment.
        PreferenceFragment fragment = (PreferenceFragment) s.host.top().getFragmentManager()
                .findFragmentById(R.id.notifications_fragment);
        // A PreferenceFragment shows its preferences in a ListView with the platform id
        // android.R.id.list.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not switches are skipped; contentEquals compares the CharSequence
            // title without needing a String.
            if (adapter.getItem(i) instanceof SwitchPreference preference && title.contentEquals(preference.getTitle())) {
                if (tap) {
                    // Clicking through the list's item click path with the row view toggles the
                    // switch the way a finger tap does, so the preference's own listeners run.
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    // settle lets the click's work finish before the caller reads isChecked.
                    s.host.settle();
                }
                return preference;
            }
        }
        // A title with no switch row fails the test instead of returning null.
        throw new AssertionError("no switch " + title);
    }
}
