/*
 * Follows a poll end to end: a pull's data sync fetches the baby's questions, the dashboard opens
 * the poll, one question is answered and the other skipped, and the next sync uploads both answers
 * once. The answers the server received are keyed by question to check that the skip is sent as a
 * null choice and that a later pull sends nothing more.
 */
package com.lornerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.poll.HatchPollActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The poll: questions fetched by sync, answered from the dashboard, answers sent by sync. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Test
    public void aChoiceAndASkipReachTheServerAfterTheThanksScreen() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_FEEDING);
        s.pull(); // the data sync brings the baby's questions (age 40 days: questions 2 and 3)
        s.tab(MainActivity.SECTION_DASHBOARD);
        Shown.scrollTo(s, "Who helps with night feedings?");
        s.tap("Who helps with night feedings?");
        s.host.waitForActivity(HatchPollActivity.class);
        // The poll screen's title is "Poll" followed by the baby's name.
        assertEquals("Poll Bo", s.title());

        s.tap("We take turns");
        // Choosing an answer shows the results; the only answer so far takes 100% and the other
        // options 0%.
        s.host.waitFor("the percentages", () -> s.shows("100%"));
        assertTrue(s.shows("0%"));
        s.tap("Next");
        assertTrue(s.shows("How many hours does your baby usually sleep at night?"));
        // Skip moves on without a choice, which leads to the thanks screen.
        s.tap("Skip");
        s.host.waitFor("the thanks", () -> s.shows("Thank you!"));
        s.tap("Got it");
        // The answers wait on the device until this sync sends them.
        s.sync();

        assertTrue(s.host.top() instanceof MainActivity);
        Map<Long, JsonElement> choices = new HashMap<>();
        // Each answer must name the logged-in baby; keying by questionId makes the size check
        // below count distinct questions.
        for (JsonObject answer : s.backend.store().received("answers")) {
            assertEquals(s.baby.id(), answer.get("babyId").getAsLong());
            choices.put(answer.get("questionId").getAsLong(), answer.get("choiceId"));
        }
        assertEquals(2, choices.size());
        assertEquals(32, choices.get(3L).getAsLong());
        // The skipped question is still sent, with choiceId as a JSON null rather than left out.
        assertTrue(choices.get(2L).isJsonNull());
        s.tab(MainActivity.SECTION_FEEDING);
        s.pull(); // sent once
        // A later pull does not resend answers already sent: the server's count stays at two.
        assertEquals(2, s.backend.store().received("answers").size());
    }
}
