/*
 * Exposes one SQLite table of download history and favourites through the ContentProvider
 * interface at HISTORY_URI. A static UriMatcher classifies each incoming URI, and query, insert,
 * update and delete act only on the whole-table pattern, each getting the database from the nested
 * DatabaseHelper created in onCreate. Writes call notifyChange and query registers its cursor on
 * the same URI, so cursors held by observers learn of changes. DatabaseHelper builds the version 2
 * schema on a new install and migrates a version 1 table in place when the stored version is 1.
 */
package com.demo.YoutubeDownloader.provider;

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

public final class DataProvider extends ContentProvider {
	/**
	 * Serves both as the provider authority and as the host part of HISTORY_URI; resolver calls
	 * reach this provider only if it matches the authority the provider is registered under.
	 */
	public static final String PACKAGE_NAME = "com.funny.video.downloader.dataProvider";
    public static final String TABLE_NAME = "history";
    private static final String DB_NAME = "history.db";
    /**
     * Raising this above 2 makes onUpgrade drop and recreate the table after any version 1
     * migration, losing the stored rows.
     */
    private static final int DB_VERSION = 2;
    public static final String AUTHORITY = PACKAGE_NAME;
    public static final String COLUMN_URL = "uri";
    public static final String COLUMN_VID = "vid";
    public static final String COLUMN_COOKIE_DATA = "cookie_data";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_USER_AGENT = "user_agent";
    public static final String COLUMN_FOLDER_NAME = "folder_name";
    /**
     * The stored column names keep this spelling; the literal column list in the onUpgrade insert
     * repeats it and must stay in step with these values.
     */
    public static final String COLUMN_NOTIFICATION_PACKAGE = "notifycation_package";
    public static final String COLUMN_NOTIFICATION_CLASS = "notifycation_class";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_MIME_TYPE = "mime_type";
    public static final String COLUMN_FILE_NAME_HINT = "file_name_hint";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_IS_IN_FAVORITE = "is_in_favorite";
    public static final String COLUMN_IS_IN_HISTORY = "is_in_history";



    /**
     * Lists the same sixteen columns, in the same order, as the insert statement in onUpgrade,
     * whose select * depends on the renamed table having exactly that layout.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
                    + "_id INTEGER PRIMARY KEY,"
                    + COLUMN_URL + " TEXT,"
                    + COLUMN_VID + " TEXT, "
                    + COLUMN_COOKIE_DATA + " TEXT,"
                    + COLUMN_THUMBNAIL + " TEXT, "
                    + COLUMN_USER_AGENT + " TEXT,"
                    + COLUMN_NOTIFICATION_PACKAGE + " TEXT, "
                    + COLUMN_NOTIFICATION_CLASS + " TEXT, "
                    + COLUMN_VISIBILITY + " INTEGER, "
                    + COLUMN_MIME_TYPE + " TEXT, "
                    + COLUMN_FILE_NAME_HINT + " TEXT, "
                    + COLUMN_DESCRIPTION + " TEXT, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_TOTAL_BYTES + " INTEGER, "
                    + COLUMN_FOLDER_NAME + " TEXT, "
                    + COLUMN_IS_IN_FAVORITE + " INTEGER "
                    + ");";
    /**
     * Used for both new installs and migration; the defaults mean a row inserted without the two
     * flags starts out of favourites and in history.
     */
    private static final String SQL_CREATE_TABLE_NEW = "CREATE TABLE " + TABLE_NAME + " ( "
            + "_id INTEGER PRIMARY KEY,"
            + COLUMN_URL + " TEXT,"
            + COLUMN_VID + " TEXT, "
            + COLUMN_COOKIE_DATA + " TEXT,"
            + COLUMN_THUMBNAIL + " TEXT, "
            + COLUMN_USER_AGENT + " TEXT,"
            + COLUMN_NOTIFICATION_PACKAGE + " TEXT, "
            + COLUMN_NOTIFICATION_CLASS + " TEXT, "
            + COLUMN_VISIBILITY + " INTEGER, "
            + COLUMN_MIME_TYPE + " TEXT, "
            + COLUMN_FILE_NAME_HINT + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_TOTAL_BYTES + " INTEGER, "
            + COLUMN_FOLDER_NAME + " TEXT, "
            + COLUMN_IS_IN_FAVORITE + " INTEGER DEFAULT 0, "
            + COLUMN_IS_IN_HISTORY + " INTEGER DEFAULT 1"
            + ");";

