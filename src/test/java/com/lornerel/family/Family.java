package com.lornerel.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.BabyInfoActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.dialog.AdviceDialogFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Store;

/** Set-up shared by the family tests: other accounts and what their own apps send; the screens. */
final class Family {

    private Family() {
    }

    /** A member (password secret1) owning a baby for each name. */
    static Store.Member member(Backend backend, String email, String... babies) {
        Store.Member member = backend.store().createMember(email, "secret1", "Dan", "metric", "UTC");
        for (String name : babies) {
            baby(backend, member, name);
        }
        return member;
    }

    /** A baby born 2 Jan 2024 weighing 3300 g. */
    static Store.Baby baby(Backend backend, Store.Member owner, String name) {
        JsonObject baby = new JsonObject();
        baby.addProperty("name", name);
        baby.addProperty("gender", "MALE");
        baby.addProperty("birthDate", "2024-01-02");
        baby.addProperty("birthWeight", 3300.0);
        return backend.store().createBaby(owner.id, baby);
    }

    /** The owner's first baby invites the e-mail, from the owner's own app; returns the invitation id. */
    static long invite(Backend backend, Store.Member owner, String email) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("babyId", backend.store().babies().stream().filter(b -> b.ownerId() == owner.id)
                .findFirst().orElseThrow().id());
        body.addProperty("inviteeEmail", email);
        return Session.post(backend, owner, "invitation/v1/create", body).getAsJsonObject("payload").get("id").getAsLong();
    }

    /** The owner shares their first baby with the member, who accepts it from their own app. */
    static void share(Backend backend, Store.Member owner, Store.Member with) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("id", invite(backend, owner, with.email));
        body.addProperty("status", "Accepted");
        Session.post(backend, with, "invitation/v1/update", body);
    }

    /**
     * Pulls the Feedings list to refresh and runs the sync, leaving its dialogs up (Session.pull
     * would close the revoke notice with its "Got it").
     */
    static void pull(Session s) throws Exception {
        s.tab(MainActivity.SECTION_FEEDING);
        SwipeRefreshLayout swipe = Screen.view(s.host.top(), R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        s.host.runSyncs();
        // the first data sync brings the baby's advice, which the member closes
        DialogFragment advice = (DialogFragment) s.host.top().getFragmentManager()
                .findFragmentByTag(AdviceDialogFragment.TAG);
        if (advice != null) {
            advice.getDialog().findViewById(R.id.negative_btn).performClick();
            s.host.settle();
        }
    }

    /** Lets the loaders a test started deliver within it: a late one would reach the next test. */
    static void drain() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last that still shows. */
    static Dialog dialog() {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows");
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void tapDialog(Session s, String button) {
        AlertDialog alert = (AlertDialog) dialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            if (button.equals(String.valueOf(alert.getButton(which).getText()))) {
                alert.getButton(which).performClick();
                s.host.settle();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** More, then Baby & caregiver info, once its list has loaded. */
    static void openFamily(Session s) throws Exception {
        s.tab(MainActivity.SECTION_MORE);
        tapRow(s, "Baby & caregiver info");
        s.host.waitForActivity(BabyInfoActivity.class);
        s.host.waitFor("the family list", () -> !s.rows().isEmpty());
    }

    /** Scrolls the list shown to the row showing this text and taps it. */
    static void tapRow(Session s, String text) {
        RecyclerView list = Screen.view(s.host.top(), android.R.id.list);
        List<String> rows = s.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (List.of(rows.get(i).split(" \\| ")).contains(text)) {
                list.scrollToPosition(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        s.host.settle();
        s.tap(text);
    }

    /** The caregiver rows of a baby's screen: e-mail and whether it can be typed in. */
    static List<String> caregivers(Session s) {
        ViewGroup box = Screen.view(s.host.top(), R.id.caregiver_box);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            EditText input = box.getChildAt(i).findViewById(R.id.caregiver_input);
            rows.add(input.getText() + (input.isEnabled() ? " (new)" : ""));
        }
        return rows;
    }

    /** Taps the button of the caregiver row at that index, after typing the e-mail if given. */
    static void tapCaregiver(Session s, int row, String email) {
        View line = ((ViewGroup) Screen.view(s.host.top(), R.id.caregiver_box)).getChildAt(row);
        if (email != null) {
            ((EditText) line.findViewById(R.id.caregiver_input)).setText(email);
        }
        line.findViewById(R.id.caregiver_btn).performClick();
        s.host.settle();
    }

    /**
     * The baby form chain: name, then Next opens birth date (2 Jan 2024), due date (9 Jan),
     * gender (0 boy, 1 girl) and the weight picker (kg digits, or none).
     */
    static void fillBaby(AppHost host, String name, int gender, int... kg) {
        EditText nameInput = Screen.view(host.top(), R.id.baby_name_input);
        nameInput.setText(name);
        nameInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.settle();
        for (int day : new int[] {2, 9}) {
            DatePickerDialog picker = (DatePickerDialog) dialog();
            picker.updateDate(2024, 0, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
        }
        AlertDialog genders = (AlertDialog) dialog();
        shadowOf(genders).clickOnItem(gender);
        genders.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        AlertDialog weight = (AlertDialog) dialog();
        int[] pickers = {R.id.integer_kg, R.id.first_decimal_kg, R.id.second_decimal_kg, R.id.third_decimal_kg};
        for (int i = 0; i < kg.length; i++) {
            ((NumberPicker) weight.findViewById(pickers[i])).setValue(kg[i]);
        }
        weight.getButton(kg.length == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE)
                .performClick();
        host.settle();
    }
}
