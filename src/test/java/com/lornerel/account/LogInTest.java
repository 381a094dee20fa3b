/*
 * Robolectric tests that drive the log-in form and check where the app goes afterwards. Each test
 * sets up members through Accounts.start and Accounts.member, opens log-in, submits credentials,
 * then waits for the expected activity and checks the saved token, the current baby and the
 * Android account. A second AppHost.launch in the same test shows what a fresh launch opens, so it
 * depends on the state the first session left in HBPreferences and the database. The failure cases
 * check field errors, the wrong-credential alert and the network alert.
 */
package com.lornerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.HBDataBase;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.StandIns;
import com.lornerel.ui.AddBabyActivity;
import com.lornerel.ui.BabyInfoActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.dialog.HBProgressDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Store;

/** Log in and the route after it, and at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Test
    public void logInWithABabyOpensTheMainScreenAndTheNextLaunchGoesStraightThere() throws Exception {
        Backend backend = Accounts.start();
        Store.Member ann = Accounts.member(backend, "ann@example.com", "secret1", "Bea");

        AppHost host = Accounts.openLogIn();
        // The e-mail is typed in a different case from the one the member was created with, so
        // reaching MainActivity shows that log-in matches it regardless of case.
        Accounts.logIn(host, "Ann@Example.com", "secret1");
        host.waitForActivity(MainActivity.class);
        // The saved token must be the one the backend store holds for this member, not just any
        // non-null value.
        assertEquals(backend.store().token(ann.id), HBPreferences.INSTANCE.getToken());
        assertEquals("Bea", HBPreferences.INSTANCE.getCurrentBaby().getName());
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
        // Exactly one account of the app's account type is registered after log-in.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(type).length);

        // A fresh launch in the same test goes straight to MainActivity with no log-in, using only
        // what the first log-in saved.
        assertTrue(AppHost.launch().top() instanceof MainActivity);
    }

    @Test
    public void logInWithoutABabyOrInvitationOpensAddBaby() throws Exception {
        Backend backend = Accounts.start();
        // The member is created without a baby name, so the account has no baby.
        Accounts.member(backend, "ann@example.com", "secret1");

        AppHost host = Accounts.openLogIn();
        Accounts.logIn(host, "ann@example.com", "secret1");
        host.waitForActivity(AddBabyActivity.class);
    }

    @Test
    public void logInWithWaitingInvitationsOpensBabyInfoAndDecliningLeadsToAddBabyAtTheNextLaunch() throws Exception {
        Backend backend = Accounts.start();
        // Dan, who has baby Cal, invites Ann's address before Ann's account exists, so the
        // invitation is waiting when Ann first logs in.
        Accounts.invite(backend, Accounts.member(backend, "dan@example.com", "secret2", "Cal"), "ann@example.com");
        Accounts.member(backend, "ann@example.com", "secret1");

        AppHost host = Accounts.openLogIn();
        Accounts.logIn(host, "ann@example.com", "secret1");
        BabyInfoActivity info = host.waitForActivity(BabyInfoActivity.class);
        // The intent carries exactly one invitation, the one from Dan.
        assertEquals(1, info.getIntent().getParcelableArrayListExtra(BabyInfoActivity.EXTRA_INVITATIONS).size());

        // declined, the invitation's baby does not become the current baby
        Screen.tap(host.top(), R.id.decline_btn);
        // The wait ends only once a stored invitation has the Declined status, so the relaunch
        // below reads the declined state.
        host.waitFor("the decline", () -> HBDataBase.getInstance().getSession().getInvitationDao().loadAll()
                .stream().anyMatch(invitation -> "Declined".equals(invitation.getStatus())));
        assertTrue(AppHost.launch().top() instanceof AddBabyActivity);
    }

    @Test
    public void emptyMalformedOrWrongEntriesAreRefused() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = Accounts.openLogIn();
        // The form stays on this activity after each refused attempt, so every error below is read
        // from the same instance.
        Activity landing = host.top();
        Accounts.logIn(host, "", "");
        assertEquals("Required", SignUpTest.error(landing, R.id.email_input));
        assertEquals("Required", SignUpTest.error(landing, R.id.password_input));
        Accounts.logIn(host, "ann@", "secret1");
        assertEquals("Invalid", SignUpTest.error(landing, R.id.email_input));
        // A malformed address is stopped before any request, so no alert is shown.
        assertNull(Screen.dialog());

        Accounts.logIn(host, "ann@example.com", "wrong");
        // Waits until an AlertDialog exists and its message view has text, so the comparison below
        // does not read an empty dialog.
        host.waitFor("the alert", () -> Screen.dialog() instanceof AlertDialog
                && Screen.dialogText(android.R.id.message) != null);
        assertEquals(landing.getString(R.string.auth_error_message), Screen.dialogText(android.R.id.message));
        // A refused log-in leaves no token behind.
        assertNull(HBPreferences.INSTANCE.getToken());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkAlertAndDropsTheProgress() throws Exception {
        Accounts.start();
        AppHost host = Accounts.openLogIn();
        // The backend stops only after the log-in screen is open, so the log-in request is the
        // call that fails.
        StandIns.stopBackend();
        Accounts.logIn(host, "ann@example.com", "secret1");
        host.waitFor("the alert", () -> Screen.dialog() instanceof AlertDialog
                && Screen.dialogText(android.R.id.message) != null);
        assertEquals(host.top().getString(R.string.no_network_connection), Screen.dialogText(android.R.id.message));
        // Once the network alert shows, the progress dialog fragment has been removed.
        assertNull(host.top().getFragmentManager().findFragmentByTag(HBProgressDialogFragment.TAG));
    }
}
