/*
 * Checks adding, editing and removing babies on the Baby & caregiver info screens. Each test
 * compares the list rows on screen with the babies and shares in the server's store. After each
 * test, pending loaders are drained.
 */
package com.lornerel.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.host.StandIns;
import com.lornerel.ui.AddBabyActivity;
import com.lornerel.ui.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Store;

/** Add, edit and remove a baby. */
@RunWith(RobolectricTestRunner.class)
public class BabiesTest {

    /**
     * Loaders started by a test must deliver before it ends; otherwise they would reach the next
     * test's screens.
     */
    @After
    public void drain() throws Exception {
        Family.drain();
    }

    @Test
    public void aBabyAddedFromTheListReachesTheServerAndTheSecondEndsAdding() throws Exception {
        Session s = Session.logIn("metric");
        Family.openFamily(s);
        // The logged-in member starts with one baby, Bo, under the list's header row.
        assertEquals(List.of("Your children", "Bo"), s.rows());
        Screen.tap(s.host.top(), R.id.action_add);
        s.host.settle();
        assertEquals("Add baby", s.title());
        // Gender 0 is a boy. The kg digits 3, 2, 0, 0 fill the integer picker and the three
        // decimal pickers, giving 3.200 kg, which the server stores as 3200 g.
        Family.fillBaby(s.host, "Cal", 0, 3, 2, 0, 0);
        Screen.tap(s.host.top(), R.id.right_btn);

        // Waits for the return to the list with its header and two babies, which makes three rows.
        s.host.waitFor("the list", () -> "Baby & caregiver info".equals(s.title()) && s.rows().size() == 3);
        assertEquals(List.of("Your children", "Bo", "Cal"), s.rows());
        // Index 1 of the member's own babies is the one added after Bo.
        JsonObject cal = own(s.backend, s.member).get(1).json();
        assertEquals("Cal", cal.get("name").getAsString());
        assertEquals("MALE", cal.get("gender").getAsString());
        assertEquals(3200, cal.get("birthWeight").getAsDouble(), 0.001);
        // fillBaby sets the birth date to 2 January 2024. Only the start is compared, because the
        // value may carry a time after the date.
        assertTrue(cal.get("birthDate").getAsString().startsWith("2024-01-02"));
        // Once the second baby exists, the add action is hidden.
        assertEquals(View.GONE, Screen.view(s.host.top(), R.id.action_add).getVisibility());
    }

    @Test
    public void aMemberWithoutBabiesAddsOneAndReachesTheMainScreen() throws Exception {
        // This member is created on the server with no babies, so logging in leads to the add-baby
        // screen with its no-babies notice.
        Backend backend = StandIns.backend();
        Store.Member ann = Family.member(backend, "ann@example.com");
        AppHost host = Session.launchAndLogIn("ann@example.com", "secret1");
        host.waitForActivity(AddBabyActivity.class);
        assertEquals(View.VISIBLE, Screen.view(host.top(), R.id.no_babies).getVisibility());

        // Gender 1 is a girl. With no kg digits, fillBaby leaves the weight picker through its
        // negative button.
        Family.fillBaby(host, "Cal", 1);
        Screen.tap(host.top(), R.id.right_btn);
        host.waitForActivity(MainActivity.class);
        assertEquals("Dashboard Cal", String.valueOf(host.top().getTitle()));
        assertEquals("FEMALE", own(backend, ann).get(0).json().get("gender").getAsString());
    }

    @Test
    public void editingABabyKeepsItsBirthWeight() throws Exception {
        Session s = Session.logIn("metric");
        // Family.baby stores 3300 g, which the edit form shows as 3.300kg.
        Family.baby(s.backend, s.member, "Cal");
        Family.pull(s);
        Family.openFamily(s);
        Family.tapRow(s, "Cal");
        assertEquals("Edit baby", s.title());
        assertEquals("3.300kg", Screen.text(s.host.top(), R.id.f_sum_amount));
        Screen.type(s.host.top(), R.id.baby_name_input, "Caleb");
        Screen.tap(s.host.top(), R.id.right_btn);

        s.host.waitFor("the list", () -> "Baby & caregiver info".equals(s.title()));
        assertEquals(List.of("Your children", "Bo", "Caleb"), s.rows());
        JsonObject cal = own(s.backend, s.member).get(1).json();
        assertEquals("Caleb", cal.get("name").getAsString());
        // Only the name is changed, and the birth weight sent back stays at 3300 g.
        assertEquals(3300, cal.get("birthWeight").getAsDouble(), 0.001);
    }

    @Test
    public void sharedAndOwnBabiesAreRemovedButNotTheLastOne() throws Exception {
        Session s = Session.logIn("metric");
        Family.baby(s.backend, s.member, "Cal");
        // Dot belongs to another member and is shared with this one, so removing Dot should drop
        // the share rather than a baby of this member's own.
        Family.share(s.backend, Family.member(s.backend, "dan@example.com", "Dot"), s.member);
        Family.pull(s);
        Family.openFamily(s);
        assertEquals(List.of("Your children", "Bo", "Cal", "Dot"), s.rows());

        remove(s, "Dot");
        assertTrue(s.backend.store().shares().isEmpty());
        assertEquals(List.of("Your children", "Bo", "Cal"), s.rows());
        remove(s, "Cal");
        assertEquals(List.of("Bo"), own(s.backend, s.member).stream().map(b -> b.json().get("name").getAsString()).toList());
        assertEquals(List.of("Your children", "Bo"), s.rows());

        // Bo is now the only baby, so the delete button is hidden.
        Family.tapRow(s, "Bo");
        assertEquals(View.GONE, Screen.view(s.host.top(), R.id.delete_btn).getVisibility());
    }

    private static void remove(Session s, String name) throws Exception {
        Family.tapRow(s, name);
        // The form fills in after it opens, so the test waits for the baby's name before tapping
        // delete.
        s.host.waitFor("the baby's form", () -> name.equals(Screen.text(s.host.top(), R.id.baby_name_input)));
        Screen.tap(s.host.top(), R.id.delete_btn);
        s.host.waitFor("the list", () -> "Baby & caregiver info".equals(s.title()));
        // The removal reaches the server only when the syncs run, and the row leaves the list
        // after that.
        s.host.runSyncs();
        s.host.waitFor("the row gone", () -> !s.rows().contains(name));
    }

    private static List<Store.Baby> own(Backend backend, Store.Member member) {
        // Keeps the store's babies whose owner is this member, in store order.
        return backend.store().babies().stream().filter(b -> b.ownerId() == member.id).toList();
    }
}
