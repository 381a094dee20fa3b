package com.lornerel.host;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * ContentResolver's sync-state calls, which Robolectric leaves to a sync manager it doesn't have:
 * answered from {@link SyncHost}, which runs the syncs. Registered for every test and the start in
 * robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return SyncHost.addObserver(mask, callback);
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        SyncHost.removeObserver(handle);
    }

    @Implementation
    protected static void cancelSync(Account account, String authority) {
        ShadowContentResolver.cancelSync(account, authority);
        SyncHost.cancel(account, authority);
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return SyncHost.isActive(account, authority);
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return SyncHost.isPending(account, authority);
    }

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        SyncHost.reset();
    }
}
