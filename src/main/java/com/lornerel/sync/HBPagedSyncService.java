/*
 * Bound service returning the HBPagedSyncAdapter singleton's binder; onBind throws
 * IllegalStateException unless initialize has run first.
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
public class HBPagedSyncService extends Service {
    private static final String TAG = com.lornerel.sync.HBPagedSyncService.class.getCanonicalName();

    @Override
    public IBinder onBind(Intent intent) {
        return HBPagedSyncAdapter.getInstance().getSyncAdapterBinder();
    }

}
