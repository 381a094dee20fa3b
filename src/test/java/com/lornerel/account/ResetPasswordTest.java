/*
 * Tests for password reset, reached from the log-in screen's Forgot button. The send helper opens
 * log-in, moves to ForgotPasswordActivity, types the given address and taps Send. Each test then
 * checks one of two outcomes: a return to the landing screen with the updated alert and the
 * address filled in, or the nonexistent-address alert with the reset screen still on top.
 */
package com.lornerel.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.ui.ForgotPasswordActivity;
import com.lornerel.ui.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Reset password: Log in → Forgot → e-mail → Send. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetReturnsToLogInWithThePasswordUpdatedAlertAndTheEmailFilled() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");

        // The address is padded with spaces, and the two checks below expect it trimmed both in
        // the log-in field and in what the server received.
        AppHost host = send(" ann@example.com ");
        Activity landing = host.waitForActivity(LandingActivity.class);
        assertEquals(landing.getString(R.string.pwd_updated_body), Screen.dialogText(android.R.id.message));
        assertEquals("ann@example.com", Screen.text(landing, R.id.email_input));
        assertEquals("ann@example.com", backend.store().received("passwordResets").get(0).get("email").getAsString());
    }

    @Test
    public void unknownEmailShowsTheNonexistentEmailError() throws Exception {
        Accounts.start();

        AppHost host = send("nobody@example.com");
        host.waitFor("the alert", () -> Screen.dialog() != null && Screen.dialogText(android.R.id.message) != null);
        assertEquals(host.top().getString(R.string.nonexistent_email_err_msg), Screen.dialogText(android.R.id.message));
        // An unknown address keeps the user on the reset screen.
        assertEquals(ForgotPasswordActivity.class, host.top().getClass());
    }

    private static AppHost send(String email) throws Exception {
        AppHost host = Accounts.openLogIn();
        Screen.tap(host.top(), R.id.forgot_btn);
        host.settle();
        // The returned activity is the one the address is typed into and where Send is tapped.
        Activity forgot = host.waitForActivity(ForgotPasswordActivity.class);
        Screen.type(forgot, R.id.email_input, email);
        Screen.tap(forgot, R.id.send_btn);
        host.settle();
        return host;
    }
}
