/*
 * Exposes the invitation table to other components through Android's ContentResolver, turning
 * content URIs into raw SQLite calls on the database of a DaoSession. That session must first be
 * assigned to the static daoSession field. A UriMatcher sorts each URI into the whole table (the
 * authority with an empty path) or a single row (a numeric id segment), and every operation
 * rejects anything else. Writes notify observers of the request URI, and query registers its
 * cursor on that URI so those notifications reach it.
 */
package com.lornerel.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lornerel.HBApplication;

import de.greenrobot.dao.DaoLog;

/** 
 * @see com.lornerel.dao.InvitationDao
 * @see android.content.ContentProvider
 */
public class InvitationContentProvider extends ContentProvider {

    private static final int INVITATION_DIR = 0;
    private static final int INVITATION_ID = 1;
 
    /**
     * Built from the package of HBApplication, so it follows that package name; the provider
     * declared in the manifest has to use the same string.
     */
    public static final String AUTHORITY = HBApplication.class.getPackage().getName() + ".data.provider";
 
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
 
    /**
     * Both MIME types are the framework base types followed by a slash, with no subtype after it.
     */
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/";
 
    // Constants & data
    public static final String BASE_PATH = "";
    private static final String TABLENAME = "INVITATION";
    private static final String PK = InvitationDao.Properties.Id.columnName;
 
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
 
    static {
        // With BASE_PATH empty, the table URI is the bare authority and the item URI is the
        // authority plus a number; # matches only a numeric segment, so the idStr values below are
        // numbers.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, INVITATION_DIR);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", INVITATION_ID);
    }
 
    /**
     * Public and static so the app can assign it; nothing in this provider sets it, and
     * getDatabase throws until it is set.
     */
    public static DaoSession daoSession;
 
    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; no database work happens here, so daoSession
        // may still be null at this point.
        DaoLog.d("Content Provider started: " + CONTENT_URI);
        return true;
    }
 
    protected SQLiteDatabase getDatabase() {
        if (daoSession == null) {
            throw new IllegalStateException("DaoSession must be set during content provider is active");
        }
        return daoSession.getDatabase();
    }
 
    @Override
    public final String getType(Uri uri) {
        // Return the MIME type based on the incoming URI pattern
        switch (sURIMatcher.match(uri)) {
        case INVITATION_DIR:
            return CONTENT_TYPE;
        case INVITATION_ID:
            return CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
 
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Validate the requested uri
        if (sURIMatcher.match(uri) != INVITATION_DIR) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, which comes back below
        // as "/-1" rather than as an exception.
        long id = getDatabase().insert(TABLENAME, null, values);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/").append(id);
        // notify listeners
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns a path-only URI holding the new row id, such as "/42", not a URI under
        // CONTENT_URI.
        return Uri.parse(stringBuilder.toString());
    }
 
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = getDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
        case INVITATION_DIR:
            rowsDeleted = sqlDB.delete(TABLENAME, selection, selectionArgs);
            break;
        case INVITATION_ID:
            String idStr = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqlDB.delete(TABLENAME, PK + "=" + idStr, null);
            } else {
                // The id test is joined to the caller's selection with "and": for row 7 with
                // selection status=?, the clause becomes the PK column = 7 and status=?, bound to
                // selectionArgs.
                rowsDeleted = sqlDB.delete(TABLENAME, PK + "=" + idStr + " and " + selection, selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // notify listeners
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }
 
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same scheme as delete: whole-table updates pass the selection through, and single-row
        // updates prefix the id test.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = getDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
        case INVITATION_DIR:
            rowsUpdated = sqlDB.update(TABLENAME, values, selection, selectionArgs);
            break;
        case INVITATION_ID:
            String idStr = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = sqlDB.update(TABLENAME, values, PK + "=" + idStr, null);
            } else {
                rowsUpdated = sqlDB.update(TABLENAME, values, PK + "=" + idStr + " and " + selection, selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // notify listeners
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of simple query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         
        // Set the table(s)
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
        case INVITATION_ID:
            queryBuilder.setTables(TABLENAME);
            // Adding the ID to the original query
            queryBuilder.appendWhere(PK + "=" + uri.getLastPathSegment());
            break;
        case INVITATION_DIR:
            queryBuilder.setTables(TABLENAME);
            // No ID
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // SQLiteQueryBuilder joins the appended id clause to the caller's selection with AND; no
        // grouping or having clause is applied.
        Cursor cursor = queryBuilder.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
         
        return cursor;
    }
}
