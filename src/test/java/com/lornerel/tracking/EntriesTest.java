/*
 * Drives diapers, weights, lengths and notes through their list and entry screens with a logged-in
 * Session, checking both the row text and what a sync sends to the server. The add, edit and
 * delete helpers share one flow: remember the list screen's class, open EntryActivity, run the
 * supplied form step, tap Save, wait to be back on that class, sync, and expect exactly one server
 * record of the kind inferred from the screen title. Unit tests pin down conversions to the
 * server's grams and centimetres.
 */
package com.lornerel.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lornerel.host.Session;
import com.lornerel.R;
import com.lornerel.host.Screen;
import com.lornerel.ui.EntryActivity;
import com.lornerel.ui.MainActivity;
import com.lornerel.ui.SecondaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Diapers, weights, lengths and notes added, edited and deleted by hand, in both unit systems. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    @Test
    public void diaperIsAddedEditedAndDeleted() throws Exception {
        Session s = Session.logIn("imperial");
        s.tab(MainActivity.SECTION_DIAPER);
        add(s, () -> s.tap("Wet"));
        // Row 0 is the day divider with its count; row 1 is the entry itself.
        assertTrue(s.rows().get(0), s.rows().get(0).endsWith(" | 1 diapers"));
        assertTrue(s.rows().get(1), s.rows().get(1).endsWith(" | Wet"));
        assertEquals("Wet", s.server("diapers").get(0).get("diaperType").getAsString());
        edit(s, () -> s.tap("Wet + Dirty"));
        assertTrue(s.rows().get(1), s.rows().get(1).endsWith(" | Wet + Dirty"));
        // The label "Wet + Dirty" is sent to the server as "Both".
        assertEquals("Both", s.server("diapers").get(0).get("diaperType").getAsString());
        delete(s, "diapers");
    }

    @Test
    public void weightInPoundsIsSentInGramsEditedAndDeleted() throws Exception {
        Session s = Session.logIn("imperial");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Weight");
        add(s, () -> {
            s.tap("Set amount");
            // The digits 7,3,2,5 give 7 lb 3.25 oz = 115.25 oz, and 115.25 × 28.3495 g ≈ 3267.3 g.
            s.pickNumbers(7, 3, 2, 5);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).contains(" | 7lb 3.25oz | "));
        assertEquals(3267.3, s.server("weights").get(0).get("weight").getAsDouble(), 0.1);
        edit(s, () -> {
            s.tap("7lb 3.25oz");
            // 8 lb = 128 oz, and 128 × 28.3495 ≈ 3628.7 g.
            s.pickNumbers(8, 0, 0, 0);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).contains(" | 8lb | "));
        assertEquals(3628.7, s.server("weights").get(0).get("weight").getAsDouble(), 0.1);
        delete(s, "weights");
    }

    @Test
    public void weightInKilogramsIsSentInGrams() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Weight");
        add(s, () -> {
            s.tap("Set amount");
            // The digits 3,2,5,0 give 3.250 kg, which is sent as 3250 g.
            s.pickNumbers(3, 2, 5, 0);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).contains(" | 3.250kg | "));
        assertEquals(3250, s.server("weights").get(0).get("weight").getAsDouble(), 0.1);
    }

    @Test
    public void lengthInInchesIsSentInCentimetersEditedAndDeleted() throws Exception {
        Session s = Session.logIn("imperial");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Length");
        add(s, () -> {
            s.tap("Set amount");
            // The digits 2,0,5 give 20.5 in, and 20.5 × 2.54 = 52.07 cm; 21.0 in gives 53.34 cm
            // after the edit.
            s.pickNumbers(2, 0, 5);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).startsWith("20.5in | "));
        assertEquals(52.07, s.server("lengths").get(0).get("length").getAsDouble(), 0.01);
        edit(s, () -> {
            s.tap("20.5in");
            s.pickNumbers(2, 1, 0);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).startsWith("21.0in | "));
        assertEquals(53.34, s.server("lengths").get(0).get("length").getAsDouble(), 0.01);
        delete(s, "lengths");
    }

    @Test
    public void lengthInCentimetersIsSent() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Length");
        add(s, () -> {
            s.tap("Set amount");
            // The digits 0,5,2 give 52 cm, which is sent unchanged.
            s.pickNumbers(0, 5, 2);
        });
        assertTrue(s.rows().get(1), s.rows().get(1).startsWith("52cm | "));
        assertEquals(52, s.server("lengths").get(0).get("length").getAsDouble(), 0.01);
    }

    @Test
    public void anAmountPickerTurnedWithTheScreenClosesOnDone() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Length");
        s.tap("Add");
        s.host.waitForActivity(EntryActivity.class);
        s.tap("Set amount");
        // Rotates while the picker is open; Done must still close the picker and leave
        // EntryActivity on top.
        s.host.turn();
        s.pickNumbers(0, 5, 2);
        assertTrue(s.host.top() instanceof EntryActivity);
        assertNull(Screen.dialog());
    }

    @Test
    public void noteIsWrittenEditedAndDeleted() throws Exception {
        Session s = Session.logIn("metric");
        s.tab(MainActivity.SECTION_MORE);
        s.tap("Notes");
        // Notes have no day divider, so row 0 is the note itself.
        add(s, () -> Screen.type(s.host.top(), R.id.details_input, "First smile"));
        assertTrue(s.rows().get(0), s.rows().get(0).endsWith(" | First smile"));
        assertEquals("First smile", s.server("notes").get(0).get("details").getAsString());
        edit(s, () -> Screen.type(s.host.top(), R.id.details_input, "First laugh"));
        assertTrue(s.rows().get(0), s.rows().get(0).endsWith(" | First laugh"));
        assertEquals("First laugh", s.server("notes").get(0).get("details").getAsString());
        delete(s, "notes");
    }

    /** Taps Add, fills the form, saves, and syncs: one row (under its day's divider, but for notes). */
    private static void add(Session s, ThrowingRunnable fill) throws Exception {
        // The list's class is recorded before Add, so the wait after Save checks for a return to
        // the same screen.
        Class<?> list = s.host.top().getClass();
        s.tap("Add");
        s.host.waitForActivity(EntryActivity.class);
        fill.run();
        s.tap("Save");
        s.host.waitFor("the list", () -> list.isInstance(s.host.top()));
        // Waits for rows separately, since the list may reload after the activity is already back
        // on top.
        s.host.waitFor("the new row", () -> !s.rows().isEmpty());
        s.sync();
        // Exactly one record must exist; a second one would mean a duplicate was created instead
        // of an update.
        assertEquals(1, s.server(kind(s)).size());
    }

    /** Taps the row, changes the form, saves, and syncs. */
    private static void edit(Session s, ThrowingRunnable change) throws Exception {
        Class<?> list = s.host.top().getClass();
        tapEntry(s);
        s.host.waitForActivity(EntryActivity.class);
        change.run();
        s.tap("Save");
        s.host.waitFor("the list", () -> list.isInstance(s.host.top()));
        s.sync();
        assertEquals(1, s.server(kind(s)).size());
    }

    /** Taps the row, then Delete: the list empties and the server marks the record deleted. */
    private static void delete(Session s, String kind) throws Exception {
        tapEntry(s);
        s.tap("Delete");
        s.host.waitFor("an empty list", () -> s.rows().isEmpty());
        s.sync();
        // Deletion is checked as a deleted flag on the server's first record.
        assertTrue(s.server(kind).get(0).get("deleted").getAsBoolean());
    }

    /** Taps the entry's row (the last one) by its first text. */
    private static void tapEntry(Session s) {
        // Splits on " | " and taps the first field, so a row "20.5in | …" is tapped by "20.5in".
        s.tap(s.rows().get(s.rows().size() - 1).split(" \\| ")[0]);
    }

    private static String kind(Session s) {
        String title = s.title();
        // Any title that is not Diaper, Weight or Length maps to notes.
        return title.startsWith("Diaper") ? "diapers" : title.startsWith("Weight") ? "weights"
                : title.startsWith("Length") ? "lengths" : "notes";
    }

    /**
     * Lets form steps call Session methods that throw checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
