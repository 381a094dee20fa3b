/*
 * Covers the Share rows of the More tab and the About, Terms and Privacy rows of Settings,
 * checking each by the Intent the app starts or the screen it opens. The export test puts a sleep
 * and a note on the server, pulls them in and reads back the CSV file the share Intent points at.
 * The rate test counts launches in the rate dialog's shared preferences until the dialog appears,
 * clicks rate and checks it stays away afterwards. Shown.started consumes the next started Intent
 * each time it is called, so the checks must follow the order of the taps.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.Build;

import com.google.gson.JsonObject;
import com.lornerel.HBApplication;
import com.lornerel.host.AppHost;
import com.lornerel.host.Session;
import com.lornerel.ui.AboutActivity;
import com.lornerel.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Share and the About, Terms and Privacy rows of Settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void exportSharesACsvOfTheMembersRecords() throws Exception {
        Session s = Session.logIn("metric");
        JsonObject sleep = new JsonObject();
        sleep.addProperty("babyId", s.baby.id());
        sleep.addProperty("startTime", LocalDate.now() + " 01:00:00");
        sleep.addProperty("endTime", LocalDate.now() + " 02:30:00");
        // 5400 seconds is 1 hour 30 minutes, the duration the export writes for this sleep.
        sleep.addProperty("durationInSeconds", 5400);
        s.serverCreates("sleep/v1/create", sleep);
        JsonObject note = new JsonObject();
        note.addProperty("details", "First smile");
        note.addProperty("noteDate", LocalDate.now() + " 09:00:00");
        s.serverCreates("note/v1/create", note);
        s.tab(MainActivity.SECTION_FEEDING);
        // The records exist only on the server until this pull syncs them to the device, and the
        // export reads from the device.
        s.pull();
        Shown.more(s, "Share");

        s.tap("Export data");
        // The export works in the background, so the test waits for the chooser and then reads the
        // send Intent it wraps.
        Intent send = Shown.waitStarted(s, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        assertEquals("LorneRel data export", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lornerel.fileProvider/export/LorneRelExport.csv", csv.toString());
        // the file the provider hands out (its path "export" is the external cache)
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "LorneRelExport.csv");
        // Lines starting with "===" are dropped, leaving only the header and record rows.
        List<String> rows = Files.readAllLines(file.toPath()).stream().filter(r -> !r.startsWith("===")).toList();
        // One header, the sleep row and the note row.
        assertEquals(3, rows.size());
        assertEquals("Baby Name,Start Time,End Time,Activity,Amount,Percentile,Duration,Info,Notes", rows.get(0));
        // The sleep row starts with the baby's name, marks the activity SLEEP and leaves Info and
        // Notes empty after the duration.
        assertTrue(rows.get(1), rows.get(1).startsWith("Bo,") && rows.get(1).endsWith(",SLEEP,,,1 hr 30 min,,"));
        // The note's details land in the last column, Notes.
        assertTrue(rows.get(2), rows.get(2).endsWith(",NOTE,,,,,First smile"));
    }

    @Test
    public void tellAFriendShareAndRateOpenTheirApps() throws Exception {
        Session s = Session.logIn("metric");
        Shown.more(s, "Share");
        s.tap("Tell a friend");
        // Each of these taps wraps its Intent in a chooser, and each started() consumes one
        // Intent, so the three checks stay in tap order.
        Intent mail = Shown.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals("Check out LorneRel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        s.tap("Share on social media");
        Intent social = Shown.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm tracking my baby with the LorneRel app!", social.getStringExtra(Intent.EXTRA_TEXT));
        s.tap("Rate us");
        assertEquals("https://play.google.com/store/apps/details?id=com.lornerel", Shown.started().getDataString());
    }

    @Test
    public void rateDialogShowsOnTheFifthLaunchAndOpensTheStore() throws Exception {
        Session.logIn("metric");
        SharedPreferences counter = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);
        // Logging in is the first counted launch.
        assertEquals(1, counter.getInt("rta_launch_times", 0));
        assertNull(rateDialog());
        // Each pass asserts no dialog and then launches again, so the count goes 1, 2, 3, 4, 5
        // over four launches and the dialog is first checked for on the fifth.
        while (counter.getInt("rta_launch_times", 0) < 5) {
            assertNull(rateDialog());
            AppHost.launch().waitForActivity(MainActivity.class);
        }
        assertEquals("Rate LorneRel", String.valueOf(shadowOf(rateDialog()).getTitle()));
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, which must run before the started Intent
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opens the store with a market: URI, while the Rate us row uses the https
        // page.
        assertEquals("market://details?id=com.lornerel", Shown.started().getDataString());
        AppHost.launch().waitForActivity(MainActivity.class);
        // Once the member has rated, a later launch shows no dialog.
        assertNull(rateDialog());
    }

    /**
     * Looks through every dialog Robolectric recorded for a showing AlertDialog with the rate
     * title; returns null when none matches, which the test asserts before the fifth launch.
     */
    private static AlertDialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog alert
                    && "Rate LorneRel".equals(String.valueOf(shadowOf(alert).getTitle()))) {
                return alert;
            }
        }
        return null;
    }

    @Test
    public void feedbackMailCarriesTheDeviceTheMemberAndTheirPad() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_DIAPER);
        s.pull(); // the two advices for the baby's age, closed
        s.pull();
        JsonObject pad = new JsonObject();
        pad.addProperty("suid", "PAD123456");
        s.serverCreates("scale/v1/register", pad);
        // The registered pad arrives with this data sync and brings up an alert, which the next
        // tap dismisses.
        s.pull(); // the pad comes with the data sync, and its alert, ignored
        s.tap("Ignore");
        Shown.more(s, "Share");
        s.tap("Send feedback");
        Intent mail = Shown.started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto: address limits the choice to mail apps.
        assertEquals("mailto:support@lornerel.example", mail.getDataString());
        assertEquals("LorneRel feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Device: " + Build.MODEL));
        assertTrue(body, body.contains("App version: " + HBApplication.getVersion()));
        assertTrue(body, body.contains("User: " + s.member.id));
        // The pad was registered with suid PAD123456, and the mail body shows it as "Scale:
        // 123456".
        assertTrue(body, body.contains("Scale: 123456"));
    }

    @Test
    public void aboutTermsAndPrivacyOpenFromSettings() throws Exception {
        Session s = Session.logIn("metric");
        Shown.more(s, "Settings");
        s.tap("About");
        s.host.waitForActivity(AboutActivity.class);
        assertEquals("About", s.title());
        assertTrue(s.shows(HBApplication.getVersion()));
        // Back returns to Settings, where the Terms and Privacy rows are tapped.
        s.host.back();
        s.tap("Terms of Service");
        // Only the prefix is checked, since a query string follows the page path.
        assertTrue(Shown.started().getDataString().startsWith("http://www.company.example/pages/terms?"));
        s.tap("Privacy Policy");
        assertTrue(Shown.started().getDataString().startsWith("http://www.company.example/pages/privacy-policy?"));
    }
}
