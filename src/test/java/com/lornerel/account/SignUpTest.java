/*
 * Robolectric tests that walk through sign-up on LandingActivity: the account form, a chain of
 * dialogs for each baby, then Done, after which FirstGrowRegistrationActivity opens. The static
 * helpers fill the account form and wait for the delayed e-mail check, move on with the action
 * button, and answer the baby dialogs in a fixed order. They are package-visible, and LogInTest
 * reuses error. The assertions read the members and babies the backend stored, so they check what
 * the app actually sent.
 */
package com.lornerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.ui.FirstGrowRegistrationActivity;
import com.lornerel.ui.LandingActivity;

import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Store;

/** Sign up: the account form, the baby form chain, Done, and the route after it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpWithOneBabyCreatesTheMemberAndOpensGrowRegistration() throws Exception {
        Backend backend = Accounts.start();
        AppHost host = openSignUp();
        fillAccount(host, "ann@example.com", 0);
        next(host);
        // Gender 1 is a girl, and the digits 3, 4, 5, 0 set the weight pickers to 3.450 kg.
        fillBaby(host, "Bea", 1, new int[] {3, 4, 5, 0});
        Screen.tap(host.top(), R.id.right_btn);
        waitForGrowRegistration(host);

        Store.Member ann = backend.store().memberByEmail("ann@example.com");
        assertEquals("metric", ann.defaultUnitOfMeasure);
        assertEquals("secret1", ann.password);
        JsonObject bea = babiesOf(backend, ann).get(0).json();
        assertEquals("Bea", bea.get("name").getAsString());
        assertEquals("FEMALE", bea.get("gender").getAsString());
        // The 3.450 kg picked above is sent as 3450, so the weight goes out in grams.
        assertEquals(3450, bea.get("birthWeight").getAsDouble(), 0.001);
        // The dates are compared by prefix because the sent strings may carry a time after the
        // date.
        assertTrue(bea.get("birthDate").getAsString().startsWith("2024-01-02"));
        assertTrue(bea.get("dueDate").getAsString().startsWith("2024-01-09"));
    }

    @Test
    public void signUpWithTwoBabiesCreatesBoth() throws Exception {
        Backend backend = Accounts.start();
        AppHost host = openSignUp();
        fillAccount(host, "ann@example.com", 1);
        next(host);
        fillBaby(host, "Bea", 1, null);
        // The left button adds another baby, and its form is filled with the same dialog chain.
        Screen.tap(host.top(), R.id.left_btn);
        host.settle();
        fillBaby(host, "Cal", 0, null);
        Screen.tap(host.top(), R.id.right_btn);
        waitForGrowRegistration(host);

        Store.Member ann = backend.store().memberByEmail("ann@example.com");
        // Unit index 1 given to fillAccount is stored as imperial.
        assertEquals("imperial", ann.defaultUnitOfMeasure);
        List<Store.Baby> babies = babiesOf(backend, ann);
        assertEquals(2, babies.size());
        assertEquals("Bea", babies.get(0).json().get("name").getAsString());
        // The second baby, given gender 0, is stored as MALE.
        assertEquals("MALE", babies.get(1).json().get("gender").getAsString());
    }

    @Test
    public void aTakenEmailIsMarkedAtTheCheckAndRefusedAtDone() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = openSignUp();
        fillAccount(host, "ann@example.com", 0);
        next(host);
        // The check answers with the taken-address error on the field.
        assertEquals("An account with this e-mail address already exists.", error(host.top(), R.id.email_input));
        // The baby form never opens, so Next is blocked while the address is marked taken.
        assertNull(host.top().getFragmentManager().findFragmentByTag(LandingActivity.BABY_FRAGMENT));

        fillAccount(host, "ann2@example.com", 0);
        next(host);
        fillBaby(host, "Cal", 0, null);
        // The address is taken only after its check passed, so the refusal can only come at Done.
        Accounts.member(backend, "ann2@example.com", "other", "Dot");
        Screen.tap(host.top(), R.id.right_btn);
        host.waitFor("the alert", () -> Screen.dialog() instanceof AlertDialog
                && Screen.dialogText(android.R.id.message) != null);
        assertEquals(host.top().getString(R.string.duplicate_email_title), Screen.dialogText(android.R.id.message));
        // The refused sign-up leaves the existing member's password untouched.
        assertEquals("other", backend.store().memberByEmail("ann2@example.com").password);
    }

    @Test
    public void anEmailChangedAfterItsCheckIsNotTakenUntilCheckedAgain() throws Exception {
        Backend backend = Accounts.start();
        Accounts.member(backend, "ann@example.com", "secret1", "Bea");
        AppHost host = openSignUp();
        fillAccount(host, "ann2@example.com", 0);
        // The address is switched to a taken one after the check passed, and Next is tapped
        // without waiting for a new check.
        Screen.type(host.top(), R.id.email_input, "ann@example.com");
        next(host);
        // The baby form stays closed, so a check made on an earlier address does not let a changed
        // one through.
        assertNull(host.top().getFragmentManager().findFragmentByTag(LandingActivity.BABY_FRAGMENT));
    }

    @Test
    public void emptyFieldsAreMarkedRequired() throws Exception {
        Accounts.start();
        AppHost host = openSignUp();
        // Tapping Next with every field empty marks both required fields.
        Screen.tap(host.top(), R.id.action_btn);
        assertEquals("Required", error(host.top(), R.id.email_input));
        assertEquals("Required", error(host.top(), R.id.password_input));

        fillAccount(host, "ann@example.com", 0);
        next(host);
        // Done on an empty baby form marks its required fields instead of sending anything.
        Screen.tap(host.top(), R.id.right_btn);
        host.settle();
        assertEquals("Required", error(host.top(), R.id.baby_name_input));
        assertEquals("Required", error(host.top(), R.id.b_date_input));
        // The refused form keeps the user on the landing screen.
        assertEquals(LandingActivity.class, host.top().getClass());
    }

    /**
     * The app opens FirstGrowRegistrationActivity over its parent (MainActivity) with
     * startActivities; AppHost opens such a pair in reverse, so the test looks for it among the
     * created activities rather than on top.
     */
    static void waitForGrowRegistration(AppHost host) throws InterruptedException {
        // Every lifecycle stage is searched, so the activity is found whether it is resumed,
        // paused, stopped or only created.
        host.waitFor("FirstGrowRegistrationActivity", () -> Stream.of(Stage.values())
                .flatMap(stage -> ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage).stream())
                .anyMatch(activity -> activity instanceof FirstGrowRegistrationActivity));
    }

    static AppHost openSignUp() throws Exception {
        // Starts a fresh app launch, so the landing screen with the Sign up button is on top.
        AppHost host = AppHost.launch();
        Screen.tap(host.top(), R.id.signup_btn);
        host.settle();
        return host;
    }

    /** Name, e-mail, password and unit (0 metric, 1 imperial); waits for the e-mail check. */
    static void fillAccount(AppHost host, String email, int unit) throws Exception {
        // The form is held in one activity, and the field checks below read it from this instance.
        Activity landing = host.top();
        Screen.type(landing, R.id.first_name_input, "Ann");
        Screen.type(landing, R.id.email_input, email);
        Screen.type(landing, R.id.password_input, "secret1");
        Screen.tap(landing, R.id.desired_unit);
        host.settle();
        AlertDialog units = (AlertDialog) Screen.dialog();
        // The index picks the unit: 0 metric, 1 imperial.
        shadowOf(units).clickOnItem(unit);
        units.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The e-mail is checked one second after the last change; the spinner shows until it answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText field = Screen.view(landing, R.id.email_input);
        // Done when the field has an error or its right-hand compound drawable (index 2 in left,
        // top, right, bottom order), the spinner, is gone.
        host.waitFor("the e-mail check", () -> field.getError() != null || field.getCompoundDrawables()[2] == null);
    }

    static void next(AppHost host) {
        // The action button moves from the account form to the baby form, or marks errors if a
        // field is refused.
        Screen.tap(host.top(), R.id.action_btn);
        host.settle();
    }

    /**
     * The baby form chain: name, then Next on the keyboard opens birth date (2024-01-02), due date
     * (2024-01-09), gender (0 boy, 1 girl) and, when kg digits are given, the weight picker.
     */
    static void fillBaby(AppHost host, String name, int gender, int[] kg) {
        EditText nameInput = Screen.view(host.top(), R.id.baby_name_input);
        nameInput.setText(name);
        // The keyboard's Next action starts the dialog chain; each dialog only opens after the
        // previous one closes, hence the settle after each step.
        nameInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.settle();
        pickDate(host, 2);
        // The first date picked is the birth date and the second the due date, matching the order
        // the chain opens them.
        pickDate(host, 9);
        AlertDialog genders = (AlertDialog) Screen.dialog();
        shadowOf(genders).clickOnItem(gender);
        genders.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        AlertDialog weight = (AlertDialog) Screen.dialog();
        // With no weight digits, the negative button skips the weight picker.
        if (kg == null) {
            weight.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // The four pickers hold whole kilograms and three decimals, so kg needs at least four
            // entries; {3, 4, 5, 0} gives 3.450 kg.
            int[] pickers = {R.id.integer_kg, R.id.first_decimal_kg, R.id.second_decimal_kg, R.id.third_decimal_kg};
            for (int i = 0; i < pickers.length; i++) {
                ((NumberPicker) weight.findViewById(pickers[i])).setValue(kg[i]);
            }
            weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.settle();
    }

    private static void pickDate(AppHost host, int day) {
        DatePickerDialog picker = (DatePickerDialog) Screen.dialog();
        // Month 0 is January, since DatePickerDialog counts months from 0.
        picker.updateDate(2024, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    static List<Store.Baby> babiesOf(Backend backend, Store.Member member) {
        // Keeps only babies whose owner is the member, in the order the store returns them.
        return backend.store().babies().stream().filter(b -> b.ownerId() == member.id).toList();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) Screen.view(activity, id)).getError();
        // Gives null when the field has no error, so callers can assert on it with assertNull.
        return error == null ? null : error.toString();
    }
}
