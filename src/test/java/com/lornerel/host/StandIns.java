package com.lornerel.host;

import android.net.Uri;

import com.lornerel.R;

import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/**
 * Starts the backend stand-in for a test on the loopback port the app's setting names
 * (R.string.api_url), once per test JVM, with its data back at the seed for each test.
 */
public final class StandIns {

    private static final String KEY = "lornerel.standin.backend";

    private StandIns() {
    }

    /** Stops the backend, as an unreachable server; the next {@link #backend()} starts it again. */
    public static synchronized void stopBackend() {
        Object running = System.getProperties().remove(KEY);
        if (running instanceof Backend backend) {
            backend.stop();
        }
    }

    /** The backend, emptied back to its seed. */
    public static synchronized Backend backend() {
        Properties holder = System.getProperties();
        Object running = holder.get(KEY);
        if (running instanceof Backend backend) {
            backend.reset();
            return backend;
        }
        if (running != null) {
            // started inside another Robolectric sandbox: a class of another loader; stop it
            try {
                running.getClass().getMethod("stop").invoke(running);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        Backend backend = Backend.start(port);
        holder.put(KEY, backend);
        return backend;
    }
}
