/*
 * Walks the scale setup flow: the prompt shown after sign-up, the tutorial pager, the search for
 * nearby scales and pairing by tap. promptAfterSignUp resets the backend and signs up a new member
 * so each prompt test starts from the prompt. The pairing test then checks the default MAC
 * address, the stored scale record and the product the next data sync records. Robolectric records
 * started activities, so the prompt tests read the next Intent without leaving the prompt.
 */
package com.lornerel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.db.GrowDao;
import com.lornerel.db.GrowEntity;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.host.StandIns;
import com.lornerel.ui.FirstGrowRegistrationActivity;
import com.lornerel.ui.GrowOnboardingActivity;
import com.lornerel.ui.LocationPermissionActivity;
import com.lornerel.ui.ScaleActivity;
import com.lornerel.ui.ScalesActivity;

import java.util.ArrayList;
import java.util.List;

import com.lornerel.HBPreferences;
import com.lornerel.sync.HBDataSyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ble.ScaleStandIn;

/** Setting up a Grow: the prompt after sign-up, the tutorial, finding and pairing it. */
@RunWith(RobolectricTestRunner.class)
public class ScaleSetupTest {

    /**
     * A fresh backend and a new sign-up land on the setup prompt, whose title is checked before it
     * is returned.
     */
    private static FirstGrowRegistrationActivity promptAfterSignUp() throws InterruptedException {
        StandIns.backend();
        AppHost host = Setup.signUp();
        FirstGrowRegistrationActivity prompt = host.waitForActivity(FirstGrowRegistrationActivity.class);
        assertEquals("Set up your Grow", Screen.text(prompt, R.id.title));
        return prompt;
    }

    @Test
    public void setUpOnThePromptAfterSignUpOpensTheTutorialInItsPlace() throws Exception {
        FirstGrowRegistrationActivity prompt = promptAfterSignUp();
        Screen.tap(prompt, R.id.setup_btn);
        // The prompt finishes itself, so the tutorial replaces it instead of stacking on it.
        assertTrue(prompt.isFinishing());
        // peekNextStartedActivity reads the Intent without consuming it.
        assertEquals(GrowOnboardingActivity.class.getName(),
                shadowOf(prompt).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wantOneOnThePromptOpensTheShopAndClosesIt() throws Exception {
        FirstGrowRegistrationActivity prompt = promptAfterSignUp();
        Screen.tap(prompt, R.id.want_grow_btn);
        Intent shop = shadowOf(prompt).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.shop.example/pages/grow", shop.getDataString());
        // Opening the shop also closes the prompt.
        assertTrue(prompt.isFinishing());
    }

    /**
     * From Android 12 the tutorial has no location step (scanning needs no location), and the
     * location screen the scale screen opens below 12 hands straight on.
     */
    @Test
    public void theTutorialLeadsThroughItsPagesToTheScaleSearch() throws Exception {
        Session s = Session.logIn("metric");
        Setup.openDevices(s);
        s.tap("Hatch Baby Grow");
        s.tap("Add a Grow");
        GrowOnboardingActivity onboarding = s.host.waitForActivity(GrowOnboardingActivity.class);
        assertEquals("Welcome", s.title());
        ProgressBar progress = Screen.view(onboarding, R.id.progress_bar);
        // The progress bar is hidden on the first page.
        assertFalse(progress.isShown());
        ViewPager pager = Screen.view(onboarding, R.id.view_pager);
        assertEquals(10, pager.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        // Pages 1 to 9 after the first; on each the progress is the page number plus one, so the
        // last page shows 10.
        for (int page = 1; page < 10; page++) {
            pager.setCurrentItem(page);
            s.host.settle();
            titles.add(s.title());
            assertEquals(page + 1, progress.getProgress());
        }
        assertEquals(List.of("Getting started", "Getting started", "Getting started", "Things to avoid",
                "Things to avoid", "Things to avoid", "Getting started", "Getting started", "Getting started"), titles);
        // Past the first page the progress bar is shown.
        assertTrue(progress.isShown());

        s.tap("Find my Grow");
        assertTrue(s.host.top() instanceof ScalesActivity);
        // Finding a scale finishes the tutorial, so back does not return to it.
        assertTrue(onboarding.isFinishing());
        assertEquals("Getting started", s.title());

        s.host.top().startActivity(LocationPermissionActivity.makeIntent(s.host.top()));
        // With no scale set yet, the location screen passes straight on to the tutorial.
        s.host.waitForActivity(GrowOnboardingActivity.class); // no scale yet: the tutorial
    }

    @Test
    public void theScaleFoundNearbyIsPairedWhenTapped() throws Exception {
        Setup.bluetoothAllowed();
        Session s = Session.logIn("metric");
        Setup.openDevices(s);
        s.tap("Hatch Baby Grow");
        s.tap("Add a Grow");
        ViewPager pager = Screen.view(s.host.top(), R.id.view_pager);
        // Jumping to the last page reaches the Find my Grow button without paging through.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        s.host.settle();
        s.tap("Find my Grow");
        ScalesActivity scales = s.host.waitForActivity(ScalesActivity.class);
        // The scan runs in the background; the scale's row shows its MAC address once found.
        s.host.waitFor("the scale nearby", () -> s.shows(ScaleStandIn.MAC));
        assertTrue(s.shows(ScaleStandIn.NAME));
        assertEquals("Tap your Grow to connect to it.", Screen.text(scales, R.id.scales_message));

        s.tap(ScaleStandIn.MAC);
        ScaleActivity scale = s.host.waitForActivity(ScaleActivity.class);
        // Tapping the found scale pairs it and makes it the default.
        assertEquals(ScaleStandIn.MAC, ScaleManager.getInstance().getDefaultMacAddress());
        // A non-empty measurement text means the scale is sending live readings.
        s.host.waitFor("the live weight", () -> !Screen.text(scale, R.id.measurement_text).isEmpty());
        GrowEntity grow = new GrowDao().findAllGrows().get(0);
        assertEquals(ScaleStandIn.MAC, grow.getMacAddress());
        // The stored scale record keeps the MAC address and firmware version read on connection.
        assertEquals(ScaleStandIn.FIRMWARE, grow.getFirmwareVersion());
        s.host.back(); // lets the scale go

        // the product API learnt of the Grow: the next data sync keeps it with the member's products
        s.host.waitFor("the grow user", () -> !s.backend.store().received("growUsers").isEmpty());
        HBDataSyncAdapter.triggerRefresh(); // the quarter-hourly sync
        s.sync();
        // After the sync, the member's products include "grow".
        assertTrue(HBPreferences.INSTANCE.getProducts().contains("grow"));
    }
}
