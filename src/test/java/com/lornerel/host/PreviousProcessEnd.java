package com.lornerel.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Ends what the previous test's process still runs ({@link ShadowProcessStart#endPreviousProcess})
 * before Robolectric sets up the next test's app: setting it up runs the main looper, which would
 * otherwise run what the old process posted there first. Robolectric loads it through
 * META-INF/services; the call goes through the test's own class loader, where the app's classes are.
 */
public final class PreviousProcessEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Class.forName(ShadowProcessStart.class.getName(), true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredMethod("endPreviousProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
