/*
 * Exposes the FEEDING table through the Android ContentProvider interface. A UriMatcher sends the
 * bare authority path to whole-table operations and a numeric last segment to single-row
 * operations keyed on the primary-key column. Every operation gets its database from the static
 * daoSession, which must be assigned before any call; otherwise getDatabase throws
 * IllegalStateException. Insert, update and delete notify observers of the given URI, and query
 * registers its cursor on that same URI so that those notifications reach it.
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

/**
 * Content provider for the Feeding entity {@link Feeding}
 */
@SuppressWarnings("UnusedDeclaration")
public class FeedingContentProvider extends ContentProvider {
	/**
	 * The authority is built from the application class's package name plus ".data.provider".
	 */
	public static final String AUTHORITY = HBApplication.class.getPackage().getName()
											+ ".data.provider";

	public static final String BASE_PATH = "";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/";

	private static final String TABLENAME = "FEEDING";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * The key column name is read from the generated DAO properties, so it follows the schema
	 * instead of being written out here.
	 */
	private static final String PK = FeedingDao.Properties.Id.columnName;
	private static final int FEEDING_DIR = 0;
	private static final int FEEDING_ID = 1;

	static {
		// The "#" wildcard matches only a numeric path segment; any other path matches neither
		// code and is rejected as an unknown URI.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, FEEDING_DIR);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", FEEDING_ID);
	}

	/**
	 * Static and shared by every provider instance, and never assigned here; it must be set before
	 * the provider is used.
	 */
	public static DaoSession daoSession;

	@Override
	public boolean onCreate() {
		DaoLog.d("Content Provider started: " + CONTENT_URI);
		return true;
	}

	protected SQLiteDatabase getDatabase() {
		if(daoSession == null) {
			throw new IllegalStateException("DaoSession must be set during content provider is active");
		}
		return daoSession.getDatabase();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		// Inserts are accepted only on the table URI, not on a row URI.
		if (uriType != FEEDING_DIR) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase sqlDB = getDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// number becomes the last segment of the returned path.
		long id = sqlDB.insert(TABLENAME, null, values);

		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse(BASE_PATH + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = getDatabase();
		int rowsDeleted;

		switch (uriType) {
			case FEEDING_DIR:
				rowsDeleted = sqlDB.delete(TABLENAME, selection, selectionArgs);
				break;
			case FEEDING_ID:
				String id = uri.getLastPathSegment();

				// For a row URI, the id is joined with any caller selection using AND. For
				// example, id 7 with selection "deleted=0" becomes "PK=7 and deleted=0".
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(TABLENAME, PK + "=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete(TABLENAME, PK + "=" + id + " and " + selection, selectionArgs);
				}

				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,  String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = getDatabase();
		int rowsUpdated;

		switch (uriType) {
			case FEEDING_DIR:
				rowsUpdated = sqlDB.update(TABLENAME, values, selection, selectionArgs);
				break;
			case FEEDING_ID:
				String id = uri.getLastPathSegment();

				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(TABLENAME, values, PK + "=" + id, null);
				} else {
					rowsUpdated = sqlDB.update(TABLENAME, values, PK + "=" + id + " and " + selection, selectionArgs);
				}

				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,  String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sURIMatcher.match(uri);

		switch (uriType) {
			case FEEDING_DIR:
				queryBuilder.setTables(TABLENAME);
				break;
			case FEEDING_ID:
				queryBuilder.setTables(TABLENAME);
				// SQLiteQueryBuilder combines this appended clause with the caller's selection
				// using AND, so a row URI never returns rows from outside that id.
				queryBuilder.appendWhere(PK + "=" + uri.getLastPathSegment());
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = queryBuilder.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public final String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
			case FEEDING_DIR:
				return CONTENT_TYPE;
			case FEEDING_ID:
				return CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

}
