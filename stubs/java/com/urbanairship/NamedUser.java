// Stand-in for Urban Airship's NamedUser (com.urbanairship): the Airship SDK is not served by any
// registry the build can reach. Keeps the id locally; nothing is sent to a server.
package com.urbanairship;

import android.content.SharedPreferences;

/**
 * The app's own id for the current user, used by Airship to address pushes.
 */
public class NamedUser {

    private static final String KEY_ID = "com.urbanairship.nameduser.NAMED_USER_ID";

    private final SharedPreferences mPrefs;

    NamedUser(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Sets the id; null or blank clears it.
     */
    public void setId(String id) {
        String trimmed = id == null ? null : id.trim();
        if (trimmed == null || trimmed.isEmpty()) {
            mPrefs.edit().remove(KEY_ID).apply();
        } else {
            mPrefs.edit().putString(KEY_ID, trimmed).apply();
        }
    }

    /**
     * The id set last, or null when cleared.
     */
    public String getId() {
        return mPrefs.getString(KEY_ID, null);
    }
}
