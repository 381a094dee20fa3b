package com.lornerel.host;

import android.content.Context;

import com.polidea.rxandroidble.RxBleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.ble.ScaleStandIn;

/**
 * The Bluetooth the app reaches through RxAndroidBle: RxBleClient.create gives the client of a phone
 * with the stand-in scale nearby ({@link ScaleStandIn}), where the app creates its clients
 * (ble/ScaleManager, ble/dfu/DfuActivity). The scale starts afresh with each process of the app
 * (each test): Robolectric runs @Resetter methods only for its own shadows. Registered, with
 * com.polidea.rxandroidble instrumented, in robolectric.properties, so it serves the tests and the
 * start alike.
 */
@Implements(value = RxBleClient.class, isInAndroidSdk = false)
public class ShadowRxBleClient {

    private static Context process;

    @Implementation
    protected static synchronized RxBleClient create(Context context) {
        if (context.getApplicationContext() != process) {
            process = context.getApplicationContext();
            ScaleStandIn.reset();
        }
        return ScaleStandIn.client();
    }
}
