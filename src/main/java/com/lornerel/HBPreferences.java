package com.lornerel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lornerel.dao.Baby;
import com.lornerel.dao.FeedingStartWeight;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.PreviousWeight;
import com.lornerel.model.EntryType;
import com.lornerel.model.RecordedEntry;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.util.DateUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * App settings and session state, kept in one private SharedPreferences file. Read through
 * {@link #INSTANCE}; write through {@link Editor#edit()}, then apply() or commit().
 */
public enum HBPreferences {
    INSTANCE;

    private static final String PREFS_NAME = "hb_prefs";

    private static final String KEY_CURRENT_USER_ID = "current_user_id";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_CURRENT_BABY_ID = "current_baby_id";
    private static final String KEY_CURRENT_BABY = "current_baby";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BUILD_NUMBER = "build_number";
    private static final String KEY_PREFERRED_UNIT = "preferred_unit";
    private static final String KEY_SECTIONS = "sections";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_NOTIFICATIONS_MAP = "notifications_map";
    private static final String KEY_NOTIFICATIONS_PENDING = "notifications_update_pending";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_PAGED_REFRESH_DONE = "paged_refresh_done";
    private static final String KEY_RETRY_RECORDS = "retry_records";
    private static final String KEY_FEEDING_START_WEIGHT = "feeding_start_weight";
    private static final String KEY_PREVIOUS_WEIGHT = "previous_weight";
    private static final String KEY_DEFAULT_GROW_MAC = "default_grow_mac_address";

    // Per-item keys: prefix + name (or id, or id + "_" + EntryType name).
    private static final String PREFIX_COLLAPSED_SECTION = "collapsed_section_";
    private static final String PREFIX_TIMER = "timer_entry_";
    private static final String PREFIX_TIMER_ACTIVE = "timer_active_";
    private static final String PREFIX_IN_APP_TIP_READ = "in_app_tip_read_";
    private static final String PREFIX_HATCH_TIP_READ = "hatch_tip_read_";
    private static final String PREFIX_OPT_OUT_ADVICE = "opt_out_advice_";
    private static final String PREFIX_LATEST_UPDATE = "latest_update_";
    private static final String PREFIX_PAGED_SINCE = "paged_since_";
    private static final String PREFIX_PAGED_UNTIL = "paged_until_";

    /** Main tabs when nothing was customized: Dashboard, Feeding, Diaper, Sleep, More. */
    private static final List<Integer> DEFAULT_SECTIONS = Collections.unmodifiableList(
            Arrays.asList(0, 1, 2, 3, 4));

    private static final UnitOfMeasure DEFAULT_UNIT = UnitOfMeasure.imperial;

    private static final Type SECTIONS_TYPE = new TypeToken<List<Integer>>() {}.getType();
    private static final Type NOTIFICATIONS_TYPE = new TypeToken<HashMap<String, Boolean>>() {}.getType();

    /**
     * Local Gson so stored JSON reads back exactly: dates as epoch millis, and greenDAO to-one
     * links (entity-typed fields and their __resolvedKey) left out, which also breaks the
     * Baby.member / Member.babies cycle.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateMillisAdapter().nullSafe())
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().endsWith("__resolvedKey")
                            || f.getDeclaredClass().getName().startsWith("com.lornerel.dao.");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private SharedPreferences prefs() {
        return HBApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Member, baby and session
    |-------------------------------------------------------------------------------------------------------------------
    */

    /**
     * The signed-in member, loaded from the database by its stored id; the stored copy is used if
     * the row is missing. Null when nobody is signed in.
     */
    public Member getCurrentUser() {
        SharedPreferences prefs = prefs();
        if (prefs.contains(KEY_CURRENT_USER_ID)) {
            try {
                Member member = HBDataBase.getInstance().getSession().getMemberDao()
                        .load(prefs.getLong(KEY_CURRENT_USER_ID, -1L));
                if (member != null) {
                    return member;
                }
            } catch (RuntimeException | InstantiationError e) {
                Timber.w(e, "Current user not loaded from the database");
            }
        }
        return fromJson(prefs.getString(KEY_CURRENT_USER, null), Member.class);
    }

    /**
     * The selected baby, loaded from the database by its stored id; the stored copy is used if the
     * row is missing. Null when none is selected.
     */
    public Baby getCurrentBaby() {
        SharedPreferences prefs = prefs();
        if (prefs.contains(KEY_CURRENT_BABY_ID)) {
            try {
                Baby baby = HBDataBase.getInstance().getSession().getBabyDao()
                        .load(prefs.getLong(KEY_CURRENT_BABY_ID, -1L));
                if (baby != null) {
                    return baby;
                }
            } catch (RuntimeException | InstantiationError e) {
                Timber.w(e, "Current baby not loaded from the database");
            }
        }
        return fromJson(prefs.getString(KEY_CURRENT_BABY, null), Baby.class);
    }

    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /** Build number saved by the last upgrade check, or -1 if none. */
    public int getBuildNumber() {
        return prefs().getInt(KEY_BUILD_NUMBER, -1);
    }

    /** Never null; imperial until a unit is stored. */
    public UnitOfMeasure getPreferredUnit() {
        String name = prefs().getString(KEY_PREFERRED_UNIT, null);
        if (name != null) {
            try {
                return UnitOfMeasure.valueOf(name);
            } catch (IllegalArgumentException e) {
                Timber.w(e, "Unknown unit %s", name);
            }
        }
        return DEFAULT_UNIT;
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Tabs and timers
    |-------------------------------------------------------------------------------------------------------------------
    */

    /** Main tab sections in order; [0, 1, 2, 3, 4] until customized. */
    public List<Integer> getSections() {
        List<Integer> sections = fromJson(prefs().getString(KEY_SECTIONS, null), SECTIONS_TYPE);
        return sections != null && !sections.isEmpty() ? sections : new ArrayList<>(DEFAULT_SECTIONS);
    }

    public boolean isSectionCollapsed(String section) {
        return prefs().getBoolean(PREFIX_COLLAPSED_SECTION + section, false);
    }

    /**
     * Running timer of the given type; id is the baby id, or the member id for PUMPING. Null if
     * none.
     */
    public RecordedEntry getTimer(Long id, EntryType entryType) {
        return fromJson(prefs().getString(timerKey(id, entryType), null), RecordedEntry.class);
    }

    public boolean isTimerActive(String timer) {
        return prefs().getBoolean(PREFIX_TIMER_ACTIVE + timer, false);
    }

    /** True if any timer is stored, for any baby or member. */
    public boolean isAnyTimersRunning() {
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(PREFIX_TIMER)) {
                return true;
            }
        }
        return false;
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Tips, flags and products
    |-------------------------------------------------------------------------------------------------------------------
    */

    public boolean isInAppTipRead(String tip) {
        return prefs().getBoolean(PREFIX_IN_APP_TIP_READ + tip, false);
    }

    /** Nothing in the app sets this flag, so it reads false. */
    public boolean isHatchTipRead(String tip) {
        return prefs().getBoolean(PREFIX_HATCH_TIP_READ + tip, false);
    }

    /** Nothing in the app sets this flag, so it reads false. */
    public boolean isOptOutAdvice(String adviceCode) {
        return prefs().getBoolean(PREFIX_OPT_OUT_ADVICE + adviceCode, false);
    }

    /** Whether the member has a (SCP) scale: a row that the scale fetch stored and no unregister deleted. */
    public boolean hasScale() {
        return HBDataBase.getInstance().getSession().getScaleDao().count() > 0;
    }

    /** A modifiable copy of the member's products, e.g. "grow"; empty if none. */
    public Set<String> getProducts() {
        return new HashSet<>(prefs().getStringSet(KEY_PRODUCTS, Collections.<String>emptySet()));
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Notifications
    |-------------------------------------------------------------------------------------------------------------------
    */

    /** Push notification switches by key; empty if none stored. */
    public Map<String, Boolean> getNotificationsMap() {
        Map<String, Boolean> map = fromJson(prefs().getString(KEY_NOTIFICATIONS_MAP, null), NOTIFICATIONS_TYPE);
        return map != null ? map : new HashMap<String, Boolean>();
    }

    /** True when the stored map was changed locally and not yet sent. */
    public boolean isNotificationsUpdatePending() {
        return prefs().getBoolean(KEY_NOTIFICATIONS_PENDING, false);
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Sync state
    |-------------------------------------------------------------------------------------------------------------------
    */

    /** When the member last logged in or signed up; null if unknown. */
    public Date getLoginTime() {
        return getDate(KEY_LOGIN_TIME);
    }

    /** Server sync stamp of the last update of this type for the baby; null if none. */
    public Long getLatestUpd(Long babyId, EntryType entryType) {
        String key = latestUpdateKey(babyId, entryType);
        SharedPreferences prefs = prefs();
        return prefs.contains(key) ? prefs.getLong(key, 0L) : null;
    }

    public Date getLastPagedSinceDate(Long babyId) {
        return getDate(PREFIX_PAGED_SINCE + babyId);
    }

    public Date getLastPagedUntilDate(Long babyId) {
        return getDate(PREFIX_PAGED_UNTIL + babyId);
    }

    public boolean isPagedRefreshDone() {
        return prefs().getBoolean(KEY_PAGED_REFRESH_DONE, false);
    }

    public boolean shouldRetryRecords() {
        return prefs().getBoolean(KEY_RETRY_RECORDS, false);
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Scale
    |-------------------------------------------------------------------------------------------------------------------
    */

    public FeedingStartWeight getFeedingStartWeight() {
        return fromJson(prefs().getString(KEY_FEEDING_START_WEIGHT, null), FeedingStartWeight.class);
    }

    public PreviousWeight getPreviousWeight() {
        return fromJson(prefs().getString(KEY_PREVIOUS_WEIGHT, null), PreviousWeight.class);
    }

    /** MAC address of the default Grow scale; null if none. */
    public String getDefaultGrowMacAddressKey() {
        return prefs().getString(KEY_DEFAULT_GROW_MAC, null);
    }

    /*
    |-------------------------------------------------------------------------------------------------------------------
    | Helpers
    |-------------------------------------------------------------------------------------------------------------------
    */

    private Date getDate(String key) {
        SharedPreferences prefs = prefs();
        return prefs.contains(key) ? new Date(prefs.getLong(key, 0L)) : null;
    }

    private static String timerKey(Long id, EntryType entryType) {
        return PREFIX_TIMER + id + "_" + entryType.name();
    }

    private static String latestUpdateKey(Long babyId, EntryType entryType) {
        return PREFIX_LATEST_UPDATE + babyId + "_" + entryType.name();
    }

    /** Null for null or unreadable JSON. */
    private static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Timber.w(e, "Unreadable stored JSON");
            return null;
        }
    }

    /** Dates as epoch milliseconds, so no precision or time zone is lost. */
    private static class DateMillisAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(value.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Date(in.nextLong());
        }
    }

    /**
     * Batches changes; nothing is saved until apply() or commit(). Setters return this editor so
     * calls chain.
     */
    public static class Editor {
        private final SharedPreferences mPrefs;
        private final SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences prefs) {
            mPrefs = prefs;
            mEditor = prefs.edit();
        }

        public static Editor edit() {
            return new Editor(INSTANCE.prefs());
        }

        /** Stores the member's id and a copy; null signs out the member. */
        public Editor setCurrentUser(Member member) {
            if (member == null || member.getId() == null) {
                mEditor.remove(KEY_CURRENT_USER_ID).remove(KEY_CURRENT_USER);
            } else {
                mEditor.putLong(KEY_CURRENT_USER_ID, member.getId())
                        .putString(KEY_CURRENT_USER, GSON.toJson(member, Member.class));
            }
            return this;
        }

        /** Stores the baby's id and a copy; null clears the selection. */
        public Editor setCurrentBaby(Baby baby) {
            if (baby == null || baby.getId() == null) {
                mEditor.remove(KEY_CURRENT_BABY_ID).remove(KEY_CURRENT_BABY);
            } else {
                mEditor.putLong(KEY_CURRENT_BABY_ID, baby.getId())
                        .putString(KEY_CURRENT_BABY, GSON.toJson(baby, Baby.class));
            }
            return this;
        }

        public Editor setToken(String token) {
            mEditor.putString(KEY_TOKEN, token);
            return this;
        }

        public Editor setBuildNumber(int buildNumber) {
            mEditor.putInt(KEY_BUILD_NUMBER, buildNumber);
            return this;
        }

        /** Read back by {@link HBPreferences#getPreferredUnit()}. */
        public Editor setPreferredUnitSystem(UnitOfMeasure unit) {
            if (unit == null) {
                mEditor.remove(KEY_PREFERRED_UNIT);
            } else {
                mEditor.putString(KEY_PREFERRED_UNIT, unit.name());
            }
            return this;
        }

        public Editor setSections(List<Integer> sections) {
            mEditor.putString(KEY_SECTIONS, GSON.toJson(sections, SECTIONS_TYPE));
            return this;
        }

        /** Back to the default tabs. */
        public Editor resetSections() {
            mEditor.remove(KEY_SECTIONS);
            return this;
        }

        public Editor addCollapsedSection(String section) {
            mEditor.putBoolean(PREFIX_COLLAPSED_SECTION + section, true);
            return this;
        }

        public Editor removeCollapsedSection(String section) {
            mEditor.remove(PREFIX_COLLAPSED_SECTION + section);
            return this;
        }

        /** Saves a snapshot of the timer; id is the baby id, or the member id for PUMPING. */
        public Editor setTimer(Long id, EntryType entryType, RecordedEntry entry) {
            if (entry == null) {
                return clearTimer(id, entryType);
            }
            mEditor.putString(timerKey(id, entryType), GSON.toJson(entry, RecordedEntry.class));
            return this;
        }

        public Editor clearTimer(Long id, EntryType entryType) {
            mEditor.remove(timerKey(id, entryType));
            return this;
        }

        public Editor setTimerActive(String timer, boolean active) {
            mEditor.putBoolean(PREFIX_TIMER_ACTIVE + timer, active);
            return this;
        }

        /** Read back by {@link HBPreferences#isInAppTipRead(String)}. */
        public Editor setReadInAppTip(String tip) {
            mEditor.putBoolean(PREFIX_IN_APP_TIP_READ + tip, true);
            return this;
        }

        /** Read back as a set by {@link HBPreferences#getProducts()}; null clears. */
        public Editor setProducts(List<String> products) {
            if (products == null) {
                mEditor.remove(KEY_PRODUCTS);
            } else {
                mEditor.putStringSet(KEY_PRODUCTS, new HashSet<>(products));
            }
            return this;
        }

        /**
         * Stores the notification switches, and whether they still have to be sent to the server
         * ({@link HBPreferences#isNotificationsUpdatePending()}).
         */
        public Editor setNotificationsMap(Map<String, Boolean> map, boolean pending) {
            if (map == null) {
                mEditor.remove(KEY_NOTIFICATIONS_MAP);
            } else {
                mEditor.putString(KEY_NOTIFICATIONS_MAP, GSON.toJson(map, NOTIFICATIONS_TYPE));
            }
            mEditor.putBoolean(KEY_NOTIFICATIONS_PENDING, pending);
            return this;
        }

        /** Read back by {@link HBPreferences#getLoginTime()}. */
        public Editor setLoginTimeToNow() {
            mEditor.putLong(KEY_LOGIN_TIME, DateUtil.now().getTime());
            return this;
        }

        /** Read back by {@link HBPreferences#getLatestUpd(Long, EntryType)}; null clears. */
        public Editor setLatestUpdate(Long babyId, EntryType entryType, Long latestUpdate) {
            String key = latestUpdateKey(babyId, entryType);
            if (latestUpdate == null) {
                mEditor.remove(key);
            } else {
                mEditor.putLong(key, latestUpdate);
            }
            return this;
        }

        /** Forgets every baby's latest-update stamps. */
        public Editor clearLatestUpdates() {
            for (String key : mPrefs.getAll().keySet()) {
                if (key.startsWith(PREFIX_LATEST_UPDATE)) {
                    mEditor.remove(key);
                }
            }
            return this;
        }

        public Editor setLastPagedSinceDate(Long babyId, Date date) {
            putDate(PREFIX_PAGED_SINCE + babyId, date);
            return this;
        }

        public Editor setLastPagedUntilDate(Long babyId, Date date) {
            putDate(PREFIX_PAGED_UNTIL + babyId, date);
            return this;
        }

        public Editor setPagedRefreshDone(boolean done) {
            mEditor.putBoolean(KEY_PAGED_REFRESH_DONE, done);
            return this;
        }

        /** Read back by {@link HBPreferences#shouldRetryRecords()}. */
        public Editor setRetryRecords(boolean retry) {
            mEditor.putBoolean(KEY_RETRY_RECORDS, retry);
            return this;
        }

        public Editor setFeedingStartWeight(FeedingStartWeight weight) {
            if (weight == null) {
                return clearFeedingStartWeight();
            }
            mEditor.putString(KEY_FEEDING_START_WEIGHT, GSON.toJson(weight, FeedingStartWeight.class));
            return this;
        }

        public Editor clearFeedingStartWeight() {
            mEditor.remove(KEY_FEEDING_START_WEIGHT);
            return this;
        }

        public Editor setPreviousWeight(PreviousWeight weight) {
            if (weight == null) {
                mEditor.remove(KEY_PREVIOUS_WEIGHT);
            } else {
                mEditor.putString(KEY_PREVIOUS_WEIGHT, GSON.toJson(weight, PreviousWeight.class));
            }
            return this;
        }

        /** Read back by {@link HBPreferences#getDefaultGrowMacAddressKey()}; null clears. */
        public Editor setDefaultGrowMacAddress(String macAddress) {
            if (macAddress == null) {
                mEditor.remove(KEY_DEFAULT_GROW_MAC);
            } else {
                mEditor.putString(KEY_DEFAULT_GROW_MAC, macAddress);
            }
            return this;
        }

        /** Removes every stored value (log out). */
        public Editor clear() {
            mEditor.clear();
            return this;
        }

        /** Saves in the background. */
        public void apply() {
            mEditor.apply();
        }

        /** Saves now; false if the write failed. */
        public boolean commit() {
            return mEditor.commit();
        }

        private void putDate(String key, Date date) {
            if (date == null) {
                mEditor.remove(key);
            } else {
                mEditor.putLong(key, date.getTime());
            }
        }
    }
}
