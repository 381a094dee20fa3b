package com.lornerel.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornerel.R;
import com.lornerel.ui.MainActivity;
import com.lornerel.widget.HBButton;


import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


import standin.Backend;
import standin.Store;

/** A member with a baby, signed up in the stand-in and logged in through the app's screens. */
public final class Session {

    public final AppHost host;
    public final Backend backend;
    public final Store.Member member;
    public final Store.Baby baby;

    private Session(AppHost host, Backend backend, Store.Member member, Store.Baby baby) {
        this.host = host;
        this.backend = backend;
        this.member = member;
        this.baby = baby;
    }

    /** unit: "imperial" or "metric"; the app then shows MainActivity. */
    public static Session logIn(String unit) throws Exception {
        Backend backend = StandIns.backend();
        Store.Member member = backend.store().createMember("ann@example.com", "secret1", "Ann", unit,
                "America/Denver");
        JsonObject baby = new JsonObject();
        baby.addProperty("name", "Bo");
        baby.addProperty("gender", "FEMALE");
        baby.addProperty("birthDate", LocalDate.now().minusDays(40) + " 00:00:00");
        Store.Baby b = backend.store().createBaby(member.id, baby);
        AppHost host = launchAndLogIn("ann@example.com", "secret1");
        host.waitForActivity(MainActivity.class);
        Session session = new Session(host, backend, member, b);
        // The first refresh after log-in fetches the history (the paged sync); only later ones
        // send what the app recorded (the data sync). The member pulls one list to refresh.
        session.tab(MainActivity.SECTION_FEEDING);
        session.pull();
        session.tab(MainActivity.SECTION_DASHBOARD);
        return session;
    }

    /** Starts the app from its launcher and logs in through the log-in form; the app then routes. */
    public static AppHost launchAndLogIn(String email, String password) {
        AppHost host = AppHost.launch();
        Screen.tap(host.top(), R.id.login_btn);
        host.settle();
        Screen.type(host.top(), R.id.email_input, email);
        Screen.type(host.top(), R.id.password_input, password);
        // the form's own Log in button (the landing page's has gone with its fragment)
        Screen.tap(host.top(), R.id.login_btn);
        return host;
    }

    /** Selects the main screen's tab for a section (MainActivity.SECTION_*). */
    public void tab(int section) {
        tab(host, section);
    }

    /** Selects the tab for a section on the main screen the host shows. */
    public static void tab(AppHost host, int section) {
        TabLayout tabs = Screen.view(host.top(), R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ((int) tabs.getTabAt(i).getTag() == section) {
                tabs.getTabAt(i).select();
            }
        }
        host.settle();
    }

    /** The title shown on top, e.g. "Feedings Bo". */
    public String title() {
        return String.valueOf(host.top().getTitle());
    }

    /** Taps the shown view (or its clickable parent) whose text is exactly this, on the dialog on top if any. */
    public void tap(String text) {
        View view = find((Screen.dialog() != null ? Screen.dialog().getWindow() : host.top().getWindow())
                .getDecorView(), text);
        assertNotNull("nothing shows \"" + text + "\" on " + host.top(), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        if (view instanceof HBButton) {
            // an HBButton takes the tap 500 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        host.settle();
    }

    /**
     * Runs the syncs the app requested. The first data sync brings the server's advice for the
     * baby, which the member closes ("Got it").
     */
    public void sync() throws Exception {
        host.runSyncs();
        if (Screen.dialog() != null && shows("Got it")) {
            tap("Got it");
        }
    }

    /** Whether a shown view (on the dialog on top if any) has exactly this text. */
    public boolean shows(String text) {
        return find((Screen.dialog() != null ? Screen.dialog().getWindow() : host.top().getWindow())
                .getDecorView(), text) != null;
    }

    /** Taps a button of the dialog on top (DialogInterface.BUTTON_*). */
    public void tapDialogButton(int which) {
        ((AlertDialog) Screen.dialog()).getButton(which).performClick();
        host.settle();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView t && text.equals(t.getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the list shown, each as the texts it shows joined by " | " (off-screen ones too). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<String> rows() {
        RecyclerView list = Screen.view(host.top(), android.R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView t && t.length() > 0) {
            out.add(t.getText().toString());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Pulls the list down as a finger does. The spinner then settles over drawn frames, which
     * Robolectric doesn't draw, and calls the refresh listener: that call is made here.
     */
    public void pull() throws Exception {
        SwipeRefreshLayout swipe = Screen.view(host.top(), R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        assertTrue("the pull was not taken", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        sync();
        assertFalse("the spinner still shows", swipe.isRefreshing());
    }

    /** Answers the date picker on top with that day. */
    public void pickDate(Calendar when) {
        DatePickerDialog date = (DatePickerDialog) Screen.dialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Answers the time picker on top. */
    public void pickTime(Calendar when) {
        TimePickerDialog time = (TimePickerDialog) Screen.dialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Sets the number pickers of the picker dialog on top, in order, and taps Done. */
    public void pickNumbers(int... values) {
        List<NumberPicker> pickers = new ArrayList<>();
        numberPickers(Screen.dialog().getWindow().getDecorView(), pickers);
        assertEquals(values.length, pickers.size());
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void numberPickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker picker) {
            out.add(picker);
        } else if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                numberPickers(group.getChildAt(i), out);
            }
        }
    }

    /** The records of a kind the server holds for this member, as sent. */
    public List<JsonObject> server(String kind) {
        List<JsonObject> out = new ArrayList<>();
        backend.store().entries(kind).forEach(e -> out.add(e.json));
        return out;
    }

    /** The server gets a record from elsewhere (another device): POST path with body. */
    public JsonObject serverCreates(String path, JsonObject body) throws Exception {
        return post(backend, member, path, body);
    }

    /** A request the member's app or other device makes (path under /service/app/); returns the answer. */
    public static JsonObject post(Backend backend, Store.Member member, String path, JsonObject body)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/service/app/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-LorneRel-Auth", backend.store().issueToken(member.id));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
