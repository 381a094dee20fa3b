/*
 * Sets up the process-wide application object: onCreate stores itself in a static field, then
 * initializes logging, analytics, a Gson instance with custom adapters, the API client, Realm, the
 * database layers, the sync adapters and fonts in a fixed order. Static getters give the rest of
 * the app the API client, the Gson instance and the application itself, so they only work after
 * onCreate has run. When the stored build number is -1 or older than the installed version code,
 * onUpgrade applies per-build steps and records the new build number.
 */
package com.lornerel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.amplitude.api.Amplitude;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornerel.api.HBApi;
import com.lornerel.ble.ScaleManager;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Diaper;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Invitation;
import com.lornerel.dao.Length;
import com.lornerel.dao.Member;
import com.lornerel.dao.Note;
import com.lornerel.dao.PercentileDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.dao.Pumping;
import com.lornerel.dao.SharedBaby;
import com.lornerel.dao.Sleep;
import com.lornerel.dao.Weight;
import com.lornerel.db.DbMigration;
import com.lornerel.deserializer.BooleanDeserializer;
import com.lornerel.deserializer.DateDeserializer;
import com.lornerel.deserializer.DiaperDeserializer;
import com.lornerel.deserializer.FeedingDeserializer;
import com.lornerel.deserializer.InvitationDeserializer;
import com.lornerel.deserializer.LengthDeserializer;
import com.lornerel.deserializer.NoteDeserializer;
import com.lornerel.deserializer.PhotoDeserializer;
import com.lornerel.deserializer.PumpingDeserializer;
import com.lornerel.deserializer.SharedBabyDeserializer;
import com.lornerel.deserializer.SleepDeserializer;
import com.lornerel.deserializer.WeightDeserializer;
import com.lornerel.productapi.ApiGateway;
import com.lornerel.serializer.BabySerializer;
import com.lornerel.serializer.DiaperSerializer;
import com.lornerel.serializer.FeedingSerializer;
import com.lornerel.serializer.InvitationSerializer;
import com.lornerel.serializer.LengthSerializer;
import com.lornerel.serializer.NoteSerializer;
import com.lornerel.serializer.PhotoSerializer;
import com.lornerel.serializer.PumpingSerializer;
import com.lornerel.serializer.SleepSerializer;
import com.lornerel.serializer.WeightSerializer;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.sync.HBPagedSyncAdapter;
import com.lornerel.sync.HBPhotoSyncAdapter;
import com.lornerel.sync.HBSyncAdapter;
import com.lornerel.util.AnalyticsUtils;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.kobakei.ratethisapp.RateThisApp;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

