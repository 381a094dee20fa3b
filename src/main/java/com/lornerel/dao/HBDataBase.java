/*
 * Opens the app's greenDAO SQLite database as a single shared helper. The constructor turns on
 * write-ahead logging and opens a writable connection, so any create or upgrade runs inside
 * initialize. Callers must call initialize with a Context before getInstance, which then hands out
 * the one DaoMaster and DaoSession built from that connection. onUpgrade walks a chain of version
 * thresholds that add tables and columns step by step, but a database older than version 5 is
 * rebuilt from scratch and stops there. clear deletes the rows of the listed tables through the
 * shared session and keeps the schema.
 */
package com.lornerel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lornerel.HBPreferences;

import timber.log.Timber;

public class HBDataBase extends DaoMaster.DevOpenHelper {

    /**
     * File name of the database; changing it makes the helper open a different, empty database
     * instead of upgrading the existing one.
     */
    private static final String DB_NAME = "redhenbaby-db";

    private DaoMaster mMaster;
    private DaoSession mSession;

    /**
     * Set only by initialize, so it stays null until then, and getInstance turns that into an
     * error.
     */
    private static HBDataBase sInstance;

    private HBDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        // enable WAL
        setWriteAheadLoggingEnabled(true);
        // getWritableDatabase opens the file here, so SQLiteOpenHelper runs onCreate or onUpgrade
        // during construction, after WAL has been enabled on the line above.
        mMaster = new DaoMaster(getWritableDatabase());
        // One session is created here and shared by every caller of getSession for the helper's
        // lifetime.
        mSession = mMaster.newSession();
    }

    /**
     * Each call builds a new helper, replaces the previous instance and opens the database again,
     * so it belongs before any getInstance call.
     */
    public static void initialize(Context context) {
        sInstance = new HBDataBase(context, DB_NAME, null);
    }

    public static HBDataBase getInstance() {
        if (sInstance == null) {
            // InstantiationError is unchecked, so a missing initialize call surfaces as a crash at
            // the first getInstance call rather than as a null session.
            throw new InstantiationError("Should call HBDataBase#initialize first");
        }
        return sInstance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            Timber.i("Upgrading DB, creating Alert table...");
            AlertDao.createTable(db, true);
        }

        if (oldVersion < 3) {
            Timber.i("Upgrading DB, creating Stats table...");
            StatsDao.createTable(db, true);
        }

        if (oldVersion < 4) {
            Timber.i("Upgrading DB, altering Baby table...");
            // Column names come from the generated Properties, so the ALTER adds the column the
            // current DAO maps; existing rows get NULL in it.
            db.execSQL("ALTER TABLE 'BABY' " +
                    "ADD '" + BabyDao.Properties.BirthLength.columnName + "'" +
                    " REAL");
        }

        // Any database below 5 is dropped and rebuilt with every current table. For example, from
        // version 3 the Baby column is first added and then the whole schema is recreated,
        // discarding all stored rows.
        if (oldVersion < 5) {
            Timber.i("Upgrading DB, recreating and resetting updates...");
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
            // reset prefs for fetching latest updates
            HBPreferences.Editor.edit().clearLatestUpdates().commit();
            // The rebuilt tables already match the current schema, so later steps do not apply.
            return;
        }

        if (oldVersion < 6) {
            Timber.i("Upgrading DB, creating Photo table...");
            PhotoDao.createTable(db, true);
        }

        if (oldVersion < 7) {
            Timber.i("Upgrading DB, creating SharedBaby & Invitation table...");
            SharedBabyDao.createTable(db, true);
            InvitationDao.createTable(db, true);
        }

        if (oldVersion < 8) {
            Timber.i("Upgrading DB, recreating Stats table...");
            // Stats is dropped before it is created because creating with the true flag alone
            // would leave an existing table in its old form; the drop discards the stored Stats
            // rows.
            StatsDao.dropTable(db, true);
            StatsDao.createTable(db, true);
        }

        if (oldVersion < 9) {
            Timber.i("Upgrading DB, altering Weight table...");
            db.execSQL("ALTER TABLE 'WEIGHT' " +
                    "ADD '" + WeightDao.Properties.LockStatus.columnName + "'" +
                    " TEXT");
        }

        if (oldVersion < 10) {
            Timber.i("Upgrading DB, creating Pumping table...");
            PumpingDao.createTable(db, true);
        }

        if (oldVersion < 11) {
            Timber.i("Upgrading DB, creating Advice table...");
            AdviceDao.createTable(db, true);
        }

        if (oldVersion < 12) {
            Timber.i("Upgrading DB, altering Alert & Feeding tables...");
            db.execSQL("ALTER TABLE 'FEEDING' " +
                    "ADD '" + FeedingDao.Properties.ScpFeedingKey.columnName + "'" +
                    " TEXT");

            db.execSQL("ALTER TABLE 'ALERT' " +
                    "ADD '" + AlertDao.Properties.ScpFeedingKey.columnName + "'" +
                    " TEXT");
        }

        if (oldVersion < 13) {
            Timber.i("Upgrading DB, altering Feeding tables...");
            db.execSQL("ALTER TABLE 'FEEDING' " +
                    "ADD '" + FeedingDao.Properties.LockStatus1.columnName + "'" +
                    " TEXT");

            db.execSQL("ALTER TABLE 'FEEDING' " +
                    "ADD '" + FeedingDao.Properties.LockStatus2.columnName + "'" +
                    " TEXT");
        }

        if (oldVersion < 14) {
            Timber.i("Upgrading DB, altering Feeding & Weight tables...");
            db.execSQL("ALTER TABLE 'WEIGHT' " +
                    "ADD '" + WeightDao.Properties.Category.columnName + "'" +
                    " TEXT");

            db.execSQL("ALTER TABLE 'WEIGHT' " +
                    "ADD '" + WeightDao.Properties.RawWeight.columnName + "'" +
                    " REAL");

            db.execSQL("ALTER TABLE 'WEIGHT' " +
                    "ADD '" + WeightDao.Properties.UniqueKey.columnName + "'" +
                    " TEXT");

            db.execSQL("ALTER TABLE 'FEEDING' " +
                    "ADD '" + FeedingDao.Properties.UniqueKey.columnName + "'" +
                    " TEXT");

            db.execSQL("ALTER TABLE 'FEEDING' " +
                    "ADD '" + FeedingDao.Properties.RawAmount.columnName + "'" +
                    " REAL");

        }
    }

    public DaoMaster getDaoMaster() {
        return mMaster;
    }

    public DaoSession getSession() {
        return mSession;
    }

    /**
     * Empties fifteen DAO tables one after another through the shared session, keeping the tables
     * themselves; no transaction wraps the calls, so a failure partway leaves the earlier tables
     * already emptied.
     */
    public void clear() {
        mSession.getSharedBabyDao().deleteAll();
        mSession.getInvitationDao().deleteAll();
        mSession.getFeedingDao().deleteAll();
        mSession.getPumpingDao().deleteAll();
        mSession.getLengthDao().deleteAll();
        mSession.getMemberDao().deleteAll();
        mSession.getWeightDao().deleteAll();
        mSession.getDiaperDao().deleteAll();
        mSession.getStatsDao().deleteAll();
        mSession.getAlertDao().deleteAll();
        mSession.getScaleDao().deleteAll();
        mSession.getSleepDao().deleteAll();
        mSession.getPhotoDao().deleteAll();
        mSession.getBabyDao().deleteAll();
        mSession.getNoteDao().deleteAll();
    }
}
