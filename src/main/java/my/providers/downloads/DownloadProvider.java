/*
 * Content provider over one SQLite table of downloads, opened on first use through DatabaseHelper.
 * query, update and delete accept the table URI or an item URI, and where and whereArgs turn an
 * item id into a leading _id condition and argument; insert takes only the table URI. Writes that
 * change rows notify the URI, which cursors from query watch, and rows that become pending are
 * passed to DownloadThread.enqueue. A change of schema version drops the table along with its
 * rows.
 */
package my.providers.downloads;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the downloads table at Downloads.CONTENT_URI and at its item URIs (.../downloads/#).
 * Every row that becomes pending is handed to DownloadThread.
 */
public final class DownloadProvider extends ContentProvider {

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "downloads";

	/**
	 * total_bytes starts at -1, which DownloadAdapter shows as an unknown size, and current_bytes
	 * at 0; lastmod is the column DownloadAdapter groups by day.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "uri TEXT, "
			+ "title TEXT, "
			+ "status INTEGER, "
			+ "total_bytes INTEGER DEFAULT -1, "
			+ "current_bytes INTEGER DEFAULT 0, "
			+ "description TEXT, "
			+ "notificationpackage TEXT, "
			+ "notificationclass TEXT, "
			+ "lastmod INTEGER, "
			+ "visibility INTEGER, "
			+ "_data TEXT, "
			+ "vid TEXT, "
			+ "mimetype TEXT, "
			+ "hint TEXT"
			+ ");";

	/**
	 * A URI that matches neither pattern, including one whose last segment is not numeric, gives
	 * NO_MATCH and is rejected by insert and where.
	 */
	private static final UriMatcher URI_MATCHER;
	private static final int URI_MATCH_ITEMS = 0;
	private static final int URI_MATCH_ITEMS_ID = 1;
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(Downloads.AUTHORITY, TABLE_NAME, URI_MATCH_ITEMS);
		URI_MATCHER.addURI(Downloads.AUTHORITY, TABLE_NAME + "/#", URI_MATCH_ITEMS_ID);
	}
	private DatabaseHelper mDatabaseHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened or created on the first call
		// that asks for it.
		mDatabaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * No type: the receivers' intent filters name only the content scheme, and a broadcast whose
	 * data resolved to a type would no longer match them.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// The cursor watches the queried URI, which insert, update and delete notify when they
		// change rows.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != URI_MATCH_ITEMS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert reports failure by returning -1 instead of throwing.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The worker skips it unless it is pending.
		DownloadThread.enqueue(getContext(), rowId);
		// For a new row id of 7, the result is the table URI with /7 appended.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int count = db.update(TABLE_NAME, values, where(uri, selection), whereArgs(uri, selectionArgs));
		// Nothing is notified or enqueued when no row matched.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			Integer status = values.getAsInteger("status");
			if (status != null && status == Downloads.STATUS_PENDING) {
				// Every pending row is handed over; the worker runs a row once, as it claims it.
				Cursor c = db.query(TABLE_NAME, new String[]{"_id"}, "status = ?",
						new String[]{String.valueOf(Downloads.STATUS_PENDING)}, null, null, null);
				while (c.moveToNext()) {
					DownloadThread.enqueue(getContext(), c.getLong(0));
				}
				c.close();
			}
			Integer visibility = values.getAsInteger("visibility");
			// Only an item-URI update that sets visibility to 0 cancels a notification; a
			// table-wide update does not.
			if (visibility != null && visibility == 0 && URI_MATCHER.match(uri) == URI_MATCH_ITEMS_ID) {
				// A hidden row's completion notification (its id is the row's) goes too.
				((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel((int) ContentUris.parseId(uri));
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// An item URI whose row does not exist, or a selection that matches nothing, deletes 0
		// rows and notifies no one.
		int count = db.delete(TABLE_NAME, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * An item URI adds "_id = ?" before the caller's selection; whereArgs adds its id in front.
	 */
	private static String where(Uri uri, String selection) {
		// Example: item URI .../downloads/7 with selection "title = ?" gives "_id = ? AND (title =
		// ?)"; the parentheses keep an OR inside the caller's selection from escaping the id
		// condition.
		int match = URI_MATCHER.match(uri);
		if (match == URI_MATCH_ITEMS) {
			return selection;
		} else if (match == URI_MATCH_ITEMS_ID) {
			return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != URI_MATCH_ITEMS_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// For id 7 and caller args ["a"], the result is ["7", "a"], matching the order of the
		// placeholders that where builds.
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping and recreating the table discards every stored download on any version
			// change.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
