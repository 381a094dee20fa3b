package com.lornerel.dashboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Records another caregiver keeps on the server (fetched by a pull), and taps on these screens. */
final class Records {

    private Records() {
    }

    /** "yyyy-MM-dd HH:mm:ss" of daysAgo at the time given, plus seconds. */
    static String at(int daysAgo, String time, int plusSeconds) {
        return LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(time)).plusSeconds(plusSeconds)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The server gets a record of the baby: path, then field names and values. */
    private static void create(Session s, String path, Object... fields) throws Exception {
        JsonObject r = new JsonObject();
        r.addProperty("babyId", s.baby.id());
        r.addProperty("manualEntry", true);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof Number n) {
                r.addProperty((String) fields[i], n);
            } else {
                r.addProperty((String) fields[i], (String) fields[i + 1]);
            }
        }
        s.serverCreates(path, r);
    }

    /** A formula bottle of ml (10 minutes), or a left-side nursing of seconds when ml is 0. */
    static void feeding(Session s, int daysAgo, String time, int ml, int seconds) throws Exception {
        create(s, "feeding/v3/create", "source", ml > 0 ? "Formula" : "Left", ml > 0 ? "amount" : "durationLeft",
                ml > 0 ? ml : seconds, "durationInSeconds", seconds, "category", "Manual",
                "startTime", at(daysAgo, time, 0), "endTime", at(daysAgo, time, ml > 0 ? 600 : seconds));
    }

    static void sleep(Session s, int daysAgo, String start, int seconds) throws Exception {
        create(s, "sleep/v1/create", "startTime", at(daysAgo, start, 0), "endTime", at(daysAgo, start, seconds),
                "durationInSeconds", seconds);
    }

    static void diaper(Session s, int daysAgo, String time, String type) throws Exception {
        create(s, "diaper/v1/create", "diaperType", type, "diaperDate", at(daysAgo, time, 0));
    }

    static void weight(Session s, int daysAgo, double grams) throws Exception {
        create(s, "weight/v2/create", "weight", grams, "measurementTime", at(daysAgo, "09:00:00", 0));
    }

    static void length(Session s, int daysAgo, double cm) throws Exception {
        create(s, "length/v1/create", "length", cm, "measurementDate", LocalDate.now().minusDays(daysAgo).toString());
    }

    /** The member pulls a list to refresh, then goes back to the dashboard and waits for its page. */
    static void fetch(Session s) throws Exception {
        s.tab(MainActivity.SECTION_FEEDING);
        s.pull();
        s.tab(MainActivity.SECTION_DASHBOARD);
        s.host.waitFor("the dashboard's page", () -> pageShown(s.host.top()));
        closeAdvice(s);
    }

    /**
     * Closes what the main screen offers a moment after a sync or a resume: the day's advice
     * ("Got it") and a tip ("No thanks").
     */
    static void closeAdvice(Session s) throws Exception {
        for (int i = 0; i < 50 && Screen.dialog() == null; i++) {
            s.host.settle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 3 && Screen.dialog() != null; i++) {
            s.tap(s.shows("Got it") ? "Got it" : "No thanks");
        }
    }

    /** Whether a dashboard page (its four sections at least) is laid out on the activity. */
    static boolean pageShown(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3
                && list.getChildCount() > 0 && !list.isLayoutRequested();
    }

    /** Waits for the dashboard page whose summary header starts with this ("Today", "Yesterday"). */
    static List<String> page(Session s, String header) throws Exception {
        s.host.waitFor("the page of " + header, () -> pageShown(s.host.top()) && s.rows().get(1).startsWith(header));
        return s.rows();
    }

    /** Scrolls the list shown to a row, so that a tap can reach it. */
    static void scrollTo(Session s, int position) throws Exception {
        RecyclerView list = Screen.view(s.host.top(), android.R.id.list);
        list.scrollToPosition(position);
        s.host.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && !list.isLayoutRequested());
    }

    /** Taps a More row, scrolled into view if it is below the screen. */
    static void more(Session s, String row) throws Exception {
        closeAdvice(s);
        s.tab(MainActivity.SECTION_MORE);
        scrollTo(s, 0);
        if (!s.shows(row)) {
            scrollTo(s, ((RecyclerView) Screen.view(s.host.top(), android.R.id.list)).getAdapter().getItemCount() - 1);
        }
        s.tap(row);
    }

    /** Taps a toolbar menu item (or an item of its sub-menu). */
    static void menu(Session s, int id) {
        ((Toolbar) Screen.view(s.host.top(), R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        s.host.settle();
    }

    /** Taps the graph's bar or point at x index i of count: the marker then shows "value | day [| percentile]". */
    static String marker(Session s, int i, int count) throws Exception {
        Activity graph = s.host.top();
        Chart<?> chart = Screen.view(graph, R.id.graph);
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        s.host.waitFor("the graph's data", () -> {
            try {
                return data.get(chart) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        float density = graph.getResources().getDisplayMetrics().density;
        float left = chart.getPaddingLeft() + 40 * density;
        float x = left + (i + 0.5f) * (chart.getWidth() - chart.getPaddingRight() - 12 * density - left) / count;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 50, 0));
        Field field = graph.getClass().getSuperclass().getDeclaredField("mMarkerView");
        field.setAccessible(true);
        View marker = (View) field.get(graph);
        View percentile = marker.findViewById(R.id.percentile);
        return ((TextView) marker.findViewById(R.id.x_val)).getText() + " | "
                + ((TextView) marker.findViewById(R.id.y_val)).getText()
                + (percentile.getVisibility() == View.VISIBLE
                        ? " | " + ((TextView) percentile.findViewById(R.id.value)).getText() : "");
    }
}
