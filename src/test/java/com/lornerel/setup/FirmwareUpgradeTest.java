package com.lornerel.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.ble.dfu.DfuActivity;
import com.lornerel.ble.dfu.DfuService;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.ScaleStandIn;

/**
 * Firmware upgrade: connecting to a Grow with older firmware offers the server's newer one;
 * Update downloads it and unlocks the scale's bootloader. Starting the bootloader and Nordic's
 * transfer need the phone's own GATT connection, which the stand-in scale hasn't: each of the
 * three attempts stops there, and the screen then offers help.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @Test
    public void theUpdaterServiceHasTheChannelOfItsNotification() {
        Robolectric.buildService(DfuService.class).create();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(DfuService.NOTIFICATION_CHANNEL_DFU));
    }

    @Test
    public void anOlderFirmwareIsDownloadedAndTheScaleUnlockedForTheUpdater() throws Exception {
        Setup.bluetoothAllowed();
        ScaleStandIn.setFirmware("1.1.0");
        Session s = Session.logIn("metric");
        Setup.paired("Grow", ScaleStandIn.MAC);
        Setup.openDevices(s);
        s.tap("Hatch Baby Grow");
        s.tap("Grow");
        DfuActivity dfu = s.host.waitForActivity(DfuActivity.class);
        assertTrue(Screen.view(dfu, R.id.dfu_btn_skip).isShown()); // 1.2.0 is not mandatory

        s.tap("Update now");
        s.host.waitFor("the attempts to end", () -> s.shows("Update failed"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dfu.getCacheDir(), "firmware.zip")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        assertEquals(List.of("manifest.json", "grow_app_1.2.0.bin", "grow_app_1.2.0.dat"), entries);
        // GBK gives 5A17C3E9; the key is that plus 0x42616279
        assertEquals(List.of("GBK", "SBK9C792662", "GBK", "SBK9C792662", "GBK", "SBK9C792662"), ScaleStandIn.commands());
        List<JsonObject> upgrades = s.backend.store().received("ble").stream()
                .filter(ble -> ble.get("type").getAsString().equals("upgrade")).toList();
        assertEquals(3, upgrades.size());
        assertEquals("failure", upgrades.get(2).get("result").getAsString());
        assertEquals("1.1.0", upgrades.get(2).get("firmwareVersion").getAsString());
    }
}
