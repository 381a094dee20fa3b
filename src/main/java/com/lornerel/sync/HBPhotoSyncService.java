/*
 * Bound service handing the system the HBPhotoSyncAdapter singleton's binder; initialize must have
 * run before binding, or getInstance throws IllegalStateException.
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
public class HBPhotoSyncService extends Service {
    @SuppressWarnings("unused")
    private static final String TAG = HBPhotoSyncService.class.getCanonicalName();

    @Override
    public IBinder onBind(Intent intent) {
        return HBPhotoSyncAdapter.getInstance().getSyncAdapterBinder();
    }
}
