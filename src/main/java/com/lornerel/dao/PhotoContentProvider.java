/*
 * PhotoContentProvider exposes the PHOTO table through Android's ContentResolver. It takes the
 * SQLiteDatabase from a static DaoSession that must be assigned before any request. UriMatcher
 * sorts each URI as either the whole table or a single numeric row id. Single-row requests have a
 * primary-key condition added to the caller's selection. Every write notifies observers of the
 * URI, and every query cursor registers for those notifications, so open cursors learn of changes.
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

public class PhotoContentProvider extends ContentProvider
{
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/";
    public static final String CONTENT_TYPE      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/";

    public static final String AUTHORITY  = HBApplication.class.getPackage().getName() + ".data.provider";
    public static final String BASE_PATH  = "";
    public static final Uri    CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    private static final int PHOTO_DIR = 0;
    private static final int PHOTO_ID  = 1;
    private static final String TABLENAME;
    private static final String PK;

    /**
     * The matcher must be created here, before the static block at the end of the class registers
     * URIs on it, because static initializers run in textual order.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * This is static and shared by every provider instance. It must be set before any insert,
     * query, update or delete; until then getDatabase throws IllegalStateException.
     */
    public static DaoSession daoSession;

    /**
     * No database work happens here, so the provider can start before daoSession has been
     * assigned.
     */
    public boolean onCreate()
    {
        DaoLog.d("Content Provider started: " + CONTENT_URI);
        return true;
    }

    protected SQLiteDatabase getDatabase()
    {
        if (daoSession != null)
        {
            return daoSession.getDatabase();
        }
        else
        {
            throw new IllegalStateException("DaoSession must be set during content provider is active");
        }
    }

    public Uri insert(final Uri uri, final ContentValues values)
    {
        // Only the table URI accepts inserts; a row URI is rejected.
        if (sURIMatcher.match(uri) != PHOTO_DIR)
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = getDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. The Uri returned is only
        // the path, for example "/42".
        String newID = "/" + db.insert(TABLENAME, null, values);
        // Notifying the URI makes cursors that query registered with setNotificationUri see that
        // the data changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(newID);
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        int count;
        switch (sURIMatcher.match(uri))
        {
            case PHOTO_DIR:
                count = getDatabase().delete(TABLENAME, selection, selectionArgs);
                break;
            case PHOTO_ID:
                String id = uri.getLastPathSegment();
                // For row 7 with the selection "status = ?", the where clause becomes "<PK>=7 and
                // status = ?" with the caller's args. With no selection, the id alone is used and
                // no args are passed.
                if (TextUtils.isEmpty(selection))
                {
                    count = getDatabase().delete(TABLENAME, PK + '=' + id, null);
                }
                else
                {
                    count = getDatabase().delete(TABLENAME, PK + '=' + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs)
    {
        int count;
        switch (sURIMatcher.match(uri))
        {
            case PHOTO_DIR:
                count = getDatabase().update(TABLENAME, contentValues, selection, selectionArgs);
                break;
            case PHOTO_ID:
                String id = uri.getLastPathSegment();
                // This follows the same rule as delete: the id condition is ANDed with any caller
                // selection.
                if (TextUtils.isEmpty(selection))
                {
                    count = getDatabase().update(TABLENAME, contentValues, PK + '=' + id, null);
                }
                else
                {
                    count = getDatabase().update(TABLENAME, contentValues, PK + '=' + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (sURIMatcher.match(uri))
        {
            case PHOTO_DIR:
                queryBuilder.setTables(TABLENAME);
                break;
            case PHOTO_ID:
                queryBuilder.setTables(TABLENAME);
                // SQLiteQueryBuilder ANDs this primary-key condition with the caller's selection.
                queryBuilder.appendWhere(PK + '=' + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = queryBuilder.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor is registered on the request URI, so notifyChange from later writes reaches
        // it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    public final String getType(final Uri uri)
    {
        // A table URI yields the directory MIME type and a single-row URI yields the item type.
        switch (sURIMatcher.match(uri))
        {
            case PHOTO_DIR:
                return CONTENT_TYPE;
            case PHOTO_ID:
                return CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    static
    {
        // The static final PK and TABLENAME are assigned here. PK comes from PhotoDao's id column,
        // so the provider follows the DAO schema. The "#" pattern matches only a numeric path
        // segment.
        PK = PhotoDao.Properties.Id.columnName;
        TABLENAME = "PHOTO";
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, PHOTO_DIR);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", PHOTO_ID);
    }
}
