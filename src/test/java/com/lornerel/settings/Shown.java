package com.lornerel.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornerel.R;

import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** What the settings tests need beyond Session: scrolling to a row, the last Intent started. */
final class Shown {

    private Shown() {
    }

    /** Scrolls the list shown down, as a finger does, until a view with that text shows. */
    static void scrollTo(Session s, String text) throws InterruptedException {
        s.host.waitFor("the list", () -> s.host.top().findViewById(android.R.id.list) != null);
        RecyclerView list = Screen.view(s.host.top(), android.R.id.list);
        // the list loads in the background: down to its end, then from the top again
        s.host.waitFor("\"" + text + "\" to show", () -> {
            if (!s.shows(text)) {
                if (list.canScrollVertically(1)) {
                    list.scrollBy(0, 200);
                } else {
                    list.scrollToPosition(0);
                }
            }
            return s.shows(text);
        });
    }

    /**
     * Refreshes the list shown as a pull does (Session.pull), and runs the syncs, leaving the
     * dialogs they bring up for the test to answer.
     */
    static void refresh(AppHost host) throws Exception {
        SwipeRefreshLayout swipe = Screen.view(host.top(), R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.runSyncs();
    }

    /** Opens a row of the More tab ("Share", "Settings"). */
    static void more(Session s, String row) throws InterruptedException {
        s.tab(MainActivity.SECTION_MORE);
        scrollTo(s, row);
        s.tap(row);
    }

    /** Waits for the app to start an Intent with that action (after work in the background). */
    static Intent waitStarted(Session s, String action) throws InterruptedException {
        s.host.waitFor(action, () -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && action.equals(last.getAction());
        });
        return started();
    }

    /** The Intent the app started last (for another app: mail, browser, share sheet). */
    static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }
}
