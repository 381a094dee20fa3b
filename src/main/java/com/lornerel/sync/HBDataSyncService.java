/*
 * Bound service that hands the system the binder of the HBDataSyncAdapter singleton, so that
 * adapter must be initialized before any bind.
 */
package com.lornerel.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 *
 * Service for sync adapter.
 *
 */
public class HBDataSyncService extends Service {
    @SuppressWarnings("unused")
    private static final String TAG = HBDataSyncService.class.getCanonicalName();

    @Override
    public IBinder onBind(Intent intent) {
        return HBDataSyncAdapter.getInstance().getSyncAdapterBinder();
    }
}
