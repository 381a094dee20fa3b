package com.lornerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Hosts the app on Robolectric as Android would: starts the manifest's launcher activity, opens
 * each activity the app starts, closes finished ones and hands their results back, and runs the
 * syncs the app requests ({@link SyncHost}). The start (LiveView) and the tests both use it.
 */
public final class AppHost {

    /** The activities shown and under them; null for one started but not yet created. */
    private final Deque<ActivityController<? extends Activity>> stack = new LinkedList<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final SyncHost syncHost = new SyncHost();
    /** Reads the started-activity log, which Robolectric keeps for the whole app. */
    private ShadowActivity probe;

    /** Starts the app from its launcher, as a tap on its icon does. */
    public static AppHost launch() {
        // Android's own code (DateUtils.isToday, "x ago") reads Robolectric's clock: a phone's shows the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        AppHost host = new AppHost();
        host.open(launch, -1);
        host.settle();
        return host;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peekLast().get();
    }

    public boolean isClosed() {
        return stack.isEmpty();
    }

    public SyncHost syncs() {
        return syncHost;
    }

    /** Lets the app run for a moment: the main looper, requested syncs, started activities. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        syncHost.startRequested();
        follow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (network answers, syncs and timers take real time). */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; showing " + top());
            }
            settle();
            Thread.sleep(10);
        }
        settle();
    }

    /** Waits until the top activity is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitForActivity(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> type.isInstance(top()));
        return (T) top();
    }

    /** Runs every requested sync to its end. */
    public void runSyncs() throws InterruptedException {
        syncHost.runUntilIdle(30_000);
        settle();
    }

    /** The Back key. */
    public void back() {
        Activity top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The Home key: the top activity pauses, saves its state and stops. */
    public void leave() {
        stack.peekLast().pause().saveInstanceState(new Bundle()).stop();
    }

    /** Back to the app from the launcher: the top activity restarts and resumes. */
    public void comeBack() {
        stack.peekLast().restart().resume().visible().topActivityResumed(true);
        settle();
    }

    /** The screen turns: the top activity is created again from its saved state. */
    public void turn() {
        stack.peekLast().recreate();
        settle();
    }

    private void follow() {
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.removeLast();
            Intent started = intents.removeLast();
            int requestCode = requestCodes.removeLast();
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!stack.isEmpty() && stack.peekLast() == null) {
                stack.removeLast();
                open(intents.removeLast(), requestCodes.removeLast());
            } else if (!stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
                }
                stack.peekLast().restart().resume().visible().topActivityResumed(true);
            }
        }
        // Robolectric hands back the latest start first: open them in the order they were made
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; probe != null
                && (next = probe.getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        started.removeIf(next -> next.intent.getComponent() == null); // for another app (browser, mail, share)
        for (int i = 0; i < started.size(); i++) {
            ShadowActivity.IntentForResult next = started.get(i);
            if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    intents.removeLast();
                    requestCodes.removeLast();
                    ActivityController<? extends Activity> cleared = stack.removeLast();
                    if (cleared != null) {
                        cleared.pause().stop().destroy();
                    }
                }
            } else if (!stack.isEmpty() && stack.peekLast() != null) {
                stack.peekLast().pause().stop();
            }
            if (i < started.size() - 1) {
                // started together with the ones above (a TaskStackBuilder's parents): as on
                // Android, it is created only when it shows
                stack.addLast(null);
                intents.addLast(next.intent);
                requestCodes.addLast(next.requestCode);
            } else {
                open(next.intent, next.requestCode);
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            stack.addLast(Robolectric.buildActivity(type, intent).setup());
            intents.addLast(intent);
            requestCodes.addLast(requestCode);
            probe = shadowOf(top());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
