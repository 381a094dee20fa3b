/*
 * Drives the app's changing-pad screens under Robolectric against a backend and a Pad server that
 * each test starts. Most tests log in a Session, start the pad with startPad, and only then open
 * the list with openPads, because the pad must already answer on its port when the screens reach
 * it. joinWifi and joinPadAccessPointAndNext fake the phone's Wi-Fi so the setup steps can move
 * on. swipeLeft dispatches touch events to the list. The running Pad is kept in the JVM's system
 * properties under KEY, which outlive each test, so the next startPad can stop it.
 */
package com.lornerel.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SCPListActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Store;
import standin.pad.Pad;

/**
 * The Wi-Fi changing pad, from More → Devices: the list of pads (fetched from the backend stand-in),
 * unregistering one, setting one up through its access point (the pad stand-in) and reconnecting
 * one to another network.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangingPadTest {

    /**
     * System properties outlive each Robolectric sandbox, so a Pad left here by an earlier test
     * may belong to another class loader; startPad therefore stops it by reflection instead of a
     * cast.
     */
    private static final String KEY = "lornerel.standin.pad";
    private static final String SUID = "SCP-0A1B2C3D4E5F";
    /**
     * The row ends with the last six characters of SUID, and so does the access point's SSID that
     * joinPadAccessPointAndNext joins.
     */
    private static final String ROW = "Smart Changing Pad 3D4E5F";
    private static final String EMPTY = "You have no Smart Changing Pad yet. Tap Add a Smart Changing Pad"
            + " to connect one to your Wi-Fi.";

    @Test
    public void myPadsAreListedAndAPullRefreshesThem() throws Exception {
        Session s = Session.logIn("metric");
        Pad pad = startPad(s);
        openPads(s);
        assertTrue(s.shows(EMPTY));

        // The pad is configured only after the list has loaded empty, so its row can appear only
        // through the pull; the rows are then a header, the pad and a footer.
        pad.configure("Home", 3, "secret1", s.backend.store().token(s.member.id));
        s.pull();
        assertEquals(List.of("Your Smart Changing Pads", ROW, "Visit the FAQs | Contact us"), s.rows());
        assertFalse(s.shows(EMPTY));
    }

    @Test
    public void aSwipedPadComesBackOnUndoAndIsUnregisteredOtherwise() throws Exception {
        Session s = Session.logIn("metric");
        startPad(s).configure("Home", 3, "secret1", s.backend.store().token(s.member.id));
        openPads(s);
        assertEquals(ROW, s.rows().get(1));

        // Removing row 1 leaves just the header and footer (2 rows), and Undo puts it back. Idling
        // 4 seconds afterwards must still leave one scale on the server, so the undo cancelled the
        // unregistering.
        swipeLeft(s, 1);
        assertEquals(2, s.rows().size());
        s.tap("Undo");
        assertEquals(ROW, s.rows().get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, s.backend.store().scales().size());

        swipeLeft(s, 1);
        // Without an undo, the unregistering goes out once the same 4 seconds have passed; the
        // server only sees it later, hence waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        s.host.waitFor("the pad to be unregistered", () -> s.backend.store().scales().isEmpty());
        s.host.waitFor("the empty list", () -> s.shows(EMPTY));
    }

    @Test
    public void twoPadsSwipedAwayInARowAreBothUnregistered() throws Exception {
        Session s = Session.logIn("metric");
        // Both pads are registered on the server directly, so the list holds the header, two rows
        // and the footer, which makes 4 rows.
        for (String suid : new String[] {"PAD0000B", "PAD0000C"}) {
            JsonObject pad = new JsonObject();
            pad.addProperty("suid", suid);
            s.serverCreates("scale/v1/register", pad);
        }
        openPads(s);
        assertEquals(4, s.rows().size());

        // After the first swipe the second pad moves up into position 1, so both swipes target row
        // 1; the server must end up empty, so the first unregistering is not lost when its
        // Snackbar is dismissed.
        swipeLeft(s, 1);
        swipeLeft(s, 1); // dismisses the first pad's Snackbar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        s.host.waitFor("both pads to be unregistered", () -> s.backend.store().scales().isEmpty());
    }

    @Test
    public void aPadIsSetUpOnTheChosenNetworkWithTheAccountToken() throws Exception {
        Session s = Session.logIn("metric");
        Pad pad = startPad(s);
        openPads(s);
        Screen.tap(s.host.top(), R.id.action_add);
        s.host.settle();
        assertEquals("Add a Smart Changing Pad", s.title());

        // step 1: Next asks for the location permission; the member allows it
        Activity list = s.host.top();
        Screen.tap(list, R.id.next_btn);
        // The permission request shows up as an activity started for a result. The test grants the
        // permission in the shadow application and then returns a result carrying the same names
        // with PERMISSION_GRANTED, which is what the activity expects back from that request.
        ShadowActivity.IntentForResult ask = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(ask.intent.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.intent.getStringArrayExtra(
                        "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED}));
        s.host.settle();

        // steps 2 to 6
        joinPadAccessPointAndNext(s, "Step 2");
        s.host.waitFor("the pad's networks", () -> s.shows("Home"));
        // "Old router" is the network startPad gives WEP; its refusal dialog is cancelled before
        // Home is chosen.
        s.tap("Old router");
        assertTrue("WEP is not refused", s.shows("WEP networks aren't supported"));
        Screen.dialog().cancel();
        s.host.settle();
        s.tap("Home");
        assertTrue(s.shows("Step 4"));
        Screen.type(s.host.top(), R.id.password_input, "secret1");
        s.tap("Connect");
        s.host.waitFor("step 5", () -> s.shows("Step 5"));

        // The pad's first received form must carry Home, the number given to Home's Pad.Network,
        // and its password. The member's token arrives split over two fields and must join back
        // whole.
        Map<String, String> form = pad.forms().get(0);
        assertEquals("Home", form.get("__SL_P_P.A"));
        assertEquals("3", form.get("__SL_P_P.B"));
        assertEquals("secret1", form.get("__SL_P_P.C"));
        assertEquals(s.backend.store().token(s.member.id), form.get("__SL_P_U10") + form.get("__SL_P_U11"));
        // The pad registers itself with the backend, so the scale appears asynchronously and
        // belongs to the logged-in member.
        s.host.waitFor("the pad to register", () -> s.backend.store().scales().size() == 1);
        Store.Scale registered = s.backend.store().scales().get(0);
        assertEquals(SUID, registered.suid());
        assertEquals(s.member.id, registered.memberId());

        s.tap("It worked");
        assertTrue(s.shows("Getting started tips"));
        s.tap("Got it");
        s.host.waitFor("the new pad's row", () -> s.rows().contains(ROW));
        assertEquals("Smart Changing Pads", s.title());
    }

    @Test
    public void thePadsAnswerWhileTheAppIsAwayShowsStep5OnReturn() throws Exception {
        Session s = Session.logIn("metric");
        startPad(s);
        // With the permission granted beforehand, Next skips the permission request and goes
        // straight on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPads(s);
        Screen.tap(s.host.top(), R.id.action_add);
        s.host.settle();
        s.tap("Next");
        joinPadAccessPointAndNext(s, "Step 2");
        s.host.waitFor("the pad's networks", () -> s.shows("Home"));
        s.tap("Home");
        Screen.type(s.host.top(), R.id.password_input, "secret1");
        // the member leaves the app as soon as Connect is tapped, before the pad answers
        Screen.tap(s.host.top(), R.id.next_btn);
        s.host.leave();
        // The pad's registration completes while the app is away; after comeBack, the result that
        // arrived in the meantime must still be shown as step 5.
        s.host.waitFor("the pad to register", () -> s.backend.store().scales().size() == 1);
        s.host.comeBack();
        assertTrue(s.shows("Step 5"));
    }

    @Test
    public void aPadIsReconnectedToAnotherNetwork() throws Exception {
        Session s = Session.logIn("metric");
        Pad pad = startPad(s);
        // The pad is already configured, so its row is listed. In the reconnect flow two Nexts
        // come first, and the access point step is titled Step 3.
        pad.configure("Home", 3, "secret1", s.backend.store().token(s.member.id));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPads(s);

        s.tap(ROW);
        assertEquals("Reconnect to Wi-Fi", s.title());
        s.tap("Next");
        s.tap("Next");
        joinPadAccessPointAndNext(s, "Step 3");
        s.host.waitFor("the pad's networks", () -> s.shows("Cafe"));
        s.tap("Cafe");
        // Cafe has an empty password, so tapping it skips the password entry and goes straight to
        // Step 5.
        assertTrue(s.shows("Step 5"));
        s.tap("Connect");
        s.host.waitFor("step 6", () -> s.shows("Step 6"));
        s.host.waitFor("the pad on the new network", () -> "Cafe".equals(pad.joined()));

        Map<String, String> form = pad.forms().get(0);
        // The open network is sent with Cafe's values ("0" and an empty password). The register
        // status of 200 and exactly one stored SUID show that reconnecting does not add a second
        // scale.
        assertEquals("0", form.get("__SL_P_P.B"));
        assertEquals("", form.get("__SL_P_P.C"));
        assertEquals(200, pad.registerStatus());
        assertEquals(List.of(SUID), s.backend.store().scales().stream().map(Store.Scale::suid).toList());

        s.tap("It worked");
        assertEquals(ROW, s.rows().get(1));
        assertEquals("Smart Changing Pads", s.title());
    }

    @Test
    public void aPadOutOfReachSendsTheMemberBackToJoinItsNetwork() throws Exception {
        Session s = Session.logIn("metric");
        // Stopping the pad and dropping its key leaves nothing answering on the pad's port, and
        // the next startPad has nothing to stop. The flow must show its help and stay on step 2.
        startPad(s).stop();
        System.getProperties().remove(KEY);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPads(s);
        Screen.tap(s.host.top(), R.id.action_add);
        s.host.settle();
        s.tap("Next");
        joinPadAccessPointAndNext(s, "Step 2");
        s.host.waitFor("the help", () -> s.shows("Couldn't reach your pad"));
        Screen.dialog().cancel();
        s.host.settle();
        assertTrue(s.shows("Step 2"));
    }

    /** On step 2 (titled stepTitle) Next waits for the pad's access point; the member joins it. */
    private static void joinPadAccessPointAndNext(Session s, String stepTitle) {
        assertTrue(s.shows(stepTitle));
        // Next is looked up once. Joining an unrelated SSID must keep it disabled, and joining the
        // pad's SSID must enable it.
        View next = Screen.view(s.host.top(), R.id.next_btn);
        joinWifi("HomeNet");
        assertFalse("Next is enabled off the pad's network", next.isEnabled());
        joinWifi("lornerel-3D4E5F");
        assertTrue("Next is disabled on the pad's network", next.isEnabled());
        s.tap("Next");
    }

    private static void joinWifi(String ssid) {
        // Installs a connection with this SSID in the shadow WifiManager, then broadcasts
        // CONNECTIVITY_ACTION so the screens re-read it. Idling the main looper lets the receivers
        // run before the caller checks Next.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** More → Devices → Smart Changing Pad, until the backend's answer shows. */
    private static void openPads(Session s) throws Exception {
        s.tab(MainActivity.SECTION_MORE);
        RecyclerView more = Screen.view(s.host.top(), android.R.id.list);
        // Devices may lie below the visible part of More, so the list scrolls half its height at a
        // time until Devices shows or the list can scroll no further.
        while (!s.shows("Devices") && more.canScrollVertically(1)) {
            more.scrollBy(0, more.getHeight() / 2);
            s.host.settle();
        }
        s.tap("Devices");
        s.tap("Smart Changing Pad");
        s.host.waitForActivity(SCPListActivity.class);
        RecyclerView list = Screen.view(s.host.top(), android.R.id.list);
        View empty = Screen.view(s.host.top(), R.id.empty_view);
        // Either outcome means the backend has answered: the empty view for no pads, or items in
        // the adapter.
        s.host.waitFor("the pads", () -> empty.getVisibility() == View.VISIBLE || list.getAdapter().getItemCount() > 0);
    }

    /** A finger drags the row to the left edge and lets go. */
    private static void swipeLeft(Session s, int row) {
        RecyclerView list = Screen.view(s.host.top(), android.R.id.list);
        View child = list.getLayoutManager().findViewByPosition(row);
        // The touch starts at the row's vertical middle, 10 px inside the right edge. Each of the
        // 20 moves, 10 ms apart, goes one twentieth of the width further left: with a width of
        // 1080 that is 54 px a step, so the last move reaches 1070 − 1080 = −10. The release comes
        // at x 0 after 220 ms, and 600 ms of idling lets the swipe animation finish.
        float y = child.getTop() + child.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x - i * list.getWidth() / 20f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        s.host.settle();
    }

    /**
     * The pad stand-in on the port R.string.scp_base_url names, seeing the networks "Home"
     * (WPA2, password secret1), "Cafe" (open) and "Old router" (WEP); it reaches the test's backend.
     */
    private static Pad startPad(Session s) throws Exception {
        // Any pad still running from an earlier test is stopped first, since the new one binds the
        // same port, which is read from R.string.scp_base_url. The new pad reports to this test's
        // backend and is stored under KEY for the next call.
        Object running = System.getProperties().remove(KEY);
        if (running != null) {
            running.getClass().getMethod("stop").invoke(running);
        }
        int port = Uri.parse(app().getString(R.string.scp_base_url)).getPort();
        Pad pad = Pad.start(port, s.backend.url(), SUID, List.of(new Pad.Network("Home", 3, "secret1"),
                new Pad.Network("Cafe", 0, ""), new Pad.Network("Old router", 1, "wep12345")));
        System.getProperties().put(KEY, pad);
        return pad;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
