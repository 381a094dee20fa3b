package com.lornerel.ble.dfu;

import android.app.Activity;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * The Nordic DFU service that uploads a firmware zip to the scale's bootloader; DfuActivity starts
 * it through DfuServiceInitiator. Its notification (when shown) opens DfuActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    public void onCreate() {
        // The library's foreground notification needs its channel from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        super.onCreate();
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }
}