public class HBApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate; until then it is null, and every static getter that dereferences it
     * throws NullPointerException.
     */
    private static HBApplication sInstance;
    private Gson mGson;
    /**
     * Created when the application object is constructed, but onCreate only hands it the Gson
     * instance after initializeGson has built it, so it is not fully set up before that point.
     */
    private HBApi mApi = HBApi.Factory.newAPI();

    public static HBApi getAPI() {
        return sInstance.mApi;
    }

    public static Gson getGson() {
        return sInstance.mGson;
    }

    public static HBApplication getInstance() {
        return sInstance;
    }

    private final String os = "Android";
    private final String osVersion = android.os.Build.VERSION.RELEASE;
    /**
     * Used as the device field of getUserAgent, joining the model and the build fingerprint with
     * semicolons.
     */
    private final String phoneModel =
            "Android;" + android.os.Build.MODEL + ";" + android.os.Build.FINGERPRINT;
    private final String appVersion = "2.2.0 (156)";

    /**
     * Volatile so a read from any thread sees the most recently assigned value; getSessionId
     * returns it unchanged.
     */
    private static volatile String sessionId = "No Logging";

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the static getters and HBConfig's resource lookup both read
        // sInstance.
        sInstance = this;

        // Initialize LogIt Tag
        LogIt.setTag(getString(R.string.app_name));

        ScaleManager.init(this);
        ApiGateway.init(this);

        HBAnalyticsUtil.init(this);
        Timber.plant(new AnalyticsUtils.CrashlyticsTree());
        Timber.tag(sInstance.getString(R.string.app_name));

        configureAmplitudeSDK();

        // initialize the gson parser
        mGson = initializeGson();

        // init Api class
        mApi.initialize(this, mGson);

        initializeRealm();

        // Initialize the database layer
        HBDataBase.initialize(this);
        PercentileDataBase.init(this);

        // Initialize the sync adapters
        HBDataSyncAdapter.initialize(this, true, false);
        HBPagedSyncAdapter.initialize(this, true, false);
        HBPhotoSyncAdapter.initialize(this, true, false);

        // init JodaTime
        JodaTimeAndroid.init(this);

        // check for updates
        int buildVersion = getVersionCode();
        int lastVersion = HBPreferences.INSTANCE.getBuildNumber();

        // A stored value of -1, or one below the installed version code, triggers onUpgrade; for
        // example, stored 79 with installed 156 calls onUpgrade(79, 156). If getVersionCode fails
        // it returns -1, so then only a stored -1 still passes this check.
        if (lastVersion == -1 || lastVersion < HBApplication.getVersionCode()) {
            onUpgrade(lastVersion, buildVersion);
        }

        // Restore instrumentation
        Member user = HBPreferences.INSTANCE.getCurrentUser();
        // Only a logged-in user gets analytics identity restored and the sync accounts checked.
        if (user != null) {
            HBAnalyticsUtil.setUserInformation(sInstance, user);

            // Restore the SyncAdapter account if it is missing but we are logged in
            if (!HBSyncAdapter.doesAccountExist(this)) {
                // All three adapters' accounts are recreated, and existence is then checked again
                // so that analytics records whether the recovery worked.
                HBPagedSyncAdapter.createSyncAccount(this);
                HBPhotoSyncAdapter.createSyncAccount(this);
                HBDataSyncAdapter.createSyncAccount(this);

                if (HBSyncAdapter.doesAccountExist(this)) {
                    HBAnalyticsUtil.logException(new RuntimeException("SyncAdapter Account Recovered"));
                } else {
                    HBAnalyticsUtil.logException(new RuntimeException("SyncAdapter Account Broken"));
                }
            }
        }

        initializeFonts();
    }

    /**
     * Builds the shared Gson instance. Note, Sleep, Photo, Diaper, Length, Weight, Feeding,
     * Pumping and Invitation each get both a serializer and a deserializer. Baby gets only a
     * serializer, and Date, Boolean and SharedBaby get only a deserializer.
     */
    private Gson initializeGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields use the yyyy-MM-dd HH:mm:ss pattern from HBConfig.
        gsonBuilder.setDateFormat(HBConfig.sDateTimeFormat);
        // Replaces Gson's default exclusion of transient and static fields, so volatile fields are
        // skipped as well.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC, Modifier.VOLATILE);

        // Register Serializers for performing custom serialization
        gsonBuilder.registerTypeAdapter(Note.class, new NoteSerializer());
        gsonBuilder.registerTypeAdapter(Baby.class, new BabySerializer());
        gsonBuilder.registerTypeAdapter(Sleep.class, new SleepSerializer());
        gsonBuilder.registerTypeAdapter(Photo.class, new PhotoSerializer());
        gsonBuilder.registerTypeAdapter(Diaper.class, new DiaperSerializer());
        gsonBuilder.registerTypeAdapter(Length.class, new LengthSerializer());
        gsonBuilder.registerTypeAdapter(Weight.class, new WeightSerializer());
        gsonBuilder.registerTypeAdapter(Feeding.class, new FeedingSerializer());
        gsonBuilder.registerTypeAdapter(Pumping.class, new PumpingSerializer());
        gsonBuilder.registerTypeAdapter(Invitation.class, new InvitationSerializer());

        // Register Deserializers for performing custom deserialization
        gsonBuilder.registerTypeAdapter(Note.class, new NoteDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(Sleep.class, new SleepDeserializer());
        gsonBuilder.registerTypeAdapter(Photo.class, new PhotoDeserializer());
        gsonBuilder.registerTypeAdapter(Weight.class, new WeightDeserializer());
        gsonBuilder.registerTypeAdapter(Length.class, new LengthDeserializer());
        gsonBuilder.registerTypeAdapter(Diaper.class, new DiaperDeserializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
        gsonBuilder.registerTypeAdapter(Feeding.class, new FeedingDeserializer());
        gsonBuilder.registerTypeAdapter(Pumping.class, new PumpingDeserializer());
        gsonBuilder.registerTypeAdapter(Invitation.class, new InvitationDeserializer());
        gsonBuilder.registerTypeAdapter(SharedBaby.class, new SharedBabyDeserializer());

        // build gson and return it
        return gsonBuilder.create();
    }

    /**
     * Installs a ViewPump interceptor so inflated text views use the font named by the hbTypeface
     * attribute, falling back to fonts/GothamRnd-Book.otf.
     */
    private void initializeFonts() {
        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.hbTypeface)
                .setDefaultFontPath(com.lornerel.HBFont.GOTHAMRND_BOOK.getFileName())
                .build();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(calligraphyConfig))
                .build());
    }

    /**
     * Realm.init must run before the configuration is built. The default configuration names the
     * database lornerel-db at schema version 1, uses DbMigration to upgrade older schemas, and is
     * the one Realm.getDefaultInstance opens.
     */
    private void initializeRealm() {
        Realm.init(this);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("lornerel-db")
                .schemaVersion(1)
                .migration(new DbMigration())
                .build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    public void configureAppRater() {
        // Prompt thresholds passed to RateThisApp: 3 days since install and 5 launches.
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        config.setMessage(R.string.rate_app_message);
        config.setTitle(R.string.rate_app_title);

        RateThisApp.init(config);
    }

    public void configureAmplitudeSDK() {
        // Turns on automatic session start and end events and turns off the SDK's own logging.
        Amplitude.getInstance().trackSessionEvents(true);
        Amplitude.getInstance().enableLogging(false);
        Amplitude.getInstance().setLogLevel(5);
    }

    /**
     * Helper method to perform any updates that the app should do on an upgrade
     *
     * @param previousBuild the build number of the previous instance
     * @param buildNumber   the build number of the current instance
     */
    private void onUpgrade(int previousBuild, int buildNumber) {
        // Used to apply Changes
        final HBPreferences.Editor editor = HBPreferences.Editor.edit();

        // Each block below runs only for a logged-in user whose previous build is below that
        // block's threshold, and the thresholds stack: previousBuild -1 with a user runs all three
        // blocks, 78 runs the last two, and 80 or higher runs none. The build number is written
        // even when no block runs, so the same upgrade is not repeated on the next launch.
        final Member user = HBPreferences.INSTANCE.getCurrentUser();

        // **** Don't remove this block. Lets us know when app has upgraded
        if (previousBuild < 78 && user != null) {
            HBAnalyticsUtil.log("Upgrading version from " + previousBuild + " to " + buildNumber);
            // Creates the sync accounts for users coming from builds before 78.
            HBPagedSyncAdapter.createSyncAccount(this);
            HBPhotoSyncAdapter.createSyncAccount(this);
            HBDataSyncAdapter.createSyncAccount(this);
        }

        if (previousBuild < 79 && user != null) {
            HBAnalyticsUtil.log("Upgrading version from " + previousBuild + " to " + buildNumber);

            // force the paged adapt to reset and grab any records prior to this release
            editor.setPagedRefreshDone(false);
        }

        if (previousBuild < 80 && user != null) {
            HBAnalyticsUtil.log("Upgrading version from " + previousBuild + " to " + buildNumber);

            // force the first round of records to be marked for retry
            editor.setRetryRecords(true);
        }

        // Set the new build number
        editor.setBuildNumber(buildNumber).commit();
    }

    public String getUserAgent() {
        // deviceType is the only value computed on each call; the other fields come from constants
        // and Build values read when the application object was created.
        String deviceType = DeviceUtil.isTablet(this) ? "tablet" : "phone";
        // Uses Locale.ENGLISH so that %d always prints ASCII digits. Example: "app=grow
        // appID=com.lornerel versionNumber=2.2.0 (156) buildNumber=156 os=Android ...".
        return String.format(Locale.ENGLISH,
                "app=grow appID=%s versionNumber=%s buildNumber=%d os=%s osVersion=%s device=%s deviceType=%s",
                "com.lornerel",
                appVersion,
                156,
                os,
                osVersion,
                phoneModel,
                deviceType);
    }

    /**
     * Static function to get the current versions of the application
     *
     * @return string representing the lornerel's version
     */
    public static String getVersion() {
        // Formats the app_version string resource with the package's versionName and versionCode;
        // a NameNotFoundException is logged to analytics and yields an empty string.
        try {
            final PackageInfo info = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
            return sInstance.getString(R.string.app_version, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            HBAnalyticsUtil.logException(e);

            return "";
        }
    }

    public static int getVersionCode() {
        // Returns the installed package's versionCode, or -1 after logging if the package lookup
        // fails; onCreate compares this value with the stored build number.
        try {
            final PackageInfo info = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            HBAnalyticsUtil.logException(e);
        }

        return -1;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
