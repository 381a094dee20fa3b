/*
 * Checks how the three sync providers are scheduled and which of them a pull runs. The first test
 * reads the periodic syncs registered for the app's account, puts a diaper on the server and
 * checks a pull runs the data sync then the photo sync, shows the diaper and posts metrics. The
 * second logs a member in on an account with sleeps at several ages, then shows that the first
 * refresh runs the paged history sync, which loads them all, and that the next refresh is a plain
 * data sync. The finished-sync list is cleared before each refresh so only that refresh's syncs
 * are compared.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.host.StandIns;
import com.lornerel.sync.HBSyncAdapter;
import com.lornerel.ui.MainActivity;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Store;

/** The data sync as a whole and the history paging after log-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Content authorities of the data, paged history and photo sync providers.
     */
    private static final String DATA = "com.lornerel.data.provider";
    private static final String PAGED = "com.lornerel.paged.provider";
    private static final String PHOTO = "com.lornerel.photo.provider";

    @Test
    public void dataSyncRunsEveryQuarterHourAndOnAPull() throws Exception {
        Session s = Session.logIn("metric");
        Account account = HBSyncAdapter.getAccount();
        // 900 seconds is a quarter hour for the data sync and 1800 seconds half an hour for
        // photos.
        assertEquals(List.of(900L), periods(account, DATA));
        assertEquals(List.of(1800L), periods(account, PHOTO));
        // The paged sync has no period: it runs only when asked for.
        assertEquals(List.of(), periods(account, PAGED));

        JsonObject diaper = new JsonObject();
        diaper.addProperty("babyId", s.baby.id());
        diaper.addProperty("diaperType", "Wet");
        diaper.addProperty("diaperDate", LocalDate.now() + " 07:00:00");
        s.serverCreates("diaper/v1/create", diaper);
        // Syncs from log-in are cleared so only the pull's syncs are compared.
        s.host.syncs().finished().clear();
        s.tab(MainActivity.SECTION_DIAPER);
        s.pull();
        // The pull runs the data sync and then the photo sync, in that order.
        assertEquals(List.of(DATA, PHOTO), s.host.syncs().finished());
        // The diaper shows as the list's second row once the sync has stored it.
        s.host.waitFor("the diaper", () -> s.rows().size() == 2);
        assertTrue(s.rows().get(1), s.rows().get(1).contains("Wet"));
        // The sync also posts metrics naming the platform and the member.
        JsonObject metrics = s.backend.store().received("metrics").get(0);
        assertEquals("Android", metrics.get("appType").getAsString());
        assertEquals(s.member.id, metrics.get("memberId").getAsLong());
    }

    @Test
    public void historyIsFetchedPageByPageBackFromTheLogIn() throws Exception {
        Backend backend = StandIns.backend();
        // The member and baby are created on the server before the app logs in, so the sleeps are
        // history the app has not seen.
        Store.Member ann = backend.store().createMember("ann@example.com", "secret1", "Ann", "metric", "UTC");
        JsonObject bo = new JsonObject();
        bo.addProperty("name", "Bo");
        bo.addProperty("gender", "FEMALE");
        bo.addProperty("birthDate", LocalDate.now().minusDays(40) + " 00:00:00");
        long baby = backend.store().createBaby(ann.id, bo).id();
        for (int daysAgo : new int[] {1, 10, 30}) { // pages: 2 days, then a week at a time
            JsonObject sleep = new JsonObject();
            sleep.addProperty("babyId", baby);
            sleep.addProperty("startTime", LocalDate.now().minusDays(daysAgo) + " 13:00:00");
            sleep.addProperty("endTime", LocalDate.now().minusDays(daysAgo) + " 14:00:00");
            sleep.addProperty("durationInSeconds", 3600);
            Session.post(backend, ann, "sleep/v1/create", sleep);
        }
        AppHost host = Session.launchAndLogIn("ann@example.com", "secret1");
        host.waitForActivity(MainActivity.class);
        host.syncs().finished().clear();

        Session.tab(host, MainActivity.SECTION_SLEEP);
        host.settle();
        RecyclerView list = Screen.view(host.top(), android.R.id.list);
        // The first refresh after log-in runs the paged sync rather than the data sync.
        Shown.refresh(host);
        assertEquals(List.of(PAGED, PHOTO), host.syncs().finished());
        // the list shown reloads: a day header and a sleep, three times
        host.waitFor("the history", () -> list.getAdapter().getItemCount() == 6);

        host.syncs().finished().clear();
        Shown.refresh(host); // paging done: later refreshes are data syncs
        assertEquals(List.of(DATA, PHOTO), host.syncs().finished());
    }

    /**
     * Returns the period in seconds of each periodic sync registered for that account and
     * authority, or an empty list when there is none.
     */
    private static List<Long> periods(Account account, String authority) {
        return ContentResolver.getPeriodicSyncs(account, authority).stream().map((PeriodicSync p) -> p.period).toList();
    }
}