	public static final Uri HISTORY_URI = Uri.parse("content://" + PACKAGE_NAME + "/" + TABLE_NAME);
    private static final String HISTORY_TYPE = "vnd.android.cursor.item/com.demo.history";
    private static final UriMatcher URI_MATCHER;
	private static final int URI_MATCH_ITEMS = 0;
	private static final int URI_MATCH_ITEMS_ID = 1;
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, URI_MATCH_ITEMS);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", URI_MATCH_ITEMS_ID);
	}
    /**
     * Created in onCreate and shared by all operations; the database itself is opened on the first
     * getWritableDatabase call.
     */
    private DatabaseHelper mDatabaseHelper;

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int type = URI_MATCHER.match(uri);
		int count = 0;
		if (type == URI_MATCH_ITEMS) {
			count = db.delete(TABLE_NAME, selection, selectionArgs);
			// Notifies even when count is 0, so observers of the table URI may re-query after a
			// delete that removed nothing.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

    @Override
	public String getType(Uri uri) 
	{
		int match = URI_MATCHER.match(uri);
		String type = "";
		if (match == URI_MATCH_ITEMS) {
			type = HISTORY_TYPE;
		}
		return type;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		int type = URI_MATCHER.match(uri);
		String tableName;
		Uri retUri;
		long rowid;
		if (type == URI_MATCH_ITEMS) {
			tableName = TABLE_NAME;
			retUri = uri;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so a non-positive id
		// falls through to the SQLException below.
		rowid = db.insert(tableName, null, values);
		if (rowid > 0) {
			retUri = ContentUris.withAppendedId(retUri, rowid);
			getContext().getContentResolver().notifyChange(retUri, null);
			return retUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mDatabaseHelper = new DatabaseHelper(context);
        return false;
    }

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder)
	{
		SQLiteDatabase db;
		Cursor c;
		int type = URI_MATCHER.match(uri);
		String tableName;
		if (type == URI_MATCH_ITEMS) {
			tableName = TABLE_NAME;
			// The caller's sortOrder is replaced, so no ORDER BY reaches SQLite whatever the
			// caller passed.
			sortOrder = "";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		db = mDatabaseHelper.getWritableDatabase();
		c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the table URI so the notifyChange calls in insert, update and delete
		// mark it as changed for its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		int count = 0;
		int type = URI_MATCHER.match(uri);
		String tableName = null;
		if (type == URI_MATCH_ITEMS) {
			tableName = TABLE_NAME;
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		count = db.update(tableName, values, selection, selectionArgs);
		// Like delete, this notifies whether or not any row matched the selection.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context) 
		{
			// SQLiteOpenHelper compares DB_VERSION with the version stored in the file to choose
			// onCreate or onUpgrade when the database is first opened.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
            // A new install gets the version 2 schema directly, so onUpgrade never runs for it.
            db.execSQL(SQL_CREATE_TABLE_NEW);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			int version = oldVersion;
			if (version == 1) {
				// Migrate version 1 rows into the new table that adds is_in_history
				db.beginTransaction();
				try {
					// Renaming keeps the old rows while the new table takes the original name.
					String temp_name = TABLE_NAME + "_temp";
					String sql = "alter table " + TABLE_NAME + " rename to "
							+ temp_name;
					db.execSQL(sql);

					db.execSQL(SQL_CREATE_TABLE_NEW);

					// select * fills the sixteen listed columns by position, so the old table's
					// column order must match this list; is_in_history is left out and takes its
					// default of 1, so each migrated row counts as history.
					sql = "insert into "
							+ TABLE_NAME
							+ " (_id,uri,vid,cookie_data,thumbnail,user_agent,notifycation_package, notifycation_class, visibility,mime_type,file_name_hint,description, title,total_bytes,folder_name "
							+ "," + COLUMN_IS_IN_FAVORITE
							+ ")  select * from " + temp_name;
					db.execSQL(sql);

					sql = "drop table if exists " + temp_name;
					db.execSQL(sql);

					// Without this call endTransaction rolls back, so an exception in any step
					// above leaves the version 1 table as it was.
					db.setTransactionSuccessful();
				} catch (Exception e) {
				} finally {
					db.endTransaction();
				}

				// Marks the schema as at version 2 so the check below compares against the target;
				// upgrading from 1 to 2 therefore ends here without a drop.
				version = 2;
			}

			// When the target is above 2, or the stored version was anything but 1, all rows are
			// discarded by dropping the table and recreating it from SQL_CREATE_TABLE_NEW.
			if (version != newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}
}
