/*
 * Push notification settings held as a map from notification key to enabled flag, nested under
 * "preferencesMap" and then "push" in the JSON. The is...On methods group related keys by topic
 * and report true when any of them is enabled, and areNotificationsOn does the same over every
 * key. All readers go through getPushMap, so the nested PushMap must be set, either by the map
 * constructor or by Gson filling the field.
 */
package com.lornerel.model;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;

import java.util.Map;

/**
 * Push notifications preferences.
 */
public class PushPreferences implements HBApi.JsonFields {

    public static final String SCP_FEEDING = "ScpFeeding";

    public static final String SCP_DIAPER = "ScpDiaper";

    public static final String SCP_WEIGHT = "ScpWeight";

    public static final String MANUAL_FEEDING_WITH_AMOUNT = "ManualFeedingWithAmount";

    public static final String MANUAL_FEEDING_WITHOUT_AMOUNT = "ManualFeedingWithoutAmount";

    public static final String MANUAL_DIAPER = "ManualDiaper";

    public static final String TIMED_SLEEP = "TimedSleep";

    public static final String MANUAL_SLEEP = "ManualSleep";

    public static final String MANUAL_WEIGHT = "ManualWeight";

    public static final String MANUAL_LENGTH = "ManualLength";

    public static final String SLEEP_TIMER_STARTED = "SleepTimerStarted";

    public static class PushMap {

        public PushMap() {
        }

        public PushMap(Map<String, Boolean> pushMap) {
            mPushMap = pushMap;
        }

        @SerializedName("push")
        private Map<String, Boolean> mPushMap;
    }

    @SerializedName("preferencesMap")
    private PushMap mPreferencesMap;

    /**
     * Leaves mPreferencesMap null; Gson can use this constructor and then set the field.
     */
    public PushPreferences() {
    }

    public PushPreferences(Map<String, Boolean> pushMap) {
        mPreferencesMap = new PushMap(pushMap);
    }

    /**
     * Keeps scanning after a match, and an empty map yields false.
     */
    public boolean areNotificationsOn() {
        boolean isOn = false;
        for (Map.Entry<String, Boolean> entry : getPushMap().entrySet()) {
            if (entry.getValue()) {
                isOn = true;
            }
        }
        return isOn;
    }

    /**
     * Short-circuits: with SCP_FEEDING false and MANUAL_FEEDING_WITH_AMOUNT true, it returns true
     * without reading the third key. Each key it looks up is expected to be present.
     */
    public boolean isFeedingOn() {
        return getPushMap().get(SCP_FEEDING) ||
               getPushMap().get(MANUAL_FEEDING_WITH_AMOUNT) ||
               getPushMap().get(MANUAL_FEEDING_WITHOUT_AMOUNT);
    }

    public boolean isSleepOn() {
        return getPushMap().get(TIMED_SLEEP) ||
               getPushMap().get(MANUAL_SLEEP) ||
               getPushMap().get(SLEEP_TIMER_STARTED);
    }

    public boolean isDiapersOn() {
        return getPushMap().get(SCP_DIAPER) ||
               getPushMap().get(MANUAL_DIAPER);
    }

    public boolean isWeightOn() {
        return getPushMap().get(SCP_WEIGHT) ||
               getPushMap().get(MANUAL_WEIGHT);
    }

    public boolean isLengthOn() {
        return getPushMap().get(MANUAL_LENGTH);
    }

    public Map<String, Boolean> getPushMap() {
        return mPreferencesMap.mPushMap;
    }

    public PushMap getPreferencesMap() {
        return mPreferencesMap;
    }

}
