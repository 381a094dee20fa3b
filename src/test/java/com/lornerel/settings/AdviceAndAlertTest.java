/*
 * Covers two things the sync brings to the main screen: an advice dialog matched to the baby's
 * age, and a feeding alert raised when a changing pad registers. Shown refreshes the host, returns
 * the last started intent and drives the overflow menu. The two alert tests share one scenario and
 * differ only in the tab open when the alert arrives. That scenario ends by saving a bottle
 * feeding and checking its scpFeedingKey on the server.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lornerel.dao.HBDataBase;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advice dialog and the changing pad's feeding alert, both fetched by the sync. */
@RunWith(RobolectricTestRunner.class)
public class AdviceAndAlertTest {

    @Test
    public void adviceFetchedBySyncShowsOnceAndLeadsToItsArticle() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_FEEDING);
        Shown.refresh(s.host);
        // the baby is 40 days old: the first advice for that age
        assertTrue(s.shows("Weigh your baby regularly"));
        assertTrue(s.shows("Weighing at the same time of day, before a feeding, gives the most comparable results."));
        s.tap("Learn more");
        // Learn more must start an intent whose data is the article address with the app's source
        // and medium parameters appended.
        assertEquals("https://help.example/hc/en-us/articles/weigh-regularly?utm_source=app_android&utm_medium=weigh-regularly",
                Shown.started().getDataString());
        // Following the link also closes the dialog.
        assertNull(Screen.dialog());
        // The advice is removed from the local database after it is shown, which is what keeps it
        // from showing again.
        s.host.waitFor("the advice to go", () -> HBDataBase.getInstance().getSession().getAdviceDao().count() == 0);
        Shown.more(s, "Share");
        s.host.back(); // the main screen shows again without the advice
        assertNull(Screen.dialog());
    }

    @Test
    public void feedingAlertFromThePadStartsATimerThatCarriesItsKey() throws Exception {
        startTimerFromThePadsAlert(MainActivity.SECTION_DIAPER);
    }

    @Test
    public void feedingAlertOnTheFeedingsTabHandsItsKeyToTheTimerShown() throws Exception {
        startTimerFromThePadsAlert(MainActivity.SECTION_FEEDING);
    }

    private static void startTimerFromThePadsAlert(int section) throws Exception {
        // Both tests run this scenario with a fresh login.
        Session s = Session.logIn("metric");
        s.tab(section);
        s.pull(); // the two advices for the baby's age, closed
        s.pull();
        JsonObject pad = new JsonObject();
        pad.addProperty("suid", "PAD1");
        s.serverCreates("scale/v1/register", pad); // the pad joins the member: the server raises an alert
        Shown.refresh(s.host);

        assertTrue(s.shows("Feeding timer"));
        assertTrue(s.shows("Your changing pad noticed a feeding. Do you want to time it?"));
        assertTrue(s.shows("Ignore"));
        s.tap("Start timer");
        // Starting the timer opens the feedings screen, whose title includes the baby's name.
        assertEquals("Feedings Bo", s.title());
        s.tap("Show timer");
        s.tap("Bottle");
        s.tap("Start");
        s.tap("Save");
        s.sync();
        String key = s.server("feedings").get(0).get("scpFeedingKey").getAsString();
        // The key starts with the pad's suid, PAD1, so the saved feeding stays tied to the alert
        // that started it.
        assertTrue(key, key.startsWith("scp-feeding-PAD1-"));
    }
}
