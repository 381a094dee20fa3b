// Stand-in for Urban Airship's PushManager (com.urbanairship.push): the Airship SDK is not served
// by any registry the build can reach. Keeps the opt-in flag locally; no pushes are received.
package com.urbanairship.push;

import android.content.SharedPreferences;

/**
 * Push settings of the device.
 */
public class PushManager {

    private static final String KEY_USER_NOTIFICATIONS_ENABLED =
            "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";

    private final SharedPreferences mPrefs;

    /**
     * Created by UAirship at take-off.
     */
    public PushManager(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Sets whether the user wants notifications shown.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    /**
     * Whether the user wants notifications shown; false until set.
     */
    public boolean getUserNotificationsEnabled() {
        return mPrefs.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }
}
