/*
 * Tests that the app drops the session when the user signs out and when the server refuses the
 * saved token. Each test logs a member in, then either taps Log out in Settings or changes the
 * password through a direct backend call, which makes later requests with the old token fail.
 * assertLoggedOut then checks that the token, the current user and the Android account are all
 * gone. The third test holds backend requests so that a sync started before the log-out only
 * finishes after the next log-in, and checks that data saved afterwards still reaches the server.
 */
package com.lornerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;

import com.google.gson.JsonObject;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.EntryActivity;
import com.lornerel.ui.LandingActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.MyAccountActivity;
import com.lornerel.ui.SecondaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Store;

/** Log out: by the user from Settings, and when the server no longer takes the token. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @Test
    public void signOutInSettingsReturnsToLandingAndClearsTheSession() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = Accounts.loggedIn("ann@example.com", "secret1");
        // Opens the Settings section of SecondaryActivity by intent, on top of the logged-in main
        // screen.
        SecondaryActivity settings = Accounts.open(host, SecondaryActivity.makeIntent(host.top(), MainActivity.SECTION_SETTINGS), SecondaryActivity.class);

        Screen.tap(settings, R.id.logout);
        LandingActivity landing = host.waitForActivity(LandingActivity.class);
        // The log-in button's label shows that the landing screen is in its logged-out state.
        assertEquals("Log in", Screen.text(landing, R.id.login_btn));
        assertLoggedOut();
    }

    @Test
    public void aTokenTheServerNoLongerTakesLogsOut() throws Exception {
        Backend backend = Accounts.start();
        Store.Member ann = Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = Accounts.loggedIn("ann@example.com", "secret1");
        MyAccountActivity account = Accounts.open(host, MyAccountActivity.makeIntent(host.top()), MyAccountActivity.class);
        // The password changes after My Account is open, so the Update tap below is sent with the
        // old token.
        changePasswordElsewhere(backend, ann);

        // The refused update is what sends the app back to the landing screen.
        Screen.tap(account, R.id.action_btn);
        host.waitForActivity(LandingActivity.class);
        assertLoggedOut();
    }

    @Test
    public void aPullRefusedOnTheMainScreenLogsOutAndTheNextLogInSyncsAgain() throws Exception {
        Session s = Session.logIn("metric");
        changePasswordElsewhere(s.backend, s.member);
        // the cancelled sync goes on only after the log-out; the refusal of its next request (the
        // baby's refresh, or the metrics when the member is already gone; tried twice) comes after
        // the next log-in
        Backend.Hold memberData = s.backend.hold("refresh/v1/extendedMemberData", 1);
        Backend.Hold next = s.backend.hold("refresh/v3/fetch|metrics/v1/create", 2);
        s.tab(MainActivity.SECTION_DIAPER);
        s.pull();
        s.host.waitForActivity(LandingActivity.class);
        assertLoggedOut();
        // Released only after the log-out, so the old sync carries on with no session.
        memberData.release();

        Screen.tap(s.host.top(), R.id.login_btn);
        s.host.settle();
        // The new password is needed because changePasswordElsewhere replaced secret1.
        Accounts.logIn(s.host, "ann@example.com", "better2");
        s.host.waitForActivity(MainActivity.class);
        // Released once the new session is on MainActivity; the steps below need that screen to
        // stay, so a late refusal from the old sync must not end the new session.
        next.release();
        s.tab(MainActivity.SECTION_DIAPER);
        s.pull();
        s.tap("Add");
        s.host.waitForActivity(EntryActivity.class);
        s.tap("Wet");
        s.tap("Save");
        s.host.waitForActivity(MainActivity.class);
        s.sync();
        // The diaper saved after the second log-in reached the server with its type.
        assertEquals("Wet", s.server("diapers").get(0).get("diaperType").getAsString());
    }

    /** The password is changed on another device: the server drops every earlier token. */
    private static void changePasswordElsewhere(Backend backend, Store.Member member) throws Exception {
        // The old password is fixed to secret1, so this only works for members created with it;
        // afterwards they log in with better2.
        JsonObject change = new JsonObject();
        change.addProperty("oldPassword", "secret1");
        change.addProperty("newPassword", "better2");
        Session.post(backend, member, "member/v1/password/update", change);
    }

    private static void assertLoggedOut() {
        // A full log-out clears the token, the current user and the Android account, and all three
        // are checked.
        assertNull(HBPreferences.INSTANCE.getToken());
        assertNull(HBPreferences.INSTANCE.getCurrentUser());
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(type).length);
    }
}
