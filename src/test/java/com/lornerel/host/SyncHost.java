package com.lornerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ContentResolver;
import android.content.ISyncContext;
import android.content.SyncStatusObserver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowBinder;

/**
 * The part of Android's sync manager that Robolectric lacks. When the app requests a sync
 * (ContentResolver.requestSync) for an account that exists, this binds the sync service that the
 * manifest declares for that authority and starts the sync through the adapter's binder, which
 * runs onPerformSync on the adapter's own thread, as Android does. {@link ShadowSyncManager} answers
 * the app's questions about sync state from here.
 */
public final class SyncHost {

    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context = RuntimeEnvironment.getApplication();
    /** Per account and authority: the requests already run, the syncs running now. */
    private static final Map<String, Integer> handled = new HashMap<>();
    private static final List<String> running = new CopyOnWriteArrayList<>();
    private static final List<String> finished = new CopyOnWriteArrayList<>();
    /** The syncs started whose observers haven't yet heard that they ended. */
    private static final List<String> unsettled = new CopyOnWriteArrayList<>();
    /** Per running sync: what tells its adapter to stop. */
    private static final Map<String, Runnable> stoppers = new ConcurrentHashMap<>();
    /** The app's SyncStatusObservers, with the kinds of change each asked for. */
    private static final Map<SyncStatusObserver, Integer> observers = new ConcurrentHashMap<>();

    static void reset() {
        handled.clear();
        running.clear();
        finished.clear();
        unsettled.clear();
        stoppers.clear();
        observers.clear();
    }

    static Object addObserver(int mask, SyncStatusObserver observer) {
        observers.put(observer, mask);
        return observer;
    }

    static void removeObserver(Object handle) {
        observers.remove(handle);
    }

    static boolean isActive(Account account, String authority) {
        return running.contains(account.name + "/" + authority);
    }

    static boolean isPending(Account account, String authority) {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority, false);
        String key = account.name + "/" + authority;
        return status != null && status.syncRequests > handled.getOrDefault(key, 0) && !running.contains(key);
    }

    /**
     * ContentResolver.cancelSync, as Android's sync manager does it: the requests are dropped and a
     * running sync's adapter is told to stop (its thread is interrupted); it then counts as over.
     */
    static void cancel(Account account, String authority) {
        String key = account.name + "/" + authority;
        handled.remove(key);
        Runnable stopper = stoppers.remove(key);
        if (stopper != null) {
            stopper.run();
        }
    }

    private static void notifyObservers() {
        int which = ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING;
        observers.forEach((observer, mask) -> {
            if ((mask & which) != 0) {
                observer.onStatusChanged(mask & which);
            }
        });
    }

    /** A sync service of the manifest with the authority and account type of its adapter XML. */
    private static final class Adapter {
        final Class<? extends Service> service;
        final String authority;
        final String accountType;

        Adapter(Class<? extends Service> service, String authority, String accountType) {
            this.service = service;
            this.authority = authority;
            this.accountType = accountType;
        }
    }

    private List<Adapter> adapters() {
        PackageManager pm = context.getPackageManager();
        List<Adapter> adapters = new ArrayList<>();
        Intent intent = new Intent(SYNC_ADAPTER).setPackage(context.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            ServiceInfo service = info.serviceInfo;
            try (XmlResourceParser xml = service.loadXmlMetaData(pm, SYNC_ADAPTER)) {
                while (xml.next() != XmlResourceParser.START_TAG) {
                    // skip to the sync-adapter element
                }
                String authority = resolve(xml.getAttributeValue(ANDROID_NS, "contentAuthority"));
                String accountType = resolve(xml.getAttributeValue(ANDROID_NS, "accountType"));
                adapters.add(new Adapter(Class.forName(service.name).asSubclass(Service.class), authority,
                        accountType));
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable sync adapter " + service.name, e);
            }
        }
        return adapters;
    }

    private String resolve(String value) {
        if (value != null && value.startsWith("@")) {
            int id = context.getResources().getIdentifier(value.substring(1), null, context.getPackageName());
            return context.getString(id);
        }
        return value;
    }

    /** Starts the syncs requested since the last call; returns how many were started. */
    public int startRequested() {
        int started = 0;
        for (Adapter adapter : adapters()) {
            for (Account account : AccountManager.get(context).getAccountsByType(adapter.accountType)) {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, adapter.authority);
                String key = account.name + "/" + adapter.authority;
                int done = handled.getOrDefault(key, 0);
                if (status == null || status.syncRequests <= done || running.contains(key)) {
                    continue;
                }
                handled.put(key, status.syncRequests);
                start(adapter, account, key, status.syncExtras == null ? new Bundle() : status.syncExtras);
                started++;
            }
        }
        return started;
    }

    private void start(Adapter adapter, Account account, String key, Bundle extras) {
        Intent intent = new Intent(SYNC_ADAPTER).setClass(context, adapter.service);
        IBinder binder = Robolectric.buildService(adapter.service, intent).create().get().onBind(intent);
        running.add(key);
        unsettled.add(key);
        notifyObservers();
        // Android's sync manager calls an adapter's binder as the system; since Android 12
        // AbstractThreadedSyncAdapter ignores any other caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter sync = ISyncAdapter.Stub.asInterface(binder);
        try {
            ISyncContext syncContext = new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    if (result.syncAlreadyInProgress) {
                        // the adapter still runs an earlier (cancelled) sync: Android's sync
                        // manager tries this one again later
                        handled.merge(key, -1, Integer::sum);
                    } else {
                        finished.add(adapter.authority);
                    }
                    running.remove(key);
                    notifyObservers();
                    // only now is what the observers posted for the main thread in its queue
                    unsettled.remove(key);
                    stoppers.remove(key);
                }
            };
            stoppers.put(key, () -> {
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                try {
                    sync.cancelSync(syncContext);
                } catch (Exception e) {
                    throw new IllegalStateException("Sync of " + adapter.authority + " could not stop", e);
                }
                // a cancelled adapter doesn't report its end
                running.remove(key);
                notifyObservers();
                unsettled.remove(key);
            });
            sync.startSync(syncContext, adapter.authority, account, new Bundle(extras));
        } catch (Exception e) {
            running.remove(key);
            unsettled.remove(key);
            throw new IllegalStateException("Sync of " + adapter.authority + " could not start", e);
        }
    }

    public boolean isIdle() {
        return unsettled.isEmpty();
    }

    /** The authorities whose syncs have finished, in order. */
    public List<String> finished() {
        return finished;
    }

    /**
     * Runs requested syncs, and those they request in turn, until none is left, keeping the main
     * looper going meanwhile (the adapters wait on requests whose answers it delivers).
     */
    public void runUntilIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            startRequested();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Syncs still running: " + running);
            }
        } while (!isIdle() || startRequested() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
