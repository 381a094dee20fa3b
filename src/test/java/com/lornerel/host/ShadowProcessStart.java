package com.lornerel.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lornerel.api.HBVolleyClient;
import com.lornerel.event.HBEventBus;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ThreadPoolExecutor;

import rx.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * What Android's process start does before the app's Application.onCreate runs, and Robolectric
 * leaves out: it creates the manifest's content providers, in init order (Firebase's and Airship's
 * start their libraries). Robolectric also keeps static fields from one test to the next, where a
 * phone starts each process afresh: the app's event bus is made anew, so the activities of an
 * earlier test no longer answer its events. Registered in robolectric.properties; what the previous
 * test's process still runs is ended before, by {@link #endPreviousProcess}.
 */
@Implements(Application.class)
public class ShadowProcessStart extends ShadowApplication {

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws ReflectiveOperationException, PackageManager.NameNotFoundException,
            InterruptedException {
        Field bus = HBEventBus.class.getDeclaredField("sBus");
        bus.setAccessible(true);
        bus.set(null, new Bus(ThreadEnforcer.ANY, HBEventBus.class.getName()));
        // Robolectric runs @Resetter only for its own shadows: earlier tests' sync state would hide this one's.
        ShadowSyncManager.reset();

        ProviderInfo[] providers = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /**
     * What the previous process (the previous test) still runs dies with it on a phone. Called by
     * {@link PreviousProcessEnd} before Robolectric sets up this test's app, which runs the main
     * looper's queue.
     */
    static void endPreviousProcess() throws ReflectiveOperationException, InterruptedException {
        // Its sync threads, network queue and Rx timers are stopped, its background loads finish, and what
        // they posted for the main thread is dropped, so none of it reaches this process's preferences or screens.
        Field queue = HBVolleyClient.class.getDeclaredField("mAPIRequestQueue");
        queue.setAccessible(true);
        RequestQueue previous = (RequestQueue) queue.get(HBVolleyClient.INSTANCE);
        if (previous != null) {
            previous.cancelAll(request -> true);
            previous.stop();
        }
        Schedulers.reset();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("SyncAdapterThread-")) {
                thread.interrupt();
                thread.join(2_000);
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5_000; (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        if (Looper.getMainLooper() != null) {
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
    }
}
