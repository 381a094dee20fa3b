package com.lornerel.setup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.db.GrowDao;
import com.lornerel.db.GrowEntity;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.MainActivity;

import java.time.Duration;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

/** What the set-up tests share: Bluetooth, a Grow paired earlier, My devices, signing up. */
final class Setup {

    private Setup() {
    }

    /** The phone's Bluetooth is on and the app may use it (Android 12+: scan and connect). */
    static void bluetoothAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A Grow paired earlier: the scan screen stores the one picked so and makes it the default. */
    static void paired(String name, String macAddress) {
        new GrowDao().saveOrUpdateGrow(new GrowEntity(name, macAddress, 90, null, new Date()));
        ScaleManager.getInstance().setDefault(macAddress);
    }

    /** More, then its Devices row (near the end of the list). */
    static void openDevices(Session s) {
        s.tab(MainActivity.SECTION_MORE);
        RecyclerView more = Screen.view(s.host.top(), android.R.id.list);
        more.scrollToPosition(more.getAdapter().getItemCount() - 1);
        s.host.settle();
        s.tap("Devices");
    }

    /** Signs up Ann (metric) with her baby Bea through the landing screen's forms, then Done. */
    static AppHost signUp() throws InterruptedException {
        AppHost host = AppHost.launch();
        Screen.tap(host.top(), R.id.signup_btn);
        host.settle();
        Activity landing = host.top();
        Screen.type(landing, R.id.first_name_input, "Ann");
        Screen.type(landing, R.id.email_input, "ann@example.com");
        Screen.type(landing, R.id.password_input, "secret1");
        Screen.tap(landing, R.id.desired_unit);
        host.settle();
        answer(host, 0, DialogInterface.BUTTON_NEUTRAL); // metric
        // the e-mail is checked a second after the last change
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText email = Screen.view(landing, R.id.email_input);
        host.waitFor("the e-mail check", () -> email.getCompoundDrawables()[2] == null);
        Screen.tap(landing, R.id.action_btn);
        host.settle();

        EditText name = Screen.view(landing, R.id.baby_name_input);
        name.setText("Bea");
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.settle();
        for (int day : new int[] {2, 9}) { // birth date, due date
            DatePickerDialog date = (DatePickerDialog) Screen.dialog();
            date.updateDate(2024, 0, day);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
        }
        answer(host, 1, DialogInterface.BUTTON_NEUTRAL); // a girl
        answer(host, -1, DialogInterface.BUTTON_NEGATIVE); // no birth weight
        Screen.tap(landing, R.id.right_btn);
        return host;
    }

    private static void answer(AppHost host, int item, int button) {
        AlertDialog dialog = (AlertDialog) Screen.dialog();
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
        }
        dialog.getButton(button).performClick();
        host.settle();
    }
}
