/*
 * Publishes the DIAPER table through Android's ContentProvider interface, running every query and
 * write directly on the database of the static daoSession. That session must be assigned before
 * the first call, or getDatabase throws IllegalStateException. A UriMatcher sorts each incoming
 * URI into the whole table or a single row named by a trailing numeric id. Each operation throws
 * IllegalArgumentException for URIs it does not handle. Writes call notifyChange on the URI they
 * received, and query registers its cursor on that same URI so observers hear of changes.
 */
package com.lornerel.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lornerel.HBApplication;

import de.greenrobot.dao.DaoLog;

public class DiaperContentProvider extends ContentProvider {

    public static final String BASE_PATH = "";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/";


    /**
     * Assigned from outside before use, and shared by every instance of the provider because it is
     * static.
     */
    public static DaoSession daoSession;


    /**
     * Built from HBApplication's package. With package com.lornerel this gives
     * "com.lornerel.data.provider", which must match the authority the provider is declared with.
     */
    public static final String AUTHORITY = HBApplication.class.getPackage().getName() + ".data.provider";


    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Match codes returned by sURIMatcher: one for the whole table and one for a single row.
     */
    private static final int DIAPER_DIR = 0;
    private static final int DIAPER_ID = 1;
    
    private static final String TABLENAME = "DIAPER";

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The '#' wildcard matches only a numeric segment, so a row URI must end in digits to
        // reach DIAPER_ID.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, DIAPER_DIR);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", DIAPER_ID);
    }


    /**
     * Name of the primary-key column, taken from the DAO's generated properties so it stays in
     * step with the table schema.
     */
    private static final String PK = DiaperDao.Properties.Id.columnName;



    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is fetched from daoSession on each call.
        DaoLog.d("Content Provider started: " + CONTENT_URI);
        return true;
    }

    protected SQLiteDatabase getDatabase() {
        if (daoSession != null) {
            return daoSession.getDatabase();
        }
        throw new IllegalStateException("DaoSession must be set during content provider is active");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case DIAPER_DIR: break;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = getDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long id = db.insert(TABLENAME, null, values);

        String insertedId = "/" + id;
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a new row with id 12 yields the URI "/12". Observers of the request URI have
        // already been notified by this point.
        return Uri.parse(insertedId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int count = 1;
        SQLiteDatabase db = getDatabase();
        switch (uriType) {
        case DIAPER_DIR:
            count = db.delete(TABLENAME, selection, selectionArgs);
            break;
        case DIAPER_ID:
                // The row id from the URI is ANDed with any caller selection. Example: a URI
                // ending in 42 with selection "x=?" deletes where PK=42 and x=?, with
                // selectionArgs bound only to the caller's part.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.delete(TABLENAME, PK + "=" + id, null);
                } else {
                    count = db.delete(TABLENAME, PK + "=" + id + " and " + selection, selectionArgs);
                }
                break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int count = 1;
        SQLiteDatabase db = getDatabase();
        switch (uriType) {
        case DIAPER_DIR:
            count = db.update(TABLENAME, values, selection, selectionArgs);
            break;
        case DIAPER_ID:
                // Uses the same id-plus-selection combination as delete.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    count = db.update(TABLENAME, values, PK + "=" + id, null);
                } else {
                    count = db.update(TABLENAME, values, PK + "=" + id + " and " + selection, selectionArgs);
                }
                break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
        case DIAPER_DIR:
            queryBuilder.setTables(TABLENAME);
            break;
        case DIAPER_ID:
            queryBuilder.setTables(TABLENAME);
            // appendWhere adds the id condition, and SQLiteQueryBuilder joins it with the caller's
            // selection using AND.
            queryBuilder.appendWhere(PK + "=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);

        }
        Cursor cursor = queryBuilder.query(
            getDatabase(), projection, selection, selectionArgs, null, null, sortOrder
        );
        // Ties the cursor to the request URI, so a notifyChange from a write on that URI tells the
        // cursor's observers to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

     
    @Override
    final public String getType(Uri uri) {
        // Maps the table URI to the directory MIME prefix and a row URI to the item prefix. Any
        // other URI throws.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
        case DIAPER_DIR:
            return CONTENT_TYPE;
        case DIAPER_ID:
            return CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
         }
    }
}
